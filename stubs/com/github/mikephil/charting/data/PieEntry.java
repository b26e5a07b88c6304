package com.github.mikephil.charting.data;

/**
 * Stand-in for the chart library, which no registry here serves: one slice of a pie.
 */
public class PieEntry {
    public final float y;
    public final Object data;

    public PieEntry(float y, Object data) {
        this.y = y;
        this.data = data;
    }
}
