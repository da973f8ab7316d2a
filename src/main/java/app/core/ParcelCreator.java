package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import lib3c.battery.lib3c_apps_stats;
import lib3c.battery.utils.ccc71_bs_wl;
import lib3c.battery.utils.ccc71_bs_wl_details;
import lib3c.services.data.lib3c_graphic_history;
import lib3c.ui.widgets.data.lib3c_check_box_state;

/**
 * Shared Parcelable.Creator; kind picks the class: 9 lib3c_apps_stats, 10 ccc71_bs_wl,
 * 11 ccc71_bs_wl_details, 12 lib3c_graphic_history, 13 lib3c_check_box_state.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        switch (kind) {
            case 9:
                return readAppsStats(in);
            case 10:
                return new ccc71_bs_wl(in);
            case 11:
                return new ccc71_bs_wl_details(in);
            case 12: {
                // The pairs carry no count: they run to the end of the parcel
                lib3c_graphic_history history = new lib3c_graphic_history();
                history.history = new ArrayList();
                while (in.dataAvail() >= 8) {
                    history.history.add(new int[]{in.readInt(), in.readInt()});
                }
                return history;
            }
            default:
                return new lib3c_check_box_state(in);
        }
    }

    /**
     * Reads the fields in the order lib3c_apps_stats.writeToParcel writes them.
     */
    public static lib3c_apps_stats readAppsStats(Parcel in) {
        lib3c_apps_stats stats = new lib3c_apps_stats();
        stats.batteryStats = new ccc71_bs_wl(in);
        stats.powerTotal = in.readDouble();
        stats.powerWifi = in.readDouble();
        stats.powerMobile = in.readDouble();
        stats.powerIdle = in.readDouble();
        stats.powerCpu = in.readDouble();
        stats.powerScreen = in.readDouble();
        stats.wakeTime = in.readLong();
        stats.wifiTime = in.readLong();
        stats.mobileTime = in.readLong();
        stats.screenTime = in.readLong();
        stats.cpuTime = in.readLong();
        stats.idleTime = in.readLong();
        stats.sampleCount = in.readInt();
        int states = in.readInt();
        stats.stateDurations = new long[states];
        stats.statePowers = new double[states];
        for (int i = 0; i < states; i++) {
            stats.stateDurations[i] = in.readLong();
            stats.statePowers[i] = in.readDouble();
        }
        int count = in.readInt();
        stats.entries = new ArrayList();
        for (int i = 0; i < count; i++) {
            StatsEntry entry = new StatsEntry();
            entry.label = in.readString();
            int uid = in.readInt();
            entry.settings = new ccc71_bs_wl(in);
            entry.settings.uid = uid;
            stats.entries.add(entry);
        }
        stats.rxBytes = in.readLong();
        stats.txBytes = in.readLong();
        stats.rxPackets = in.readLong();
        stats.txPackets = in.readLong();
        return stats;
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 9:
                return new lib3c_apps_stats[size];
            case 10:
                return new ccc71_bs_wl[size];
            case 11:
                return new ccc71_bs_wl_details[size];
            case 12:
                return new lib3c_graphic_history[size];
            default:
                return new lib3c_check_box_state[size];
        }
    }
}
