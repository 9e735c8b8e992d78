package com.pridalia.akura.android.Activity;

import com.pridalia.akura.android.Fragment.MedicalInformationFragment;
import com.pridalia.akura.android.Fragment.BMIFragment;

/**
 * Shows the selected student's medical information and BMI, one tab each.
 */
public class HealthActivity extends TabsActivity {

    public HealthActivity() {
        super("Health");
    }

    @Override
    protected void addTabs(ViewPagerAdapter adapter) {
        adapter.addFragment(new MedicalInformationFragment(), "Medical Information");
        adapter.addFragment(new BMIFragment(), "BMI");
    }
}
