/*
 * LinkedHashMap whose eviction check, which LinkedHashMap runs after each insertion, removes the
 * eldest entry once the map grows past the owner's limit.
 */
package app.core;

import android.util.Pair;

import com.google.android.gms.ads.nonagon.signalgeneration.zzc;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruPairCache extends LinkedHashMap {

    public final zzc owner;

    public LruPairCache(zzc zzc) {
        this.owner = zzc;
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry entry) {
        synchronized (this.owner) {
            // Under the owner's lock, an overflow first records the evicted key together with the
            // second value of its Pair in the owner's list, and then approves removal.
            if (size() > zzc.zza(this.owner)) {
                zzc.zzc(this.owner).add(new Pair((String) entry.getKey(), (String) ((Pair) entry.getValue()).second));
                if (size() > zzc.zza(this.owner)) {
                    return true;
                }
            }
            return false;
        }
    }
}
