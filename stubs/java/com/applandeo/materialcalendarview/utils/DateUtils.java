// Stand-in for the Applandeo calendar (com.applandeo:material-calendar-view): only a Kotlin
// AndroidX build is served, whose resources clash with the support library's.
package com.applandeo.materialcalendarview.utils;

import java.util.Calendar;

public class DateUtils {

    // Today at midnight.
    public static Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
