/*
 * Serializable holder of a label, a last index and a settings object. The settings object starts
 * with an empty details list and uid -100.
 */
package app.core;

import java.io.Serializable;
import java.util.ArrayList;

import lib3c.battery.utils.ccc71_bs_wl;

public final class StatsEntry implements Serializable {
    public String label;
    public int lastIndex;
    public ccc71_bs_wl settings;

    public StatsEntry() {
        ccc71_bs_wl settings = new ccc71_bs_wl();
        settings.details =  new ArrayList<>();
        settings.uid = -100;
        this.settings = settings;
    }
}
