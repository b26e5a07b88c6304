package unnamed;

import android.content.Context;

/**
 * Stand-in for the support library's colour helper, which no registry here serves.
 */
public final class X6 {

    /** The colour of the given colour resource. */
    public static int c(Context context, int id) {
        return context.getColor(id);
    }
}
