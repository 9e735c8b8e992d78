package com.pridalia.akura.android.Activity;

import com.pridalia.akura.android.Fragment.ReportsFragment;
import com.pridalia.akura.android.Fragment.AssignmentFragment;
import com.pridalia.akura.android.Fragment.OtherFragment;

/**
 * Shows the selected student's reports, assignments and other academic records, one tab each.
 */
public class AcademicsActivity extends TabsActivity {

    public AcademicsActivity() {
        super("Academics");
    }

    @Override
    protected void addTabs(ViewPagerAdapter adapter) {
        adapter.addFragment(new ReportsFragment(), "Reports");
        adapter.addFragment(new AssignmentFragment(), "Assignment");
        adapter.addFragment(new OtherFragment(), "Other");
    }
}
