/*
 * Handles clicks in the notification-pack screen, with the action chosen at construction deciding
 * the mode. Action 0 treats the clicked view's integer tag as an index into the activity's
 * packList and adds that package as a new icon mapping. It also records the package in the shared
 * ProcessMonitor known and excluded lists, saves the mappings and appends a row to availableTable.
 * Any other action removes the clicked row and its first matching mapping. Both paths rely on each
 * view's tag being a position into packList.
 */
package app.core;

import android.view.View;
import android.widget.TableRow;

import java.util.ArrayList;

import lib3c.notifications.activities.lib3c_notification_packs;

public final class NotificationPackClickListener implements View.OnClickListener {
    public final lib3c_notification_packs packsActivity;
    public final int action;

    public NotificationPackClickListener(lib3c_notification_packs packsActivity2, int action2) {
        this.action = action2;
        this.packsActivity = packsActivity2;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                int position = (Integer) view.getTag();
                // The clicked row's background is reset whatever happens next, even when the tag
                // is out of range and nothing is added.
                view.setBackgroundColor(0);
                if (packsActivity.packList.size() > position) {
                    String packname = packsActivity.packList.get(position).packageName;
                    // A package is added only if it is not mapped yet and either no mapping exists
                    // or the multi-notification in-app is unlocked. With one mapping already
                    // present, a second pack needs isUnlocked to return true, and that call may
                    // itself open a purchase dialog.
                    if (!lib3c_notification_packs.containsPackage(packsActivity, packsActivity.iconMappings, packname) && (packsActivity.iconMappings.size() < 1 || SortPermissionHelper.isUnlocked(packsActivity, LicenseCheck.createInAppsHelper().getMultiNotifs()))) {
                        IconMapping mapping = new IconMapping();
                        mapping.packageName = packname;
                        packsActivity.iconMappings.add(mapping);

                        ProcessMonitor pm = new ProcessMonitor(packsActivity.getApplicationContext());
                        String pkg = mapping.packageName;

                        // Each shared list is saved on a background ListSaver only when this
                        // package was actually new to it, so repeated clicks do not rewrite
                        // unchanged lists.
                        if (!ProcessMonitor.knownProcesses.contains(pkg)) {
                            ProcessMonitor.knownProcesses.add(pkg);
                            new ListSaver(ProcessMonitor.knownProcesses, 1).start();
                        }

                        if (!ProcessMonitor.excludedPackages.contains(pkg)) {
                            ProcessMonitor.excludedPackages.add(pkg);
                            new ListSaver(ProcessMonitor.excludedPackages, 0).start();
                        }
                        if (pm.lastException != null) {
                            pm.lastException = null;
                        }

                        DrawableUtils.saveIconMappings(packsActivity, packsActivity.iconMappings);
                        if (UiHelper.isBatteryOptimized(packsActivity)) {
                            ViewHelpers.requestDozeWhitelisting(packsActivity);
                        }
                        // The new row uses the same position as the tag, so the removal branch can
                        // later read its tag back into packList.
                        TableRow row = lib3c_notification_packs.createPackRow(packsActivity, packsActivity.getPackageManager(), position, true);
                        UiHelper.scaleViewGroup(packsActivity, row);
                        packsActivity.availableTable.addView(row);
                    }
                    return;
                }
                return;
            default:
                // The view is removed before the mapping lookup, so the row disappears even when
                // no mapping with that package name is found.
                packsActivity.availableTable.removeView(view);
                String packname = packsActivity.packList.get((Integer) view.getTag()).packageName;
                ArrayList<IconMapping> iconMappingList = packsActivity.iconMappings;
                int size = iconMappingList.size();
                for (int i = 0; i < size; i++) {
                    if (iconMappingList.get(i).packageName.equals(packname)) {
                        // Returning right after the removal keeps the loop from reading past the
                        // shortened list, and only the first mapping with that name is dropped.
                        iconMappingList.remove(i);
                        DrawableUtils.saveIconMappings(packsActivity, packsActivity.iconMappings);
                        return;
                    }
                }
                return;
        }
    }
}
