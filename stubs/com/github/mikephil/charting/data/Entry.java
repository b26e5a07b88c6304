package com.github.mikephil.charting.data;

/**
 * Stand-in for the chart library, which no registry here serves: one point of a line.
 */
public class Entry {
    public final float x;
    public final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        // The library's Entry prints as "Entry, x: ... y: ...".
        return "Entry(" + x + ", " + y + ")";
    }
}
