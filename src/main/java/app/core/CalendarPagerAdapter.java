/*
 * Builds month pages for a ViewPager from a shared CalendarProperties. Each page is a grid of 42
 * consecutive days, starting on the first weekday on or before the 1st of the month that lies
 * position months after firstPageCalendar. Every page's day adapter and click listener use the
 * same properties, whose selectedDays set toggleSelectedDay flips one day at a time.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import ccc71.nm.R;

import com.applandeo.materialcalendarview.extensions.CalendarGridView;

import java.util.ArrayList;
import java.util.Calendar;

public final class CalendarPagerAdapter extends PagerAdapter {

    public final CalendarProperties calendar;
    public CalendarGridView gridView;
    public int currentMonth;
    public final Context context;

    public CalendarPagerAdapter(Context context, CalendarProperties calendar) {
        this.context = context;
        this.calendar = calendar;
        calendar.getClass();
    }

    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public final int getCount() {
        return 2401;
    }

    public final int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
        return -2;
    }

    public final Object instantiateItem(ViewGroup container, int position) {
        gridView = (CalendarGridView) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.calendar_view_grid, null);
        ArrayList arrayList = new ArrayList();
        Calendar clone = (Calendar) this.calendar.firstPageCalendar.clone();
        // Field 2 is Calendar.MONTH and 5 is DAY_OF_MONTH, so this moves ahead position months and
        // then to day 1.
        clone.add(2, position);
        clone.set(5, 1);
        int i = clone.get(7);
        int firstDayOfWeek = clone.getFirstDayOfWeek();
        // Wrapping by 7 keeps the step back between 0 and 6 days; e.g. Monday-first weeks (2) with
        // a Sunday 1st (1) give 8, so the grid starts 6 days earlier.
        if (i < firstDayOfWeek) {
            i += 7;
        }
        clone.add(5, -(i - firstDayOfWeek));
        // Clears milliseconds, seconds, minutes and the 12-hour HOUR field before the dates are
        // collected.
        clone.set(14, 0);
        clone.set(13, 0);
        clone.set(12, 0);
        clone.set(10, 0);
        while (arrayList.size() < 42) {
            arrayList.add(clone.getTime());
            clone.add(5, 1);
        }
        // The loop leaves clone on the day after the grid, which always falls in the following
        // month, so one is subtracted.
        this.currentMonth = clone.get(2) - 1;
        this.gridView.setAdapter(new CalendarDayAdapter(this, this.context, this.calendar, arrayList, this.currentMonth));
        this.gridView.setOnItemClickListener(new DayClickListener( this , this.calendar , this.currentMonth));
        container.addView(this.gridView);
        return this.gridView;
    }

    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public final void toggleSelectedDay(CalendarDay calendarDay) {
        CalendarProperties calendarProperties;
        if (!this.calendar.selectedDays.contains(calendarDay)) {
            calendarProperties = this.calendar;
            calendarProperties.selectedDays.add(calendarDay);
            calendarProperties.getClass();
        } else {
            calendarProperties = this.calendar;
            calendarProperties.selectedDays.remove(calendarDay);
            calendarProperties.getClass();
        }
    }
}
