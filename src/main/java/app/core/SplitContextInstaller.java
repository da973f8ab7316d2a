/*
 * Makes split APK contents available to a context. An Application goes straight to
 * SplitCompat.ensureInstalled. Any other context triggers installation when no SplitCompat
 * instance exists yet, first for its application context and then for itself. When an instance
 * exists, each known split name is resolved to an .apk under the store's verified-splits
 * directory, and those assets are loaded into the context.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

public abstract class SplitContextInstaller{
	public static void installSplits(Context context){
		if ((context instanceof Application))
			SplitCompat.ensureInstalled(context, false);
		else{
			SplitCompat splitcompat = (SplitCompat)SplitCompat.instance.get();
			if (splitcompat == null){
				if (context.getApplicationContext() != null)
					SplitCompat.ensureInstalled(context.getApplicationContext(), false);
				SplitCompat.ensureInstalled(context, false);
			} else{
				TypedHolder holder = splitcompat.holder;
				HashSet hashset = splitcompat.getSplitFiles();
				synchronized (holder) {
					// Disk reads and writes are allowed only for this block; the earlier policy is
					// restored in finally, and if reading it failed there is nothing to restore.
					StrictMode.ThreadPolicy threadpolicy = null;
					try {
						threadpolicy = StrictMode.getThreadPolicy();
						StrictMode.allowThreadDiskReads();
						StrictMode.allowThreadDiskWrites();
					} catch (Exception e1){
						Log.i("SplitCompat", "Unable to set up strict mode.", e1);
					}
					try {
						HashSet hashset1 = new HashSet();
						Iterator iterator = hashset.iterator();
						do{
							if (!iterator.hasNext())
								break;
							String s = (String)iterator.next();
							SplitFileStore splitfilestore = (SplitFileStore)holder.target;
							java.io.File file = new File(splitfilestore.getRootDir(), "verified-splits");
							SplitFileStore.ensureDir(file);
							// A split named "feature" resolves to verified-splits/feature.apk
							// under the store root.
							hashset1.add(SplitFileStore.resolveFile(file, (new StringBuilder()).append(s).append(".apk").toString()));
						}
						while (true);
						holder.loadSplitAssets(context, hashset1);
					} catch (Exception exception){
						Log.e("SplitCompat", "Error installing additional splits", exception);
					} finally {
						if (threadpolicy != null)
							StrictMode.setThreadPolicy(threadpolicy);
					}
				}
			}
		}
	}
}
