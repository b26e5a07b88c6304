package unnamed;

/**
 * Stand-in for the chart library, which no registry here serves: a y axis.
 */
public class Nu extends ChartComponent {

    /** Grid colour. */
    public void E(int color) {
        settings.put("gridColor", color);
    }
}
