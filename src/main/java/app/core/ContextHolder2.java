/*
 * Keeps the application-wide context from the given Application and a new, initially empty
 * listener list.
 */
package app.core;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

public final class ContextHolder2 {
    public final Context appContext;
    public final ArrayList listeners = new ArrayList();

    public ContextHolder2(Application application) {
        this.appContext = application.getApplicationContext();
    }
}
