package app.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import lib3c.lib3c_root;

/**
 * Lists the uids of the installed packages, one entry per package.
 */
public final class UidListLoader {
    public final ArrayList<UidEntry> load() {
        ArrayList<UidEntry> list = new ArrayList<>();
        PackageManager pm = lib3c_root.getAppContext().getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            UidEntry entry = new UidEntry();
            entry.uid = info.uid;
            list.add(entry);
        }
        return list;
    }
}
