package unnamed;

import java.util.List;

/**
 * Stand-in for the chart library, which no registry here serves: the lines of a line chart.
 */
public class xe extends G4 {

    public xe(List<?> dataSets) {
        super(dataSets);
    }
}
