/*
 * Initializes a host activity in the background. The first-run flag is captured when the task is
 * created, before onPostExecute sets UiHelper.initialized, so only tasks created before that run
 * the background init and the versioning check. That check is computed in the background and acted
 * on after.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import lib3c.ui.settings.activities.lib3c_versioning;

public final class HostInitTask extends BackgroundTask4<Void, Void, Void>{
	public final boolean firstRun = !UiHelper.initialized;
	public boolean showVersioning = false;
	public final HostActivity activity;

	public HostInitTask(final HostActivity activity){
		this.activity = activity;
	}

	@Override
	public final Void doInBackground(Void[] avoid){
		if (firstRun){
			showVersioning = lib3c_versioning.shouldShowVersioning(activity.getApplicationContext());
			UiHelper.createActivityProvider().initBackground(activity);
			if (activity instanceof Activity);
		}
		return null;
	}

	@Override
	public final void onPostExecute(Void result){
		final HostActivity host = activity;
		if (!host.isFinishing()){
			host.finishInit();
			if (firstRun){
				if (showVersioning)
					lib3c_versioning.showVersioning(activity.getApplicationContext(), false);
				else
					lib3c_versioning.setInstalledVersion(activity.getApplicationContext());
			}
		}
		// These steps run on every execution, even when the host is finishing or it is not the
		// first run.
		Context context = activity.getApplicationContext();
		LicenseCheck.ensureLoaded((Activity) activity, new ProLicenseCallback(2, activity, context));
		UiHelper.createActivityProvider().postInit(activity);
		UiHelper.initialized = true;
	}
}
