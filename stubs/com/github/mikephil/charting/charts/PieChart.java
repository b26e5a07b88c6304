package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the chart library, which no registry here serves: a pie chart that keeps its settings and data.
 */
public class PieChart extends Chart {

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        // Every setter in this stub only records its value in settings, whereas the library's
        // PieChart applies it when drawing.
        settings.put("usePercentValues", enabled);
    }

    public void setCenterText(CharSequence text) {
        settings.put("centerText", text);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        settings.put("drawHole", enabled);
    }

    public void setHoleColor(int color) {
        settings.put("holeColor", color);
    }

    public void setTransparentCircleColor(int color) {
        settings.put("transparentCircleColor", color);
    }

    public void setTransparentCircleAlpha(int alpha) {
        settings.put("transparentCircleAlpha", alpha);
    }

    public void setHoleRadius(float radius) {
        settings.put("holeRadius", radius);
    }

    public void setTransparentCircleRadius(float radius) {
        settings.put("transparentCircleRadius", radius);
    }

    public void setDrawCenterText(boolean enabled) {
        settings.put("drawCenterText", enabled);
    }

    public void setRotationEnabled(boolean enabled) {
        settings.put("rotation", enabled);
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        settings.put("highlightPerTap", enabled);
    }

    public void setMaxAngle(float angle) {
        settings.put("maxAngle", angle);
    }

    public void setRotationAngle(float angle) {
        settings.put("rotationAngle", angle);
    }

    public void setEntryLabelColor(int color) {
        settings.put("entryLabelColor", color);
    }

    public void setEntryLabelTextSize(float size) {
        settings.put("entryLabelTextSize", size);
    }

    /** Shift of the centre text. */
    public void setCenterTextOffset(float x, float y) {
        settings.put("centerTextOffset", new float[]{x, y});
    }

    /** Animates the y axis over the given milliseconds. */
    public void animateY(int millis) {
        // This only records the duration; the library animates.
        settings.put("animateY", millis);
    }
}
