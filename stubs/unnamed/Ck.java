package unnamed;

/**
 * Stand-in for the chart library, which no registry here serves: one slice of a pie.
 */
public class Ck {
    public final float y;
    public final Object data;

    public Ck(float y, Object data) {
        this.y = y;
        this.data = data;
    }
}
