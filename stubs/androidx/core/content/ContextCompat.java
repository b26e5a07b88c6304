package androidx.core.content;

import android.content.Context;

/**
 * Stand-in for androidx's ContextCompat, which no registry here serves: the colour helper.
 */
public final class ContextCompat {

    /** The colour of the given colour resource. */
    public static int getColor(Context context, int id) {
        // This needs API 23; androidx falls back on older levels.
        return context.getColor(id);
    }
}
