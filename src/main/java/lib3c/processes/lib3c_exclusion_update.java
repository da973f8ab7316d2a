/*
 * Short-lived service that, whenever it is started, reloads the process monitor's known-process
 * and excluded-package lists into their static fields and then stops itself, asking not to be
 * restarted.
 */
package lib3c.processes;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.core.AppHelper;
import app.core.ProcessMonitor;

public class lib3c_exclusion_update extends Service
{
    @Override
    public final IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId)
    {
        AppHelper.initPreferences(this);
        ProcessMonitor.knownProcesses = ProcessMonitor.loadKnownList();
        ProcessMonitor.excludedPackages = ProcessMonitor.loadExcludedList();
        stopSelf();
        return START_NOT_STICKY;
    }
}
