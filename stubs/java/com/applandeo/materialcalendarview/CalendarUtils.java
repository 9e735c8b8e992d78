// Stand-in for the Applandeo calendar (com.applandeo:material-calendar-view): only a Kotlin
// AndroidX build is served, whose resources clash with the support library's.
package com.applandeo.materialcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class CalendarUtils {

    // A drawable showing text centred in its bounds; color is a colour resource id, size is in sp.
    public static Drawable getDrawableText(Context context, final String text, Typeface typeface, int color, int size) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, color));
        paint.setTextSize(size * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        return new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                float y = getBounds().exactCenterY() - (paint.descent() + paint.ascent()) / 2;
                canvas.drawText(text, getBounds().exactCenterX(), y, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
    }
}
