// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): not served by the package
// registry this build uses.
// A View that keeps the PieData it is given (getData()) and draws its slices with their values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * Unlike MPAndroidChart's pie, which by default leaves a hole in the middle, draws a legend and
 * the description, and shows a message when it has no data, this one fills whole slices clockwise
 * from twelve o'clock. It draws nothing when there is no data or the values add up to zero or
 * less.
 */
public class PieChart extends View {

    private PieData data;
    private boolean usePercentValues;
    private float entryLabelTextSize = 13f;
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public Description getDescription() {
        return description;
    }

    // Nothing is ever highlighted here, so there is nothing to set or clear.
    public void highlightValues(Object[] highs) {
        invalidate();
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    // No animation: the chart is drawn whole at once.
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float total = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += set.getEntryForIndex(i).getValue();
        }
        if (total <= 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().scaledDensity;
        float radius = Math.min(getWidth(), getHeight()) / 2f * 0.9f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float start = -90;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float value = set.getEntryForIndex(i).getValue();
            float sweep = value / total * 360f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);

            double middle = Math.toRadians(start + sweep / 2);
            float tx = cx + (float) Math.cos(middle) * radius * 0.6f;
            float ty = cy + (float) Math.sin(middle) * radius * 0.6f;
            float shown = usePercentValues ? value / total * 100f : value;
            String text = data.getValueFormatter() != null ? data.getValueFormatter().getFormattedValue(shown) : String.valueOf(shown);
            paint.setColor(data.getValueTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(data.getValueTextSize() * density);
            canvas.drawText(text, tx, ty, paint);
            if (entryLabelTextSize > 0 && set.getEntryForIndex(i).getLabel() != null) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(entryLabelTextSize * density);
                canvas.drawText(set.getEntryForIndex(i).getLabel(), tx, ty + paint.getTextSize() * 1.2f, paint);
            }
            start += sweep;
        }
    }
}
