/*
 * A TabsActivity subclass that supplies only a title and three tab fragments; everything else
 * comes from TabsActivity.
 */
package com.pridalia.akura.android.Activity;

import com.pridalia.akura.android.Fragment.SportFragment;
import com.pridalia.akura.android.Fragment.ClubsFragment;
import com.pridalia.akura.android.Fragment.AchievementFragment;

/**
 * Shows the selected student's sports, clubs and achievements, one tab each.
 */
public class CoCurricularActivity extends TabsActivity {

    public CoCurricularActivity() {
        super("Co-Curricular");
    }

    /**
     * Each call pairs a new fragment instance with the label shown on its tab.
     */
    @Override
    protected void addTabs(ViewPagerAdapter adapter) {
        adapter.addFragment(new SportFragment(), "Sport");
        adapter.addFragment(new ClubsFragment(), "Clubs");
        adapter.addFragment(new AchievementFragment(), "Achievement");
    }
}
