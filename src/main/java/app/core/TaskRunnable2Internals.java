package app.core;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.ads.internal.client.zzeu;
import com.google.android.gms.ads.internal.client.zzew;
import com.google.android.gms.ads.internal.util.zzb;
import com.google.android.gms.internal.ads.zzcaa;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

final class TaskRunnable2Internals implements Runnable{
	public final int taskId;
	public final Object target;

    public TaskRunnable2Internals(Object target, int taskId) {
        this.taskId = taskId;
        this.target = target;
    }

    /**
     * The lock keeps a pending operation from being swapped or cleared while it is cancelled.
     */
    private final void cancelPending() {
        synchronized (((ResultHolder) target).lock) {
            Object pending = ((ResultHolder) target).pending;
            if (pending != null) ((Cancelable) pending).cancel();
        }
    }

	@Override
	public final void run(){
		// taskId selects both the action and the type that target is cast to; a mismatched pair
		// throws ClassCastException.
		switch(taskId){
			case 0: {
				BillingTask billingtask = (BillingTask)target;
				// Clears the billing state before reporting the error response, so listeners never
				// see a stale purchase.
				billingtask.state.status = 0;
				billingtask.state.purchase = null;
				EventLogger eventlogger = billingtask.state.logger;
				ResponseInfo billingresult = BillingResults.errorResponse;
				eventlogger.log(DrawableUtils.createEvent(24, 6, billingresult));
				billingtask.finish(billingresult);
				return;
			}
			case 1: {
				zzeu client = ((AdClientHolder)target).client;
				// The listener is read twice; each call tolerates a missing listener by skipping
				// notification.
				if (zzeu.zzb(client) != null) {
					try {
						zzeu.zzb(client).zze(1);
					} catch (RemoteException e) {
						zzcaa.zzk("Could not notify onAdFailedToLoad event.", e);
					}
				}
				return;
			}
			case 2: {
				zzew adModel = (zzew)target;
				if (zzew.zzb(adModel) != null) {
					try {
						zzew.zzb(adModel).zze(1);
					} catch (RemoteException e) {
						zzcaa.zzk("Could not notify onAdFailedToLoad event.", e);
					}
				}
				return;
			}
			case 3: {
				final zzb zzb_ = (zzb)target;
				zzb.zzc(zzb_, Thread.currentThread());
				zzb_.zza();
				return;
			}
			case 4:
				cancelPending();
				return;
			case 5: {
				ProductsTask productstask = (ProductsTask)target;
				ProductLoader productloader = (ProductLoader)productstask.loader.get();
				PackStorage packstorage = productstask.storage;
				HashMap hashmap = new HashMap<>();
				PackLogger logger = PackStorage.logger;
				HashMap packs = new HashMap<>();
				try {
					// An IOException stops the scan, but packs already found are still measured
					// and loaded.
					for (File file : (ArrayList<File>) packstorage.listPackFiles()) {
						String packPath = packstorage.resolvePackPath(file.getName());
						PackLocation location;
						if (packPath != null) {
							File assetsDir = new File(packPath, "assets");
							if (assetsDir.isDirectory()) {
								String canonicalPath = assetsDir.getCanonicalPath();
								location = new PackLocation(packPath, canonicalPath);
							} else {
								logger.log("Failed to find assets directory: %s", assetsDir);
								location = null;
							}
						} else {
							location = null;
						}
						if (location != null) {
							packs.put(file.getName(), location);
						}
					}
				} catch (IOException e) {
					logger.log("Could not process directory while scanning installed packs: %s", e);
				}
				for (String s : (Set<String>) packs.keySet()) {
					// The size of the pack folder is then used as the name of a subfolder whose
					// size is recorded.
					int i = (int)PackStorage.directorySize(new File(packstorage.getRootDir(), s));
					hashmap.put(s, PackStorage.directorySize(new File(new File(packstorage.getRootDir(), s), String.valueOf(i))));
				}
				PendingTask pendingtask = productloader.loadPacks(hashmap);
				ExecutorHolder dispatcher = productstask.dispatcher;
				pendingtask.onSuccess((Executor) dispatcher.get(), new TypedHolder(packstorage, 13));
				pendingtask.onFailure((Executor) dispatcher.get(), new ClientOptions(28));
				return;
			}
			case 6: {
				Context context = (Context)target;
				AtomicReference atomicreference = SplitCompat.instance;
				try {
					ReceiverRegistration registration = ReceiverUtils.getReceiver(context);
					// Changes to the registration are synchronized on that object so they stay
					// consistent with any other thread that locks it.
					synchronized (registration) {
						registration.enabled = true;
						registration.refreshRegistration();
					}
				} catch (SecurityException e) {
					Log.e("SplitCompat", "Failed to set broadcast receiver to always on.");
				}
				return;
			}
			case 7:
				try {
					((SplitCompat)target).storage.cleanup();
				} catch (Exception exception) {
					Log.e("SplitCompat", "Failed to cleanup splitcompat storage", exception);
				}
				return;
			// Every id above 7 is treated as a dialog relayout request.
			default: {
				final AppDialog appDialog = (AppDialog)target;
				if (AppDialog.getDialogView(appDialog) != null) {
					AppDialog.getDialogView(appDialog).requestApplyInsets();
					AppDialog.getDialogView(appDialog).requestLayout();
				}
				return;
			}
		}
    }
}
