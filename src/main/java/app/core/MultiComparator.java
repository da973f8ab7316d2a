/*
 * Orders items in one of five ways picked by mode at construction, each mode expecting its own
 * element type: Doubles ascending (0), file handles by descending numeric name prefix (1), '|'
 * separated records by a name field (2), PackInfo by label (3), and file handles by name in
 * reverse (any other mode). Modes 1 and the default both fall back on DateFormats.stringComparator
 * with the arguments swapped, which reverses its order.
 */
package app.core;

import android.util.Log;

import java.util.Comparator;

public final class MultiComparator implements Comparator {
    public final int mode;

    public MultiComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object arg1, Object arg2) {
        switch (this.mode) {
            case 0:
                return ((Double) arg1).compareTo((Double) arg2);
            case 1:
                final FileHandle a = (FileHandle) arg1;
                final FileHandle b = (FileHandle) arg2;
                // Names are split at the first '_'; both must have one for the numeric path.
                final int indexA = a.getName().indexOf('_');
                final int indexB = b.getName().indexOf('_');
                if (indexA != -1 && indexB != -1) {
                    try {
                        final int indexNumberA = Integer.parseInt(a.getName().substring(0, indexA));
                        final int indexNumberB = Integer.parseInt(b.getName().substring(0, indexB));
                        // Higher prefix first: '12_x' against '3_y' gives 3 - 12 = -9, so '12_x'
                        // sorts ahead.
                        return indexNumberB - indexNumberA;
                    } catch (Exception e) {
                        // A prefix that is not an integer logs a warning and falls through to the
                        // name comparison below.
                        Log.w("3c.apps", "Failed to compare backups " + a.getName() + " vs " + b.getName());
                    }
                }
                // Swapped arguments reverse stringComparator's order.
                return DateFormats.stringComparator.compare(b.getName(), a.getName());
            case 2:
                final String appA = (String) arg1;
                final String appB = (String) arg2;

                // Null records sort before any non-null one.
                if (appA == null && appB == null) {
                    return 0;
                } else if (appA == null) {
                    return -1;
                } else if (appB == null) {
                    return 1;
                } else {
                    String[] apkA = AppHelper.splitString(appA, '|');
                    String[] apkB = AppHelper.splitString(appB, '|');

                    // The third field holds the name; each record needs at least three fields.
                    String nameA = apkA[2];
                    String nameB = apkB[2];

                    boolean legacyA = nameA.startsWith("Legacy - ");
                    boolean legacyB = nameB.startsWith("Legacy - ");

                    // Legacy names sort after non-legacy ones; the final else gives -1 for the
                    // opposite case.
                    if (legacyA && !legacyB) {
                        return 1;
                    } else if (legacyA || !legacyB) {
                        boolean multiA = nameA.startsWith("Multi-");
                        boolean multiB = nameB.startsWith("Multi-");

                        // Among those, Multi- names come first.
                        if (multiA && !multiB) {
                            return -1;
                        } else if (!multiA && multiB) {
                            return 1;
                        } else {
                            // sort by displayed name
                            nameA = nameA.replace("Legacy - ", "");
                            nameA = nameA.replace("Multi-", "");
                            nameB = nameB.replace("Legacy - ", "");
                            nameB = nameB.replace("Multi-", "");

                            return nameA.compareTo(nameB);
                        }
                    } else {
                        return -1;
                    }
                }
            case 3:
                // Both labels must be non-null.
                return ((PackInfo) arg1).label.compareTo(((PackInfo) arg2).label);
            default:
                final FileHandle ba = (FileHandle) arg1;
                final FileHandle bb = (FileHandle) arg2;
                return DateFormats.stringComparator.compare(bb.getName(), ba.getName());
        }
    }
}
