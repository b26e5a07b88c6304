package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the chart library, which no registry here serves: a line's points, its label and its look.
 */
public class ze {
    public final List<P9> entries;
    public final String label;
    public final Map<String, Object> settings = new HashMap<>();

    public ze(List<P9> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** Colour. */
    public void p0(int color) {
        settings.put("color", color);
    }

    /** Filled below the line. */
    public void y0(boolean filled) {
        settings.put("drawFilled", filled);
    }

    /** Fill colour. */
    public void A0(int color) {
        settings.put("fillColor", color);
    }

    /** Fill alpha. */
    public void z0(int alpha) {
        settings.put("fillAlpha", alpha);
    }

    /** Circle colour. */
    public void D0(int color) {
        settings.put("circleColor", color);
    }

    /** Circle radius. */
    public void E0(float radius) {
        settings.put("circleRadius", radius);
    }

    /** Line width. */
    public void F0(float width) {
        settings.put("lineWidth", width);
    }

    /** Values drawn. */
    public void r0(boolean enabled) {
        settings.put("drawValues", enabled);
    }

    /** Highlight line width. */
    public void B0(float width) {
        settings.put("highlightLineWidth", width);
    }

    /** Line mode. */
    public void H0(a mode) {
        settings.put("mode", mode);
    }

    /** Cubic intensity. */
    public void G0(float intensity) {
        settings.put("cubicIntensity", intensity);
    }

    public enum a { CUBIC_BEZIER }
}
