package com.github.mikephil.charting.components;

/**
 * Stand-in for the chart library, which no registry here serves: a y axis.
 */
public class YAxis extends ComponentBase {

    /** Grid colour. */
    public void setGridColor(int color) {
        settings.put("gridColor", color);
    }
}
