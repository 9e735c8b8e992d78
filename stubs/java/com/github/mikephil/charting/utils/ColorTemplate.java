// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): not served by the package
// registry this build uses.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    // Five bright opaque colours (green, yellow, orange, blue, red).
    public static final int[] COLORFUL_COLORS = {
            0xFF2ECC71, 0xFFF1C40F, 0xFFE67E22, 0xFF3498DB, 0xFFE74C3C
    };

    public static int getHoloBlue() {
        return 0xFF33B5E5;
    }
}
