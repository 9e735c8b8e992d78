package com.pridalia.akura.android.Activity;

import com.pridalia.akura.android.Fragment.AllFragment;
import com.pridalia.akura.android.Fragment.MostFragment;

/**
 * Shows the selected student's discipline records in two tabs, All and Most.
 */
public class DisciplineActivity extends TabsActivity {

    public DisciplineActivity() {
        super("Discipline");
    }

    @Override
    protected void addTabs(ViewPagerAdapter adapter) {
        adapter.addFragment(new AllFragment(), "All");
        adapter.addFragment(new MostFragment(), "Most");
    }
}
