/*
 * Shows a time of day as button text and lets the user change it in a drop-down TimePicker popup.
 * A click on the button inflates the picker, seeds it from currentTime, themes it and shows it
 * under the button. A layout listener then measures the popup and re-shows it with offsets if it
 * runs off the screen. The popup's OK button calls back into onClick, which passes the picker's
 * hour and minute to onTimeChanged. That method writes them into currentTime, refreshes the label
 * through updateText and dismisses the popup, whose dismiss listener clears popupWindow.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.TextViewCompat;

import app.core.PopupTouchListener;
import core.TimeChangedListener;
import app.core.AppHelper;
import app.core.DrawableUtils;
import app.core.UiHelper;
import app.core.CommonUtils;

import ccc71.nm.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own listener for clicks on both itself and the popup's OK button, for picker
 * changes, for popup dismissal and for the popup's first layout.
 */
public class lib3c_drop_time extends AppCompatButton implements View.OnClickListener, TimePicker.OnTimeChangedListener,
        PopupWindow.OnDismissListener, ViewTreeObserver.OnGlobalLayoutListener {
    public static final int DEFAULT_VALUE = 0;
    
    /**
     * Holds the shown time, of which only the hour and minute are read or written here. It is null
     * until onTimeChanged or setCurrentTime provides one. setCurrentTime stores the caller's Date
     * object itself, so later picks change that same object.
     */
    public Date currentTime;
    
    /**
     * Set anew each time the popup opens; onClick reads it again when the OK button commits.
     */
    public TimePicker timePicker;
    public PopupWindow popupWindow;
    public View pickerContainer;
    
    public lib3c_drop_time(Context context) {
        this(context, null);
    }

    public lib3c_drop_time(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        if (isInEditMode()) {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_time, 0);
        }
        else {
            // Outside the layout editor the clock icon follows the light or dark theme. On API 23
            // and later it is also tinted with the usage color.
            setCompoundDrawablesWithIntrinsicBounds(0, 0, AppHelper.isLightTheme() ? R.drawable.ic_menu_time_light : R.drawable.ic_menu_time, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(AppHelper.getUsageColor()));
            }
        }

        final float scale = getResources().getDisplayMetrics().density;
        // 10 dp converted to pixels, used as the icon gap and the side padding; for example,
        // density 2.5 gives 25 px.
        final int pR = (int) (10 * scale);
        
        setMaxLines(1);
        setCompoundDrawablePadding(pR);
        setPadding(pR, 0, pR, 0);
        setMinHeight(0);

        if (!isInEditMode()) {
            // Label text is 70% of the app font size, so a font size of 14 gives 9.8.
            setTextSize(AppHelper.getFontSize() * 0.7f);
        }
        
        setOnClickListener(this);
        
        if (attrs != null) {
            // An android:src written as "@" followed by a numeric resource id replaces the clock
            // icon. Any other form, or one that fails to parse, keeps the clock.
            String icon = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "src");
            if (icon != null && icon.startsWith("@")) {
                try {
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, Integer.parseInt(icon.substring(1)), 0);
                }
                catch (Exception e) {
                }
            }
        }
        
        if (!isInEditMode()) {
            UiHelper.styleButton(this, context);
        }
        // Runs after styleButton, so the label ends up in the default normal typeface whatever
        // that call set.
        setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
    }

    public final void updateText() {
        // Follows the system 12/24-hour setting; the 12-hour pattern appends an AM/PM marker.
        String format = (DateFormat.is24HourFormat(getContext())) ? "HH:mm" : "hh:mm a";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        
        // Needs currentTime to be non-null, so callers set it before asking for the label.
        setText(sdf.format(currentTime));
    }
    
    @Override
    public final void onClick(View v) {
        // The same listener serves two views: the button itself opens the picker, and the popup's
        // OK button commits the choice.
        if (v == this) {
            Context context = getContext();
            // Applies the dialog theme to the context before inflating, so the picker layout takes
            // that theme's styling.
            context.setTheme(UiHelper.getDialogThemeId());
            pickerContainer = LayoutInflater.from(context)
                    .inflate(R.layout.at_drop_time, null, false);
            
            timePicker = pickerContainer.findViewById(R.id.tp_time);
            // With no time set yet, the picker starts at 00:00 through DEFAULT_VALUE.
            timePicker.setCurrentHour(currentTime != null ? currentTime.getHours() : DEFAULT_VALUE);
            timePicker.setCurrentMinute(currentTime != null ? currentTime.getMinutes() : DEFAULT_VALUE);
            timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
            timePicker.setBackground(null);
            
            ((lib3c_button) pickerContainer.findViewById(R.id.button_ok)).setOnClickListener(this);
            
            popupWindow = new PopupWindow(pickerContainer, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setTouchInterceptor(new PopupTouchListener(this, 3));
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            
            // Color the picker headers with the usage color, replacing plain white or black by gray
            View timetable = timePicker.getChildAt(0);
            int color = AppHelper.getUsageColor();
            if (color == Color.WHITE || color == Color.BLACK)
                color = Color.GRAY;
            View header = UiHelper.findViewByName(getContext(), "time_header", timetable);
            if (header != null) {
                header.setBackgroundColor(color);
            }
            View inputheader = UiHelper.findViewByName(getContext(), "input_header", timetable);
            if (inputheader != null) {
                inputheader.setBackgroundColor(color);
                if (header != null)
                    header.getLayoutParams().height = inputheader.getLayoutParams().height; 
            }
            
            LinearLayout ll = pickerContainer.findViewById(R.id.ll);
            int darkColor = CommonUtils.getColorCompat(context, android.R.color.background_dark);
            int lightColor = CommonUtils.getColorCompat(context, android.R.color.background_light);

            // On a light theme the picker and inner layout are light on a dark outer container;
            // the dark theme swaps each pair.
            if (AppHelper.isLightTheme()) {
                popupWindow.setBackgroundDrawable(DrawableUtils.getDrawableSafe(context, android.R.color.background_light));
                pickerContainer.setBackgroundColor(darkColor);
                ll.setBackgroundColor(lightColor);
                timePicker.setBackgroundColor(lightColor);
            }
            else {
                popupWindow.setBackgroundDrawable(DrawableUtils.getDrawableSafe(context, android.R.color.background_dark));
                pickerContainer.setBackgroundColor(lightColor);
                ll.setBackgroundColor(darkColor);
                timePicker.setBackgroundColor(darkColor);
            }

            // Clipping is off so the popup may extend past the screen edge; onGlobalLayout then
            // moves it back into view when it overflows.
            popupWindow.setClippingEnabled(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.showAsDropDown(this);
            popupWindow.setOnDismissListener(this);
            // Overflow can only be checked once the popup content has been laid out and has a
            // size, hence the layout listener.
            pickerContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        else {
            // OK button path: commits the picker's current hour and minute.
            onTimeChanged(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        }
    }
    
    @Override
    public final void onDismiss() {
        // Cleared so that onTimeChanged and onGlobalLayout can tell that no popup is open.
        popupWindow = null;        
    }
    
    /**
     * @see android.view.ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout()
     */
    @Override
    public final void onGlobalLayout() {
        // Find our coordinates
        Context context = pickerContainer.getContext();
        // Removed at once so the check runs on the first layout only; re-showing the popup below
        // lays it out again without re-triggering it.
        pickerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        
        int height = pickerContainer.getHeight();
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int[] xy = new int[2];
        getLocationOnScreen(xy);
        // Adds the button's height to its on-screen top to get its on-screen bottom.
        int y = xy[1] + getHeight();
        // Lowest top edge at which the whole popup still fits on screen, floored at 0 for popups
        // taller than the screen.
        int maxY = screenHeight - height;
        if (maxY < 0)
            maxY = 0;
        
        int width = pickerContainer.getWidth();
        // Right edge the popup would have if its left edge lined up with the button's left edge.
        int xpos = xy[0] + width;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (y > maxY || xpos > screenWidth){
            // Not visible fully : change position 
            PopupWindow newPopup = popupWindow;
            if (newPopup != null) {
                newPopup.dismiss();

                // dismissing clears the popup reference, restore it
                popupWindow = newPopup;
                if (xpos > screenWidth) {
                    newPopup.setWidth(width);
                }
                // Both offsets are zero or negative and shift the popup up and left by the
                // overflow. Example: a 2000 px high screen and an 800 px popup give maxY 1200, so
                // a button bottom at 1500 gives a y offset of -300. Likewise, a button left at 700
                // and a popup 500 wide on a 1080 px screen give xpos 1200 and an x offset of -120.
                popupWindow.showAsDropDown(this,
                        Math.min(0, screenWidth - xpos),
                        Math.min(0, maxY - y));
            }
        }
    }
    
    @Override
    public final void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Only an actual change of hour or minute rewrites the time and the label.
        if (currentTime == null || currentTime.getMinutes() != minute || currentTime.getHours() != hourOfDay) {
            if (currentTime == null)
                currentTime = new Date();
            currentTime.setMinutes(minute);
            currentTime.setHours(hourOfDay);
            updateText();
        }
        // The popup is dismissed after every call, whether or not the time changed.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
    
    public void setOnTimeChanged(TimeChangedListener listener) {
    }
    
    public void setCurrentTime(Date date) {
        // equals compares the full Date, so a different day with the same hour and minute still
        // updates. An open picker is moved to the new time as well.
        if (currentTime == null || !currentTime.equals(date)) {
            currentTime = date;
            updateText();
            if (timePicker != null) {
                timePicker.setCurrentHour(date.getHours());
                timePicker.setCurrentMinute(date.getMinutes());
            }
        }
    }
}
