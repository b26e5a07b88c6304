package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

/**
 * Stand-in for the chart library, which no registry here serves: the base of its chart views. A chart keeps
 * its data, legend, description and settings and draws nothing.
 */
public abstract class Chart extends View {
    public final Legend legend = new Legend();
    public final Description description = new Description();
    public final Map<String, Object> settings = new HashMap<>();
    public ChartData data;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setData(ChartData data) {
        // This only stores the data; the library's setData also recalculates and redraws.
        this.data = data;
    }
}
