/*
 * A button for picking a set of weekdays, stored as a bitmask where bit i stands for
 * DateFormats.weekDays[i]. setSelectedDays turns the mask into a boolean array and into the button
 * text, a comma-separated list of long day names, and pushes the array to the adapter of an open
 * list. A tap builds a popup with a DayAdapter list and an OK button. OK reads the adapter's
 * checked array back into a mask through setSelectedDays and dismisses the popup. The popup's
 * height is estimated from font size and row count, then capped to the space available at the
 * button.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatButton;

import app.core.AppHelper;
import app.core.DateFormats;
import app.core.DayAdapter;
import app.core.MarkerInterface;
import app.core.OnDismissHandler;
import app.core.PopupTouchListener;
import app.core.UiHelper;

import ccc71.nm.R;

import java.text.DateFormat;

public class lib3c_drop_days extends AppCompatButton implements View.OnClickListener {
    /**
     * One flag per day; each setSelectedDays call replaces this array and also hands it to
     * adapter.checked.
     */
    public boolean[] selections;
    public DayAdapter adapter;
    public PopupWindow popupWindow;
    public final String[] dayNames;
    
	/**
	 * Bit i set means dayNames[i] is selected; a value of 5 selects days 0 and 2.
	 */
	public int selectedDays;
	public static final int DEFAULT_FLAGS = 0;

	public void setOnOKListener(final MarkerInterface l)
	{
		// Listener is not used
	}
	
	// Layout constructor
	public lib3c_drop_days(Context context) {
		this(context, null);
	}
	
	// XML constructor
	public lib3c_drop_days(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Seven long names in DateFormats.weekDays order, so their indexes match the mask bits.
		String[] names = new String[7];
		for (int i=0; i<7; i++) {
			names[i] = DateUtils.getDayOfWeekString(DateFormats.weekDays[i], DateUtils.LENGTH_LONG);
		}
		DateFormat dateFormat = DateFormats.dateFormat;
		dayNames = names;
		selections = new boolean[dayNames.length];

		// convert dp to pixels
		int dpLeftPadding = (int) (10 * getResources().getDisplayMetrics().density);
		
		if (! isInEditMode()) {
			if (AppHelper.isLightTheme())
				setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.expander_ic_maximized_dark, 0);
			else
				setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.expander_ic_maximized_light, 0);
			if (Build.VERSION.SDK_INT >= 23)
				setCompoundDrawableTintList(ColorStateList.valueOf(AppHelper.getUsageColor()));
		}
		else {
			setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.expander_ic_maximized_light, 0);
		}

		setMaxLines(1);
		setCompoundDrawablePadding(dpLeftPadding);
		setPadding(dpLeftPadding, 0, dpLeftPadding, 0);
		setMinHeight(0);

		if (! isInEditMode()) {
			setTextSize(0.7f * AppHelper.getFontSize());
		}
		setOnClickListener(this);
		
		if (attrs != null) {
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

		setTypeface(Typeface.DEFAULT, 0);
		
		if (! isInEditMode()) {
			UiHelper.styleButton(this, context);
		}
	}

	@Override
	public final void onClick(View view) {
		if (view == this) {
			Context context = getContext();
			// Setup the drop down
			LinearLayout ll_main = new LinearLayout(context);
			ll_main.setOrientation(LinearLayout.VERTICAL);
			// The 1-pixel padding leaves an edge of ll_main's contrasting background showing
			// around the list and button.
			ll_main.setPadding(1, 1, 1, 1);
			
			ListView dropdown = new ListView(context);
			adapter = new DayAdapter(this, dayNames);
			// Runs after the adapter exists, so its checked array matches the stored mask when the
			// list opens.
			setSelectedDays(selectedDays);
			dropdown.setAdapter(adapter);
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Weight 1 lets the list take the height left over by the OK row.
			lps.weight = 1;
			ll_main.addView(dropdown, lps);
			
			// Clicks on this button reach onClick with a view other than this widget, which is how
			// OK is told apart from a tap on the widget.
			lib3c_button ok_button = new lib3c_button(context);
			ok_button.setText(android.R.string.ok);
			ok_button.setOnClickListener(this);
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll_main.addView(ll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
			ll.addView(ok_button, lp);
			
			// Setup the popup window
			DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

			// Roughly calculate a height for now, for showing the popup.
			Paint p = new Paint();
			p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, AppHelper.getFontSize(), dm));
			// Seven day rows plus one row for the OK button.
			int dropdown_rows = 1 + (dayNames != null ? dayNames.length : 1);
			int dropdown_dividers = (dropdown_rows - 1) * dropdown.getDividerHeight();
			// Example: font size 16 and 2-pixel dividers give (20 + 16) * 8 + 7 * 2 = 302 dp.
			float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (20.0f + AppHelper.getFontSize()) * dropdown_rows + dropdown_dividers, dm);
			// The popup is as wide as the button, and the last argument makes it focusable.
			popupWindow = new PopupWindow(ll_main, this.getWidth(), (int) height, true);
			// getMaxAvailableHeight is the room the anchor leaves for the popup, so a list that
			// does not fit is shrunk and scrolls.
			int maxHeight = popupWindow.getMaxAvailableHeight(this);
			if (maxHeight < height) {
				popupWindow.setHeight(maxHeight);
			}
			
			popupWindow.setTouchInterceptor(new PopupTouchListener(this, 1));
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			
			if (AppHelper.isLightTheme()) {
				popupWindow.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.background_light));
				ll_main.setBackgroundColor(context.getResources().getColor(android.R.color.background_dark));
				ll.setBackgroundColor(context.getResources().getColor(android.R.color.background_light));
				int listColor = context.getResources().getColor(android.R.color.background_light);
				// A transparent theme color would let the list show through, so opaque white is
				// used in its place; the dark branch falls back to opaque black.
				if (listColor != 0x00000000)
					dropdown.setBackgroundColor(listColor);
				else
					dropdown.setBackgroundColor(0xFFFFFFFF);
			}
			else {
				popupWindow.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.background_dark));
				ll_main.setBackgroundColor(context.getResources().getColor(android.R.color.background_light));
				ll.setBackgroundColor(context.getResources().getColor(android.R.color.background_dark));
				int listColor = context.getResources().getColor(android.R.color.background_dark);
				if (listColor != 0x00000000)
					dropdown.setBackgroundColor(listColor);
				else
					dropdown.setBackgroundColor(0xFF000000);
			}
			
			popupWindow.setClippingEnabled(false);
			popupWindow.setOutsideTouchable(false);
			popupWindow.showAsDropDown(this);
			popupWindow.setOnDismissListener(new OnDismissHandler(this, DEFAULT_FLAGS));
		}
		else {
			// Keep the selections and dismiss popup
			if (adapter != null) {
				// The checked days are turned back into the mask, which also updates the button
				// text.
				selections = adapter.checked;
				int days = 0;
				for (int i = 0; i < selections.length; i++) {
					// Example: checked flags for days 0 and 2 only give 1 | 4 = 5.
					if (selections[i]) days |= 1 << i;
				}
				setSelectedDays(days);
			}
			// The popup is dismissed even when there is no adapter.
			if (popupWindow != null) popupWindow.dismiss();
		}
	}

	public void setSelectedDays(int selectedDays)
	{
		this.selectedDays = selectedDays;
		int count = dayNames.length;
		StringBuilder txt = new StringBuilder();
		// A fresh array on each call, so an array handed to the adapter earlier is not modified.
		selections = new boolean[count];
		for (int i=0; i<count; i++) {
			// Only bits 0 to 6 are read; higher bits stay in selectedDays but never show in the
			// text.
			if ((selectedDays & (1 << i)) != 0) {
				txt.append(DateUtils.getDayOfWeekString(DateFormats.weekDays[i], DateUtils.LENGTH_LONG));
				txt.append(", ");
				selections[i] = true;
			}
			else {
				selections[i] = false;
			}
		}
		
		// Drops the ", " after the last name; an empty mask leaves the text empty.
		if (txt.length() != 0)
			txt = new StringBuilder(txt.substring(0, txt.length() - 2));
		// Update the selections in the dropdown
		if (adapter != null) {
			// Refreshes an open list, so its checkboxes follow a mask set from code.
			adapter.checked = selections;
			adapter.notifyDataSetChanged();
		}
		setText(txt.toString());
	}
}
