package unnamed;

import java.util.Collections;

/**
 * Stand-in for the chart library, which no registry here serves: the one slice set of a pie chart.
 */
public class Ak extends G4 {

    public Ak(Bk dataSet) {
        super(Collections.singletonList(dataSet));
    }
}
