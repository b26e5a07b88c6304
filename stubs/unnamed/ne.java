package unnamed;

/**
 * Stand-in for the chart library, which no registry here serves: the legend.
 */
public class ne extends ChartComponent {

    /** Vertical alignment. */
    public void K(g alignment) {
        settings.put("verticalAlignment", alignment);
    }

    /** Horizontal alignment. */
    public void I(d alignment) {
        settings.put("horizontalAlignment", alignment);
    }

    /** Orientation. */
    public void J(e orientation) {
        settings.put("orientation", orientation);
    }

    /** Drawn inside the chart. */
    public void G(boolean inside) {
        settings.put("drawInside", inside);
    }

    /** Entry space on the x axis. */
    public void L(float space) {
        settings.put("xEntrySpace", space);
    }

    /** Entry space on the y axis. */
    public void M(float space) {
        settings.put("yEntrySpace", space);
    }

    public enum g { TOP }

    public enum d { CENTER }

    public enum e { HORIZONTAL }
}
