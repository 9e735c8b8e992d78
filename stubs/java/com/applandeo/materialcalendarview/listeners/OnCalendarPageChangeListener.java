// Stand-in for the Applandeo calendar (com.applandeo:material-calendar-view): only a Kotlin
// AndroidX build is served, whose resources clash with the support library's.
package com.applandeo.materialcalendarview.listeners;

public interface OnCalendarPageChangeListener {

    void onChange();
}
