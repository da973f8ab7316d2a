/*
 * Parses a '|'-separated record into a name plus start and stop KernelProfile schedules, and
 * writes it back in the same form through toString.
 */
package app.core;

import ccc71.nm.R;

import lib3c.lib3c_root;

public final class PackEntry {
    public long nextRunTime;
    public String name;
    public long lastRunTime;
    public KernelProfile startSchedule;
    public KernelProfile stopSchedule;

    public PackEntry(String pPack) {
        this.lastRunTime = -1;
        if (pPack != null) {
            String[] split = AppHelper.splitString(pPack, '|');
            // With three or fewer fields, the name and both schedules stay null.
            if (split.length > 2) {
                this.name = split[0];
                // A stored name of "null" becomes the localized boot-completed label. A null name
                // also prints as "null" in toString, so it reads back as that label.
                if (this.name.equals("null")) {
                    this.name = lib3c_root.getAppContext().getString(R.string.on_boot_completed);
                }
                this.startSchedule = new KernelProfile(split[1]);
                this.stopSchedule = new KernelProfile(split[2]);
            }
        } else {
            this.startSchedule = new KernelProfile(null);
            this.stopSchedule = new KernelProfile(null);
        }
    }

    @Override
    public final String toString() {
        return this.name + "|" + this.startSchedule.toString() + "|" + this.stopSchedule.toString();
    }
}
