/*
 * Extends the library's CalendarView to recolor it from the app theme and usage color and to show
 * its month arrows only where paging is allowed. Both constructors call applyStyle. It sets a
 * themed background, fills CalendarProperties with colors, pushes those colors into the header,
 * abbreviations bar and pager views, and registers this object for forward and previous page
 * changes. Page changes and setDate end in updateArrows, which compares the shown month with the
 * stored minimumDate and maximumDate. An outside listener set with setOnPageChangeListener is
 * notified before the arrows refresh.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.core.InvalidDateException;
import app.core.CalendarProperties;
import app.core.AppHelper;
import app.core.UiHelper;
import app.core.CommonUtils;
import app.core.PageChangeListener;

import ccc71.nm.R;

import com.applandeo.materialcalendarview.CalendarView;

import java.util.Calendar;
import java.util.Date;

public class lib3c_calendar extends CalendarView implements PageChangeListener {
    /**
     * May be null, in which case a page change only refreshes the arrows.
     */
    public PageChangeListener pageChangeListener;
    /**
     * Stays null until setMinimumDate is called. A null bound never counts as "before" in
     * updateArrows, so the matching arrow stays shown.
     */
    public Calendar minimumDate;
    public Calendar maximumDate;

    public lib3c_calendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public final void applyStyle() {
        final CalendarProperties calendarProperties;
        TypedArray typedArray;

        // Get a drawable based on the theme
        final int[] drawableAttrArray = { R.attr.elevatedBackground };
        // The theme's elevatedBackground is read as a resource id. It is 0 when unset, and
        // setBackgroundResource(0) removes the background.
        typedArray = getContext().obtainStyledAttributes(drawableAttrArray);
        int drawableResId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        setBackgroundResource(drawableResId);

        // Set default properties
        calendarProperties = getCalendarProperties();
        // Null properties skip all the color work, but the arrow images and page listeners below
        // are still set.
        if (calendarProperties != null) {
            // The layout editor always gets the dark palette and a fixed colorPrimary, since
            // AppHelper is not consulted there.
            boolean isLightTheme = !isInEditMode() && AppHelper.isLightTheme();
            int colorPrimary;
            if (!isInEditMode())
                colorPrimary = AppHelper.getUsageColor();
            else colorPrimary = 0xff33b5e5;
            // The mask keeps only some bits of colorPrimary. In a light theme, alpha is capped at
            // 0x40 and RGB is kept, so 0xff33b5e5 becomes 0x4033b5e5. In a dark theme, each
            // channel is ANDed with 0xaa, so it becomes 0xff22a0a0.
            calendarProperties.abbreviationsBarColor = (isLightTheme ? 0x40ffffff : 0xffaaaaaa) & colorPrimary;
            calendarProperties.pagesColor = isLightTheme ? 0xffffffff : 0xff000000;
            calendarProperties.headerColor = isLightTheme ? 0xffffffff : 0xff000000;
            calendarProperties.typeface = null;
            calendarProperties.swipeEnabled = true;
            calendarProperties.selectionColor = colorPrimary;
            calendarProperties.selectionLabelColor = isLightTheme ? 0xff000000 : 0xffffffff;
            calendarProperties.headerLabelColor = isLightTheme ? 0xff000000 : 0xffffffff;
            calendarProperties.disabledLabelsColor = 0xff808080;
            calendarProperties.abbreviationsLabelsColor = isLightTheme ? 0xff000000 : 0xffffffff;
            calendarProperties.todayLabelColor = colorPrimary;

            // Update view
            Context context = calendarProperties.context;

            // Header background
            View rootView = getRootView();
            int headerColor = calendarProperties.headerColor;
            // Positive values are taken as color resource ids and resolved. Opaque ARGB colors are
            // negative ints, so 0xff000000 and 0xffffffff pass through unchanged; 0 leaves the
            // header as it is.
            if (headerColor > 0) {
                headerColor = ContextCompat.getColor(context, headerColor);
            }
            if (headerColor != 0) {
                ((ConstraintLayout) rootView.findViewById(R.id.calendarHeader)).setBackgroundColor(headerColor);
            }

            // Header and abbreviations bar visibility
            ((ConstraintLayout) getRootView().findViewById(R.id.calendarHeader)).setVisibility(calendarProperties.headerVisibility);
            ((LinearLayout) getRootView().findViewById(R.id.abbreviationsBar)).setVisibility(calendarProperties.abbreviationsBarVisibility);

            // Navigation buttons
            View navigationView = getRootView();
            // Both arrows are made visible; whether they show an image is decided by updateArrows.
            navigationView.findViewById(R.id.previousButton).setVisibility(View.VISIBLE);
            navigationView.findViewById(R.id.forwardButton).setVisibility(View.VISIBLE);

            // Header label color
            View labelView = getRootView();
            int headerLabelColor = calendarProperties.headerLabelColor;
            // The same resource-or-color rule as the header background applies here.
            if (headerLabelColor > 0) {
                headerLabelColor = ContextCompat.getColor(context, headerLabelColor);
            }
            if (headerLabelColor != 0) {
                ((TextView) labelView.findViewById(R.id.currentDateLabel)).setTextColor(headerLabelColor);
            }

            // Abbreviations bar background
            View barView = getRootView();
            int abbreviationsBarColor = calendarProperties.abbreviationsBarColor;
            // The masked color is used as is, with no resource lookup. A result of 0 leaves the
            // bar's background unchanged.
            if (abbreviationsBarColor != 0) {
                barView.findViewById(R.id.abbreviationsBar).setBackgroundColor(abbreviationsBarColor);
            }

            // The weekday abbreviations are relabeled in the label color, ordered from the
            // calendar's first day of the week.
            CommonUtils.setAbbreviationsLabels(getRootView(), calendarProperties.abbreviationsLabelsColor, calendarProperties.calendar.getFirstDayOfWeek());

            // Pages background
            View pagerView = getRootView();
            int pagesColor = calendarProperties.pagesColor;
            if (pagesColor != 0) {
                pagerView.findViewById(R.id.calendarViewPager).setBackgroundColor(pagesColor);
            }
        }
        // Until updateArrows runs, the previous arrow shows the theme's menu_previous drawable and
        // the forward arrow is blank.
        previousButton.setImageResource(UiHelper.resolveThemeDrawable(getContext(), R.attr.menu_previous));
        forwardButton.setImageResource(0);

        //emit page change events
        setOnForwardPageChangeListener(this);
        setOnPreviousPageChangeListener(this);
    }

    /**
     * Called for both directions, because this object is registered as both the forward and the
     * previous listener.
     */
    public final void onChange() {
        if (pageChangeListener != null)
            pageChangeListener.onChange();
        updateArrows();
    }

    public final void updateArrows() {
        Calendar now = getCurrentPageDate();
        // The previous arrow is blanked only when the shown page date lies before minimumDate.
        if (now.before(minimumDate)) {
            previousButton.setImageResource(0);
        } else {
            previousButton.setImageResource(UiHelper.resolveThemeDrawable(getContext(), R.attr.menu_previous));
        }
        // The page date one month ahead is tested against maximumDate. A page date of March 1 with
        // a maximum of March 15 gives April 1, which is after the bound, so the forward arrow goes
        // blank.
        now.add(Calendar.MONTH, 1);
        if (now.after(maximumDate)) {
            forwardButton.setImageResource(0);
        } else {
            forwardButton.setImageResource(UiHelper.resolveThemeDrawable(getContext(), R.attr.menu_next));
        }
    }

    @Override
    public void setDate(Date date) throws InvalidDateException {
        // An InvalidDateException from super propagates before the arrows are refreshed.
        super.setDate(date);
        updateArrows();
    }

    @Override
    public void setMaximumDate(Calendar maximumDate) {
        // Stored before delegating so that updateArrows compares against the same bound the parent
        // uses; the arrows are not refreshed here.
        this.maximumDate = maximumDate;
        super.setMaximumDate(maximumDate);
    }

    @Override
    public void setMinimumDate(Calendar minimumDate) {
        this.minimumDate = minimumDate;
        super.setMinimumDate(minimumDate);
    }

    /**
     * Applies the same styling as the two-argument constructor.
     */
    public lib3c_calendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    /**
     * Replaces any earlier listener; null stops the notifications.
     */
    public void setOnPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }
}
