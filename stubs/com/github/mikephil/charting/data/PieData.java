package com.github.mikephil.charting.data;

import java.util.Collections;

/**
 * Stand-in for the chart library, which no registry here serves: the one slice set of a pie chart.
 */
public class PieData extends ChartData {

    public PieData(PieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }
}
