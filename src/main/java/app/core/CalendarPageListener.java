/*
 * Keeps a paged month view within bounds and in sync. Each selected page index becomes a month
 * offset from a base calendar. Pages outside the bounding months are bounced to the neighbouring
 * page, and accepted pages update the title text and fire a change callback chosen by the
 * direction of travel.
 */
package app.core;

import androidx.viewpager.widget.ViewPager;

import com.applandeo.materialcalendarview.CalendarView;

import java.util.Calendar;

import lib3c.ui.widgets.lib3c_calendar;

public final class CalendarPageListener implements ViewPager.OnPageChangeListener {
    public final CalendarView calendar;

    public CalendarPageListener(CalendarView calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Cloning leaves the base calendar unchanged; page index 3 on a January base gives April.
        Calendar calendar = (Calendar) this.calendar.h.v.clone();

        calendar.add(Calendar.MONTH, position);

        Calendar maxDate = this.calendar.h.w;
        if (maxDate != null) {
            Calendar maxDateMonth = (Calendar) maxDate.clone();
            DrawableUtils.normalizeCalendar(maxDateMonth);
            // With the day set to 1 on both sides, the comparison is by month, so any date inside
            // the bounding month still allows its page.
            maxDateMonth.set(Calendar.DAY_OF_MONTH, 1);

            Calendar currentPage = (Calendar) calendar.clone();
            DrawableUtils.normalizeCalendar(currentPage);
            currentPage.set(Calendar.DAY_OF_MONTH, 1);

            if (currentPage.after(maxDateMonth)) {
                // Selecting the previous page calls this listener again for that page; returning
                // here skips the title and leaves f at its last accepted value.
                this.calendar.g.setCurrentItem(position - 1);
                return;
            }
        }

        Calendar minDate = this.calendar.h.x;
        if (minDate != null) {
            Calendar minDateMonth = (Calendar) minDate.clone();
            DrawableUtils.normalizeCalendar(minDateMonth);
            minDateMonth.set(Calendar.DAY_OF_MONTH, 1);

            Calendar currentPage = (Calendar) calendar.clone();
            DrawableUtils.normalizeCalendar(currentPage);
            currentPage.set(Calendar.DAY_OF_MONTH, 1);

            if (currentPage.before(minDateMonth)) {
                this.calendar.g.setCurrentItem(position + 1);
                return;
            }
        }

        this.calendar.e.setText(UiHelper.formatMonth(this.calendar.a, calendar));

        // Comparing against f, the last accepted position, picks h.z for forward moves and h.y for
        // backward ones; an equal position fires neither.
        if (position > this.calendar.f && this.calendar.h.z != null) {
            ((lib3c_calendar) this.calendar.h.z).onChange();
        }

        if (position < this.calendar.f && this.calendar.h.y != null) {
            ((lib3c_calendar) this.calendar.h.y).onChange();
        }

        this.calendar.f = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
