package com.github.mikephil.charting.components;

/**
 * Stand-in for the chart library, which no registry here serves: the x axis.
 */
public class XAxis extends ComponentBase {

    /** Position. */
    public void setPosition(XAxisPosition position) {
        settings.put("position", position);
    }

    /** Grid lines drawn. */
    public void setDrawGridLines(boolean enabled) {
        settings.put("drawGridLines", enabled);
    }

    /**
     * Only BOTTOM here; the library has more positions.
     */
    public enum XAxisPosition { BOTTOM }
}
