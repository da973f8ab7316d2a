/*
 * Wraps a single target object whose type depends on kind. The constructors either create a
 * matching container (a one-count latch for kind 11, a HashSet for 17, an ArrayList for 20) or
 * store an object passed in. loadPackages uses the ArrayList form as a cache of directories found
 * in the backup locations, filled once. It then lists the backup folders inside the named
 * directory. sendPmwNotifications is a static helper that broadcasts to each listed package.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

public final class TypedHolder {
    public final int kind;
    public Object target;

    /**
     * With a CountDownLatch of count 1, a single countDown releases every thread waiting on it.
     */
    public TypedHolder() {
        this.kind = 11;
        this.target = new CountDownLatch(1);
    }

    public TypedHolder(int i) {
        this.kind = i;
        switch (i) {
            case 17:
                this.target = new HashSet();
                return;
            case 20:
                this.target = new ArrayList();
                return;
            // Kind 22 leaves target at its field default, null.
            case 22:
                return;
            default:
                this.target = null;
                return;
        }
    }

    public TypedHolder(Object obj) {
        this.kind = 1;
    }

    public TypedHolder(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Returns, sorted with MultiComparator(1), the subdirectories of str inside each distinct
     * backup root whose names contain an underscore and are not extra_data. target must hold an
     * ArrayList (kind 20, or an ArrayList passed in), otherwise the casts throw
     * ClassCastException.
     */
    public final FileHandle[] loadPackages(String str) {
        ArrayList arrayList = new ArrayList();
        String backupLocation = AppHelper.getBackupLocation();
        String secondaryBackupLocation = AppHelper.getSecondaryBackupLocation();
        // The secondary location is scanned only if it is non-null, differs from the primary as
        // text, and isSameAs reports a different source; this keeps the same folders from being
        // listed twice.
        String[] strArr = (secondaryBackupLocation == null || secondaryBackupLocation.equals(backupLocation) || AppHelper.openFileSource(backupLocation).isSameAs(AppHelper.openFileSource(secondaryBackupLocation))) ? new String[]{backupLocation} : new String[]{backupLocation, secondaryBackupLocation};
        // The cache is filled under the holder's lock, and only while it is empty, so concurrent
        // callers don't add duplicates and later calls reuse the first scan.
        synchronized (this) {
            try {
                if (((ArrayList) this.target).size() == 0) {
                    for (String str2 : strArr) {
                        FileHandle[] listFiles = AppHelper.openFileSource(str2).listFiles();
                        if (listFiles != null) {
                            for (FileHandle fileHandle : listFiles) {
                                // Each listed handle is cast to FileEntry, and only directories go
                                // into the cache.
                                FileEntry entry = (FileEntry) fileHandle;
                                if (entry.isDirectory()) {
                                    ((ArrayList) this.target).add(entry);
                                }
                            }
                        }
                    }
                }
            } catch (Throwable th) {
                throw th;
            }
        }
        for (String str3 : strArr) {
            FileHandle candidate = FileFactory.resolve(str3, str);
            // contains relies on equals, so the resolved handle must compare equal to the cached
            // entry for the same path.
            if (((ArrayList) this.target).contains(candidate)) {
                FileHandle[] listFiles2 = candidate.listFiles();
                if (listFiles2 != null) {
                    for (FileHandle fileHandle3 : listFiles2) {
                        String name = fileHandle3.getName();
                        // 95 is the char code for '_'; e.g. a directory named "app_1" is kept,
                        // while "app" and "extra_data" are skipped.
                        if (((FileNode) fileHandle3).isDirectory() && name.indexOf(95) != -1 && !name.equals("extra_data")) {
                            arrayList.add(fileHandle3);
                        }
                    }
                }
            }
        }
        Collections.sort(arrayList, new MultiComparator(1));
        return (FileHandle[]) arrayList.toArray(new FileHandle[0]);
    }

    /**
     * Sends one explicit broadcast per IconMapping, addressed to the class packageName +
     * ".pmw_notification" inside that package; an empty list sends nothing.
     */
    public static void sendPmwNotifications(Context context, ArrayList arrayList) {
        if (arrayList.size() == 0) {
            return;
        }
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            IconMapping iconMapping = (IconMapping) arrayList.get(i);
            Intent intent = new Intent();
            intent.setClassName(iconMapping.packageName, iconMapping.packageName + ".pmw_notification");
            context.sendBroadcast(intent);
        }
    }
}
