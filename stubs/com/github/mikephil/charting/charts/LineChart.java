package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.Lu;
import unnamed.Nu;

/**
 * Stand-in for the chart library, which no registry here serves: a line chart that keeps its axes and data.
 */
public class LineChart extends Chart {
    public final Lu xAxis = new Lu();
    public final Nu axisLeft = new Nu();
    public final Nu axisRight = new Nu();

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Lu getXAxis() {
        return xAxis;
    }

    public Nu getAxisLeft() {
        return axisLeft;
    }

    public Nu getAxisRight() {
        return axisRight;
    }

    /** Animates the x axis over the given milliseconds. */
    public void b(int millis) {
        settings.put("animateX", millis);
    }
}
