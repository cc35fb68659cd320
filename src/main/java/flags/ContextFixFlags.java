package flags;

import android.content.Context;

public final class ContextFixFlags {
    private ContextFixFlags() {
    }

    /** The fix stays on: a detached fragment answers no context. */
    public static boolean isGetContextFixDisabled(Context context) {
        // context is ignored; every caller gets the same answer.
        return false;
    }
}
