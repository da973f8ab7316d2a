/*
 * Mutable per-application record for list display, holding package info, icon, texts and checked
 * and enabled flags, ordered by sortName.
 */
package app.core;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class BaseAppInfo implements Comparable {
    public ApplicationInfo appInfo;
    public boolean checked;
    public boolean enabled;
    public Drawable icon;
    public String summary;
    public String title;
    public String sortName;
    public String label;
    public String packageName;

    public BaseAppInfo() {
        new ArrayList<>();
        new ArrayList<>();
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        int i;
        BaseAppInfo baseAppInfo = (BaseAppInfo) obj;
        // Comparison ignores case. A null sortName sorts before any non-null one, and two nulls
        // compare equal, so lists can be sorted even when some entries lack a sort name.
        if (this.sortName == null && baseAppInfo.sortName == null) {
            i = 0;
        } else if (this.sortName == null) {
            i = -1;
        } else if (baseAppInfo.sortName == null) {
            i = 1;
        } else {
            i = this.sortName.compareToIgnoreCase(baseAppInfo.sortName);
        }
        return i;
    }
}
