package com.github.mikephil.charting.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the chart library, which no registry here serves: a line's points, its label and its look.
 */
public class LineDataSet {
    public final List<Entry> entries;
    public final String label;
    public final Map<String, Object> settings = new HashMap<>();

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** Colour. */
    public void setColor(int color) {
        settings.put("color", color);
    }

    /** Filled below the line. */
    public void setDrawFilled(boolean filled) {
        settings.put("drawFilled", filled);
    }

    /** Fill colour. */
    public void setFillColor(int color) {
        settings.put("fillColor", color);
    }

    /** Fill alpha. */
    public void setFillAlpha(int alpha) {
        settings.put("fillAlpha", alpha);
    }

    /** Circle colour. */
    public void setCircleColor(int color) {
        settings.put("circleColor", color);
    }

    /** Circle radius. */
    public void setCircleRadius(float radius) {
        settings.put("circleRadius", radius);
    }

    /** Line width. */
    public void setLineWidth(float width) {
        settings.put("lineWidth", width);
    }

    /** Values drawn. */
    public void setDrawValues(boolean enabled) {
        settings.put("drawValues", enabled);
    }

    /** Highlight line width. */
    public void setHighlightLineWidth(float width) {
        settings.put("highlightLineWidth", width);
    }

    /** Line mode. */
    public void setMode(Mode mode) {
        settings.put("mode", mode);
    }

    /** Cubic intensity. */
    public void setCubicIntensity(float intensity) {
        // Stored as given; the library clamps it between 0.05 and 1.
        settings.put("cubicIntensity", intensity);
    }

    /**
     * Only CUBIC_BEZIER here; the library also has LINEAR, STEPPED and HORIZONTAL_BEZIER.
     */
    public enum Mode { CUBIC_BEZIER }
}
