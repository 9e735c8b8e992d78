package com.pridalia.akura.android.Activity;

import com.pridalia.akura.android.Fragment.OverviewFragment;
import com.pridalia.akura.android.Fragment.AnalyticsFragment;

/**
 * Shows the selected student's attendance: the monthly overview and its analytics, one tab each.
 */
public class AttendanceActivity extends TabsActivity {

    public AttendanceActivity() {
        super("Attendance");
    }

    @Override
    protected void addTabs(ViewPagerAdapter adapter) {
        adapter.addFragment(new OverviewFragment(), "Overview");
        adapter.addFragment(new AnalyticsFragment(), "Analytics");
    }
}
