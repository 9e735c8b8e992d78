package com.pridalia.akura.android.Activity;

import com.pridalia.akura.android.Fragment.ComingEventFragment;
import com.pridalia.akura.android.Fragment.PastEventFragment;

/**
 * Shows the selected student's coming and past events, one tab each.
 */
public class EventActivity extends TabsActivity {

    public EventActivity() {
        super("Events");
    }

    @Override
    protected void addTabs(ViewPagerAdapter adapter) {
        adapter.addFragment(new ComingEventFragment(), "Coming");
        adapter.addFragment(new PastEventFragment(), "Past");
    }
}
