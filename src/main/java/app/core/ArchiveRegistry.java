/*
 * Keeps a process-wide cache of opened archives keyed by path, so opening the same path again
 * returns the same object with its reference count raised by one. open does its lookup, pruning of
 * null slots and insertion while holding the refCounts lock. It reads the archive's contents only
 * after releasing that lock. The archive class is chosen from the file extension.
 */
package app.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

public abstract class ArchiveRegistry {
    /**
     * Parallel to refCounts: index i in both lists refers to the same archive, so every add or
     * remove must touch both lists together.
     */
    public static final ArrayList<StorageVolume2> entries = new ArrayList<>();
    public static final ArrayList<Integer> refCounts = new ArrayList<>();

    public static StorageVolume2 open(String str) {
        StorageVolume2 archive;
        // A path ending in "//" loses one slash, so "a.zip//" is looked up as "a.zip/". A single
        // trailing slash is left as is.
        if (str.endsWith("//")) {
            str = str.substring(0, str.length() - 1);
        }
        ArrayList<StorageVolume2> list = entries;
        synchronized (refCounts) {
            int i = 0;
            int size = list.size();
            while (true) {
                if (i >= size) {
                    break;
                }
                StorageVolume2 existing = list.get(i);
                if (existing != null) {
                    // Reuse an already open archive and bump its reference count
                    if (existing.getPath().equals(str)) {
                        ArrayList counts = refCounts;
                        counts.set(i, Integer.valueOf(((Integer) counts.get(i)).intValue() + 1));
                        return existing;
                    }
                } else {
                    // Removing a null slot shifts later items down, so size and i are both
                    // lowered; the i++ below then revisits the same index instead of skipping the
                    // next entry.
                    refCounts.remove(i);
                    list.remove(i);
                    size--;
                    i--;
                }
                i++;
            }
            // Unknown extensions fall back to ZipArchive, the same as ".zip". For example,
            // "Backup.TAR.GZ" lowercases to a ".tar.gz" match and becomes a TarArchive, not a
            // GzipArchive.
            String lowerCase = str.toLowerCase(Locale.getDefault());
            if (lowerCase.endsWith(".zip")) {
                archive = new ZipArchive(str, false);
            } else if (lowerCase.endsWith(".gzip") || lowerCase.endsWith(".gz")) {
                archive = new GzipArchive(str);
            } else if (lowerCase.endsWith(".tar") || lowerCase.endsWith(".tar.a") || lowerCase.endsWith(".tar.gz") || lowerCase.endsWith(".win") || lowerCase.endsWith(".win000") || lowerCase.endsWith(".win001") || lowerCase.endsWith(".win002")) {
                archive = new TarArchive(str);
            } else {
                archive = new ZipArchive(str, false);
            }
            entries.add(archive);
            refCounts.add(1);
        }
        try {
            // A read failure is only logged. The archive stays registered with count 1 and is
            // still returned.
            archive.refresh();
        } catch (Throwable th) {
            Log.w("appkit.files", "Failed to read ZIP", th);
        }
        return archive;
    }
}
