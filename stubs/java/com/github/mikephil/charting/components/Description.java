// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): not served by the package
// registry this build uses.
package com.github.mikephil.charting.components;

// The chart's description text.
public class Description {

    // PieChart here draws no description, so there is nothing to show or hide.
    public void setEnabled(boolean enabled) {
    }
}
