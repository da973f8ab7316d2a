/*
 * Pairs a Calendar with an optional View and compares equal by calendar. It matches either another
 * CalendarDay or a bare Calendar.
 */
package app.core;

import android.view.View;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class CalendarDay {
    /**
     * Stays null when the single-argument constructor is used.
     */
    public View view;
    public final Calendar calendar;

    public CalendarDay(Calendar calendar) {
        this.calendar = calendar;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj instanceof CalendarDay) {
            return this.calendar.equals(((CalendarDay) obj).calendar);
        }
        if (obj instanceof Calendar) {
            return this.calendar.equals(obj);
        }
        // For any other type it falls back to Object identity.
        return super.equals(obj);
    }

    public CalendarDay(View view, GregorianCalendar calendar) {
        this.view = view;
        this.calendar = calendar;
    }
}
