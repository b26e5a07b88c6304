package com.github.mikephil.charting.components;

/**
 * Stand-in for the chart library, which no registry here serves: a chart's description text.
 */
public class Description extends ComponentBase {
    /**
     * Empty at first here; the library starts with a label.
     */
    public String text = "";

    public void setText(String text) {
        this.text = text;
    }
}
