package unnamed;

/**
 * Stand-in for the chart library, which no registry here serves: the x axis.
 */
public class Lu extends ChartComponent {

    /** Position. */
    public void I(a position) {
        settings.put("position", position);
    }

    /** Grid lines drawn. */
    public void D(boolean enabled) {
        settings.put("drawGridLines", enabled);
    }

    public enum a { BOTTOM }
}
