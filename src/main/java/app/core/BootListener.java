/*
 * Declares four Context-taking lifecycle callbacks plus isRequired, a boolean query given a
 * Context.
 */
package app.core;

import android.content.Context;

public interface BootListener {

    void preBoot(Context context);

    void postBoot(Context context);

    void backgroundBoot(Context context);

    void shutdownCleanup(Context context);

    boolean isRequired(Context context);
}
