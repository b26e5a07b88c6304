package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the chart library, which no registry here serves: a chart's data sets and the look of
 * their values.
 */
public class ChartData {
    public final List<?> dataSets;
    public final Map<String, Object> settings = new HashMap<>();

    public ChartData(List<?> dataSets) {
        this.dataSets = dataSets;
    }

    /** Value formatter. */
    public void setValueFormatter(PercentFormatter formatter) {
        // These values are only stored here; the library passes formatter, size and colour on to
        // each data set.
        settings.put("valueFormatter", formatter);
    }

    /** Value text size. */
    public void setValueTextSize(float size) {
        settings.put("valueTextSize", size);
    }

    /** Value text colour. */
    public void setValueTextColor(int color) {
        settings.put("valueTextColor", color);
    }
}
