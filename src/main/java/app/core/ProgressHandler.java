/*
 * Handles client messages for a progress service, acting only on the first entry of the service's
 * shared activeProgress list. With no entry, it sends message 1 back to the sender and stops the
 * service if the list is still empty. Otherwise 0 binds the client's reply messenger, pushes
 * current progress and starts the service again. 1 cancels the task's future, and 2 unbinds.
 * context and serviceClass must be set before any message arrives.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import lib3c.ui.progress.lib3c_progress_service;

public final class ProgressHandler extends Handler {
    public Context context;
    public Class serviceClass;

    public ProgressHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message inMessage) {
        ProgressInfo progress = null;
        // Only the lookup holds the list's lock; the entry is used after the lock is released.
        synchronized (lib3c_progress_service.activeProgress) {
            if (lib3c_progress_service.activeProgress.size() != 0) {
                progress = (ProgressInfo) lib3c_progress_service.activeProgress.get(0);
            }
        }
        if (progress == null) {
            try {
                Message msg = Message.obtain(null, 1);
                // A RemoteException from the reply is only logged and does not stop the handler.
                inMessage.replyTo.send(msg);
            } catch (RemoteException e) {
                Log.w("3c.lib", "lib3c_progress_service - failed to  send cancel message to unbound client", e);
            }
            // The list is checked again without the lock, so a task added since the lookup keeps
            // the service running.
            if (lib3c_progress_service.activeProgress.size() == 0) {
                context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), serviceClass));
            }
            return;
        }
        switch (inMessage.what) {
            case 0:
                // client registers for progress updates
                progress.messenger = inMessage.replyTo;
                progress.bound = true;

                // get current progress update
                lib3c_progress_service.sendProgress(progress);

                AppHelper.startServiceSafe(context, new Intent(context.getApplicationContext(), serviceClass));
                break;
            case 1:
                // client cancels the running task
                progress.messenger = null;
                // cancel(false) does not interrupt a task that is already running; it only marks
                // the future cancelled.
                progress.future.cancel(false);
                break;
            case 2:
                // client unregisters
                progress.messenger = null;
                progress.bound = false;
                AppHelper.startServiceSafe(context, new Intent(context.getApplicationContext(), serviceClass));
                break;
            default:
                Log.e("3c.lib", "lib3c_progress_service - unknown message id "+progress.hashCode()+" "+progress.description);
                break;
        }
    }
}
