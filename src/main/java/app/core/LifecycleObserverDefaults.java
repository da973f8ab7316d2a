/*
 * Each of the six static callbacks passes only the owner, under the name "owner", to
 * Validator.checkNotNullParameter.
 */
package app.core;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Default bodies of the {@link DefaultLifecycleObserver} callbacks; each only checks the owner.
 */
public abstract class LifecycleObserverDefaults {
    /**
     * The observer argument is not read here or in the other five methods.
     */
    public static void onCreate(DefaultLifecycleObserver observer, LifecycleOwner owner) {
		Validator.checkNotNullParameter(owner, "owner");
    }

    public static void onStart(DefaultLifecycleObserver observer, LifecycleOwner owner) {
		Validator.checkNotNullParameter(owner, "owner");
    }

    public static void onResume(DefaultLifecycleObserver observer, LifecycleOwner owner) {
		Validator.checkNotNullParameter(owner, "owner");
    }

    public static void onPause(DefaultLifecycleObserver observer, LifecycleOwner owner) {
		Validator.checkNotNullParameter(owner, "owner");
    }

    public static void onStop(DefaultLifecycleObserver observer, LifecycleOwner owner) {
		Validator.checkNotNullParameter(owner, "owner");
    }

    public static void onDestroy(DefaultLifecycleObserver observer, LifecycleOwner owner) {
		Validator.checkNotNullParameter(owner, "owner");
    }
}
