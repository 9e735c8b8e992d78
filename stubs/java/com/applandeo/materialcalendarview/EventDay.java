// Stand-in for the Applandeo calendar (com.applandeo:material-calendar-view): only a Kotlin
// AndroidX build is served, whose resources clash with the support library's.
package com.applandeo.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.Calendar;

// A day marked with a picture in the calendar.
public class EventDay {

    private final Calendar day;
    private final Drawable drawable;

    public EventDay(Calendar day, Drawable drawable) {
        this.day = day;
        this.drawable = drawable;
    }

    public Calendar getCalendar() {
        return day;
    }

    public Drawable getImageDrawable() {
        return drawable;
    }
}
