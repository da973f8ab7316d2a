package app.core;

import android.content.Context;
import android.content.pm.ShortcutInfo;

/**
 * Launcher shortcut calls (API 25 and up) kept apart from the callers.
 */
public final class ShortcutHelper {
    private ShortcutHelper() {
    }

    /** Nothing needs setting up before a builder is made; kept for its callers. */
    public static void prepare() {
    }

    public static ShortcutInfo.Builder newBuilder(Context context, String id) {
        return new ShortcutInfo.Builder(context, id);
    }
}
