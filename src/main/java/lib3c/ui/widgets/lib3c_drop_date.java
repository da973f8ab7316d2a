/*
 * A button that shows a date and opens a drop-down date picker when tapped. A tap inflates the
 * picker layout into a popup below the button, seeds the picker from the stored date and colors
 * its header and background for the theme. OK passes the picker's year, month and day to
 * onDateChanged, which rewrites the stored date and the button text and closes the popup; Cancel
 * only closes it. After the first layout pass, onGlobalLayout measures the popup and shows it
 * again shifted up or left if it would run off screen. onDismiss clears popupWindow, and the other
 * methods check it for null before use.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatButton;

import app.core.AppHelper;
import app.core.CommonUtils;
import app.core.DrawableUtils;
import app.core.OnDateChangedCallback;
import app.core.PopupTouchListener;
import app.core.UiHelper;

import ccc71.nm.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class lib3c_drop_date extends AppCompatButton implements View.OnClickListener, DatePicker.OnDateChangedListener, PopupWindow.OnDismissListener, ViewTreeObserver.OnGlobalLayoutListener
{
	public static final int DEFAULT_FLAGS = 0;
	
	/**
	 * The selected date, null until setCurrentDate or OK sets it; onDateChanged changes this
	 * object in place rather than replacing it.
	 */
	public Date date;
	public DatePicker datePicker;
	/**
	 * The inflated popup content, kept so onGlobalLayout can read its measured size.
	 */
	public View pickerContainer;
	/**
	 * Set only while the popup is showing, since onDismiss clears it.
	 */
	public PopupWindow popupWindow;

	// Layout constructor
	public lib3c_drop_date(Context context) {
		this(context, null);
	}
	
	// XML constructor
	@SuppressLint("UseCompatTextViewDrawableApis")
	public lib3c_drop_date(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// In the layout editor preview AppHelper is not called, and a fixed light expander icon is
		// used instead.
		if (! isInEditMode()) {
			if (AppHelper.isLightTheme()) 
				setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.expander_ic_maximized_dark, 0);
			else 
				setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.expander_ic_maximized_light, 0);
			// Compound drawable tinting needs API 23, so older devices keep the icon's own color.
			if (Build.VERSION.SDK_INT >= 23)
				setCompoundDrawableTintList(ColorStateList.valueOf(AppHelper.getUsageColor()));
		}
		else {
			setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.expander_ic_maximized_light, 0);
		}

		// convert dp to pixels
		int dpLeftPadding = (int) (10 * getResources().getDisplayMetrics().density);
		setMaxLines(1);
		setCompoundDrawablePadding(dpLeftPadding);
		setPadding(dpLeftPadding, 0, dpLeftPadding, 0);

		setMinHeight(0);

		if (! isInEditMode()) {
			setTextSize(0.7f * AppHelper.getFontSize());
		}
		setOnClickListener(this);
		
		if (attrs != null) {
			// An android:src written as "@" and a decimal resource id replaces the expander icon;
			// a value that does not parse leaves the themed icon in place.
			String source = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "src");
			if (source != null) {
				if (source.startsWith("@")) {
				
					// Custom icon
					try {
						int icon_resource = Integer.parseInt(source.substring(1));
						setCompoundDrawablesWithIntrinsicBounds(0, 0, icon_resource, 0);
					}
					catch (Exception e) {
					}
				}
			}
		}
		if (! isInEditMode()) {
			UiHelper.styleButton(this, context);
		}
		
		// Called after styleButton, so the default typeface is what stays in effect.
		setTypeface(Typeface.DEFAULT, 0);
	}

	public void setOnDateChanged(OnDateChangedCallback onDateChangedCallback) {
		// Listener is not used
	}

	@Override
	public final void onClick(View view)
	{
		if (view == this) {
			Context context = getContext();
			// The dialog theme is applied to the widget's own context before inflating, so the
			// picker layout is inflated under it.
			context.setTheme(UiHelper.getDialogThemeId());
			// Setup the drop down
			LayoutInflater inflater = LayoutInflater.from(context);
			pickerContainer = inflater.inflate(R.layout.at_drop_date, null, false);

			// Setup DatePicker
			datePicker = pickerContainer.findViewById(R.id.tp_date);
			if (date != null) {
				// Date.getYear counts years from 1900, so 1900 is added back; getMonth is
				// zero-based, like DatePicker's month.
				datePicker.updateDate(date.getYear() + 1900, date.getMonth(), date.getDate());
			}
			datePicker.setBackground(null);

			lib3c_button ok_button = pickerContainer.findViewById(R.id.button_ok);
			// Both popup buttons share this listener; onClick tells them apart from the widget
			// itself by the view, then by id.
			ok_button.setOnClickListener(this);
			lib3c_button cancel_button = pickerContainer.findViewById(R.id.button_cancel);
			cancel_button.setOnClickListener(this);
			
			// Setup the popup window
			popupWindow = new PopupWindow(pickerContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popupWindow.setTouchInterceptor(new PopupTouchListener(this, DEFAULT_FLAGS));
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
						
			// Theme it
			// Account for header color
			View hv = this.datePicker.getChildAt(0);
			int headerColor = AppHelper.getUsageColor();
			// An opaque white or opaque black usage color falls back to gray for the header.
			if (headerColor == 0xFFFFFFFF || headerColor == 0xFF000000) {
				// Account for default background / usage color
				headerColor = Color.GRAY;
			}
			// Stock custom DatePicker view
			View titleView = UiHelper.findViewByName(this.getContext(), "time_header", hv);
			if (titleView != null) titleView.setBackgroundColor(headerColor);
			// Theme H/O
			View inputView = UiHelper.findViewByName(this.getContext(), "input_header", hv);
			if (inputView != null) {
				inputView.setBackgroundColor(headerColor);
				// Change size of headers to match
				if (titleView != null) {
					ViewGroup.LayoutParams lps = inputView.getLayoutParams();
					ViewGroup.LayoutParams lp = titleView.getLayoutParams();
					// The title header gets the input header's height; the change is made on its
					// existing layout params object.
					lp.height = lps.height;
				}
			}
			
			// Account for theme
			LinearLayout ll = pickerContainer.findViewById(R.id.ll);
			int darkColor = CommonUtils.getColorCompat(context, android.R.color.background_dark);
			int lightColor = CommonUtils.getColorCompat(context, android.R.color.background_light);
			// Light theme gives a light picker inside a dark outer container; otherwise the colors
			// are swapped.
			if (! this.isInEditMode() && AppHelper.isLightTheme()) {
				Drawable background = DrawableUtils.getDrawableSafe(context, android.R.color.background_light);
				popupWindow.setBackgroundDrawable(background);
				pickerContainer.setBackgroundColor(darkColor);
				ll.setBackgroundColor(lightColor);
				datePicker.setBackgroundColor(lightColor);
			}
			else {
				Drawable background = DrawableUtils.getDrawableSafe(context, android.R.color.background_dark);
				popupWindow.setBackgroundDrawable(background);
				pickerContainer.setBackgroundColor(lightColor);
				ll.setBackgroundColor(darkColor);
				datePicker.setBackgroundColor(darkColor);
			}

			popupWindow.setClippingEnabled(false);
			popupWindow.setOutsideTouchable(false);
			popupWindow.showAsDropDown(this);
			popupWindow.setOnDismissListener(this);
			
			// Update layout later
			pickerContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
		}
		else {
			int id = view.getId();
			if (id == R.id.button_ok) {
				// OK commits the picker's current values through the same path as a date change,
				// which also dismisses the popup.
				onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
			}
			else if (id == R.id.button_cancel) {
				if (popupWindow != null) popupWindow.dismiss();
			}
		}
	}

	public void setCurrentDate(Date date) {
		// Date.equals compares the millisecond time, so an equal date updates nothing. The given
		// object is stored as is, not copied.
		if (this.date == null || ! this.date.equals(date)) {
			this.date = date;
			SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance();
			setText(dateFormat.format(this.date));
			if (datePicker != null) {
				datePicker.updateDate(this.date.getYear() + 1900, this.date.getMonth(), this.date.getDate());
			}
		}
	}
	
	@Override
	public final void onDateChanged(DatePicker view, int newYear, int newMonth, int newDay) {
		if (this.date == null || this.date.getYear() != newYear || this.date.getMonth() != newMonth || this.date.getDay() != newDay) {
			if (this.date == null) this.date = new Date();
			// The day is set to 1 first so that changing year and month cannot roll over: a stored
			// 31st moved into a 30-day month would otherwise land in the next month.
			this.date.setDate(1);
			this.date.setYear(newYear - 1900);
			this.date.setMonth(newMonth);
			this.date.setDate(newDay);
			SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance();
			setText(dateFormat.format(this.date));
		}
		// Dismiss popup
		if (popupWindow != null) popupWindow.dismiss();
	}
	
	@Override
	public final void onDismiss() {
		// This also runs when onGlobalLayout dismisses the popup to move it; that method then
		// restores the field.
		popupWindow = null;
	}
	
	// Hack to move the popup up when it would be off screen
	@Override
	public final void onGlobalLayout() {
		// Stop the listener for repeated calls
		Context context = pickerContainer.getContext();
		ViewTreeObserver obs = pickerContainer.getViewTreeObserver();
		// Removed first, so the new layout pass caused by showing the popup again does not run
		// this again.
		obs.removeOnGlobalLayoutListener(this);
		
		// Get layout size
		int layout_height = pickerContainer.getHeight();
		
		// Navigation bar height lookup, result is not used
		if (!ViewConfiguration.get(context).hasPermanentMenuKey()) {
	        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
	        if (id > 0) {
	        	context.getResources().getDimensionPixelSize(id);
	        }
	    }
		
		// Get usable height of the screen
	    DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    int screen_height = dm.heightPixels;
	    
		// Get the current popup position
		int[] loc = new int[2];
		this.getLocationOnScreen(loc);
		// y is the popup's top edge as placed by showAsDropDown, just below the button; max_y is
		// the lowest top at which the whole popup fits, clamped to 0 when the popup is taller than
		// the screen.
		int y = loc[1] + this.getHeight();
		int max_y = screen_height - layout_height;
		if (max_y < 0) max_y = 0;
		
		int width = pickerContainer.getWidth();
		int screen_width = dm.widthPixels;
		// x is the right edge of a popup aligned to the button's left edge.
		int x = loc[0] + width;
		
		// Check if the layout fits
		if (y > max_y || x > screen_width) {
			// Move popup up so that it is fully visible
			PopupWindow popup = popupWindow;
			if (popup != null) {
				// Dismiss and show as drop down again at the new offset
				popup.dismiss();
				// Dismissing clears the field, restore it
				popupWindow = popup;
				if (x > screen_width) {
					// Pins the measured width, since the popup was created with WRAP_CONTENT.
					popup.setWidth(width);
				}
				// Math.min keeps each offset at zero or below, so the popup only moves up or left.
				// Example: screen height 1920 and popup height 800 give max_y 1120; a button
				// ending at 1500 gives a vertical offset of -380. A button at x 600 with a
				// 700-wide popup on a 1080-wide screen gives -220.
				popupWindow.showAsDropDown(this, Math.min(0, screen_width - x), Math.min(0, max_y - y));
			}
		}
	}
}
