package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for the chart library, which no registry here serves: the lines of a line chart.
 */
public class LineData extends ChartData {

    public LineData(List<?> dataSets) {
        super(dataSets);
    }
}
