package app.core;

import android.content.Context;

import com.google.android.play.core.splitcompat.SplitCompat;

/**
 * Makes the code and resources of installed feature splits available to an application or
 * activity context (Play Core SplitCompat).
 */
public abstract class SplitCompatInstaller {
	public static void installSplits(Context context) {
		SplitCompat.install(context);
	}
}
