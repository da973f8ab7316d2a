/*
 * Keeps two activity lists on one shared instance and recreates the listed activities that are not
 * finishing. registerActivity puts an activity into the unfinished list and takes it out of the
 * running list. Both static methods do nothing until instance has been set.
 */
package lib3c.ui.activities;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

public class lib3c_activity_control {

	public static lib3c_activity_control instance = null;

	public final ArrayList<Activity> runningActivities = new ArrayList<>();
	public final ArrayList<Activity> unfinishedActivities = new ArrayList<>();

	/**
	 * Walks the unfinished list first, then the running list. Null entries and activities already
	 * finishing are skipped.
	 */
	public static void recreateActivities() {
		if (instance == null) return;

		Log.w("3c.ui","Recreating " + instance.unfinishedActivities.size() + " unfinished activities and " + instance.runningActivities.size() + " running activity(ies)");
		for (int i=0, l=instance.unfinishedActivities.size(); i<l; ++i) {
			Activity activity = instance.unfinishedActivities.get(i);
			if ((activity != null) && !activity.isFinishing())
				activity.recreate();
		}
		for (int i=0,l=instance.runningActivities.size(); i<l; ++i) {
			Activity activity = instance.runningActivities.get(i);
			if (activity != null && !activity.isFinishing())
				activity.recreate();
		}
	}

	public static void registerActivity(Activity activity) {
		if (instance == null) return;

		// The contains check keeps an activity from being listed twice, so a repeated register
		// does not make it recreate twice in one pass.
		if (!instance.unfinishedActivities.contains(activity)) {
			instance.unfinishedActivities.add(activity);
		}
		instance.runningActivities.remove(activity);
	}

}
