package com.github.mikephil.charting.components;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the chart library, which no registry here serves: what its axes, legend and description
 * share. It keeps what is set on it.
 */
public class ComponentBase {
    public boolean enabled = true;
    /**
     * Starts at 0 here, where the library starts black.
     */
    public int textColor;
    public float yOffset;
    public final Map<String, Object> settings = new HashMap<>();

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setYOffset(float offset) {
        yOffset = offset;
    }
}
