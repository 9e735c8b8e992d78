/*
 * Passes the screen title up to TabsActivity through the constructor, and in addTabs hands the
 * adapter three fragments, each paired with the label for its tab, so this class holds no state of
 * its own.
 */
package com.pridalia.akura.android.Activity;

import com.pridalia.akura.android.Fragment.FatherFragment;
import com.pridalia.akura.android.Fragment.MotherFragment;
import com.pridalia.akura.android.Fragment.GuardianFragment;

/**
 * Shows the selected student's father, mother and guardian, one tab each.
 */
public class ParentProfileActivity extends TabsActivity {

    public ParentProfileActivity() {
        super("Parent Profile");
    }

    @Override
    protected void addTabs(ViewPagerAdapter adapter) {
        adapter.addFragment(new FatherFragment(), "Father");
        adapter.addFragment(new MotherFragment(), "Mother");
        adapter.addFragment(new GuardianFragment(), "Guardian");
    }
}
