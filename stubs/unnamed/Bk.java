package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the chart library, which no registry here serves: a pie's slices, its label and its look.
 */
public class Bk {
    public final List<Ck> entries;
    public final String label;
    public final Map<String, Object> settings = new HashMap<>();

    public Bk(List<Ck> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** Space between slices. */
    public void A0(float space) {
        settings.put("sliceSpace", space);
    }

    /** Shift of a selected slice. */
    public void z0(float shift) {
        settings.put("selectionShift", shift);
    }

    /** Slice colours. */
    public void q0(int... colors) {
        settings.put("colors", colors);
    }
}
