/*
 * Static helpers that build drawables: the red circle with white text layered over it, and the
 * three-dot icon padded horizontally. Each call loads a fresh resource drawable and wraps it.
 */
package com.pridalia.akura.android.Constant;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;

import com.applandeo.materialcalendarview.CalendarUtils;
import com.pridalia.akura.android.R;

public class DrawableUtilsRed {

    /**
     * Private constructor prevents instances; all members are static.
     */
    private DrawableUtilsRed() {
    }

    public static Drawable getCircleDrawableWithText(Context context, String text) {

        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.sample_circle_red);
        // White text at size 12 with no typeface; being the second layer, it is painted on top of
        // the red circle.
        Drawable textDrawable = CalendarUtils.getDrawableText(context, text, null, android.R.color.white, 12);

        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundDrawable;
        layers[1] = textDrawable;

        return new LayerDrawable(layers);
    }

    public static Drawable getThreeDots(Context context) {

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.sample_three_icons);

        // Insets are pixels: 100 on the left and right, zero on the top and bottom.
        return new InsetDrawable(drawable, 100, 0, 100, 0);
    }
}
