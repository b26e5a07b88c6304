package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

/**
 * Stand-in for the chart library, which no registry here serves: a line chart that keeps its axes and data.
 */
public class LineChart extends Chart {
    public final XAxis xAxis = new XAxis();
    public final YAxis axisLeft = new YAxis();
    public final YAxis axisRight = new YAxis();

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Animates the x axis over the given milliseconds. */
    public void animateX(int millis) {
        // This only records the duration; the library runs an animation.
        settings.put("animateX", millis);
    }
}
