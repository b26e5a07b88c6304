package com.github.mikephil.charting.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the chart library, which no registry here serves: a pie's slices, its label and its look.
 */
public class PieDataSet {
    public final List<PieEntry> entries;
    public final String label;
    public final Map<String, Object> settings = new HashMap<>();

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** Space between slices. */
    public void setSliceSpace(float space) {
        // Stored as given; the library clamps it to 0–20 and converts it to pixels.
        settings.put("sliceSpace", space);
    }

    /** Shift of a selected slice. */
    public void setSelectionShift(float shift) {
        settings.put("selectionShift", shift);
    }

    /** Slice colours. */
    public void setColors(int... colors) {
        settings.put("colors", colors);
    }
}
