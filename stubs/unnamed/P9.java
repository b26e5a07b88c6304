package unnamed;

/**
 * Stand-in for the chart library, which no registry here serves: one point of a line.
 */
public class P9 {
    public final float x;
    public final float y;

    public P9(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "P9(" + x + ", " + y + ")";
    }
}
