package com.github.mikephil.charting.components;

/**
 * Stand-in for the chart library, which no registry here serves: the legend.
 */
public class Legend extends ComponentBase {

    /** Vertical alignment. */
    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        settings.put("verticalAlignment", alignment);
    }

    /** Horizontal alignment. */
    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        settings.put("horizontalAlignment", alignment);
    }

    /** Orientation. */
    public void setOrientation(LegendOrientation orientation) {
        settings.put("orientation", orientation);
    }

    /** Drawn inside the chart. */
    public void setDrawInside(boolean inside) {
        settings.put("drawInside", inside);
    }

    /** Entry space on the x axis. */
    public void setXEntrySpace(float space) {
        settings.put("xEntrySpace", space);
    }

    /** Entry space on the y axis. */
    public void setYEntrySpace(float space) {
        settings.put("yEntrySpace", space);
    }

    /**
     * One constant per enum here; the library also has BOTTOM, RIGHT, VERTICAL and more.
     */
    public enum LegendVerticalAlignment { TOP }

    public enum LegendHorizontalAlignment { CENTER }

    public enum LegendOrientation { HORIZONTAL }
}
