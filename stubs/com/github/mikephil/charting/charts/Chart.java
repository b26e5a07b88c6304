package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import unnamed.ChartComponent;
import unnamed.G4;
import unnamed.ne;

/**
 * Stand-in for the chart library, which no registry here serves: the base of its chart views. A chart keeps
 * its data, legend, description and settings and draws nothing.
 */
public abstract class Chart extends View {
    public final ne legend = new ne();
    public final Description description = new Description();
    public final Map<String, Object> settings = new HashMap<>();
    public G4 data;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ne getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setData(G4 data) {
        this.data = data;
    }

    public static class Description extends ChartComponent {
        public String text = "";

        public void m(String text) {
            this.text = text;
        }
    }
}
