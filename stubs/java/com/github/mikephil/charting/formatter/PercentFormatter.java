// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): not served by the package
// registry this build uses.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class PercentFormatter {

    // 75 becomes "75.0 %".
    public String getFormattedValue(float value) {
        return String.format(Locale.US, "%.1f %%", value);
    }
}
