package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the chart library, which no registry here serves: a chart's data sets and the look of
 * their values.
 */
public class G4 {
    public final List<?> dataSets;
    public final Map<String, Object> settings = new HashMap<>();

    public G4(List<?> dataSets) {
        this.dataSets = dataSets;
    }

    /** Value formatter. */
    public void t(wk formatter) {
        settings.put("valueFormatter", formatter);
    }

    /** Value text size. */
    public void v(float size) {
        settings.put("valueTextSize", size);
    }

    /** Value text colour. */
    public void u(int color) {
        settings.put("valueTextColor", color);
    }
}
