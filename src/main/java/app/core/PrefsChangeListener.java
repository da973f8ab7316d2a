/*
 * Listens for shared-preference changes and checks each entry of the store's list in turn. For
 * every entry whose map lists the changed key under this listener's file name, it calls zzI(false)
 * on the object reached through zzt.zzo().zzh().
 */
package app.core;

import android.content.SharedPreferences;

import com.google.android.gms.ads.internal.util.zzcb;
import com.google.android.gms.ads.internal.util.zzcd;
import com.google.android.gms.ads.internal.zzt;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final zzcd store;
    public final String fileName;

    public PrefsChangeListener(zzcd store, String fileName) {
        this.store = store;
        this.fileName = fileName;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        // Locks the store for the whole walk, so the list is read under the store's own monitor.
        synchronized (this.store) {
            Iterator it = ((List) zzcd.zza(this.store)).iterator();
            while (it.hasNext()) {
                zzcb entry = (zzcb) it.next();
                // An entry without this file name is skipped before its set is read.
                if (entry.zza.containsKey(this.fileName) && ((Set) entry.zza.get(this.fileName)).contains(str)) {
                    zzt.zzo().zzh().zzI(false);
                }
            }
        }
    }
}
