/*
 * Battery and network usage summary that can be sent in a Parcel or serialised: power figures,
 * times, traffic counters, five per-state duration and power pairs, and a list of per-app
 * StatsEntry items. writeToParcel writes batteryStats first, then the scalars, the state pairs
 * behind a count of 5, the entries behind their size, and the traffic counters last. CREATOR is a
 * ParcelCreator built with 9, and any reader must consume the fields in this exact order.
 */
package lib3c.battery;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.ParcelCreator;
import app.core.StatsEntry;

import java.io.Serializable;
import java.util.ArrayList;

import lib3c.battery.utils.ccc71_bs_wl;

public class lib3c_apps_stats implements Parcelable, Serializable {
    public ccc71_bs_wl batteryStats;
    public double powerTotal;
    public double powerWifi;
    public double powerMobile;
    public double powerCpu;
    public double powerScreen;
    public double powerIdle;
    public long wakeTime;
    public long wifiTime;
    public long mobileTime;
    public long screenTime;
    public long cpuTime;
    public long idleTime;
    public long rxBytes;
    public long txBytes;
    public long rxPackets;
    public long txPackets;
    public int sampleCount;
    /**
     * Raw list; writeToParcel casts each element to StatsEntry, so an element of any other type
     * throws ClassCastException.
     */
    public ArrayList entries;

    public long[] stateDurations;
    public double[] statePowers;

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        batteryStats.writeToParcel(dest, flags);
        dest.writeDouble(powerTotal);
        dest.writeDouble(powerWifi);
        dest.writeDouble(powerMobile);
        // powerIdle is written before powerCpu and powerScreen, not in declaration order; the
        // reading side has to follow this sequence.
        dest.writeDouble(powerIdle);
        dest.writeDouble(powerCpu);
        dest.writeDouble(powerScreen);
        dest.writeLong(wakeTime);
        dest.writeLong(wifiTime);
        dest.writeLong(mobileTime);
        dest.writeLong(screenTime);
        dest.writeLong(cpuTime);
        dest.writeLong(idleTime);
        dest.writeInt(sampleCount);

        // The count 5 is written ahead of the pairs, and stateDurations and statePowers must each
        // hold at least five elements or the loop throws ArrayIndexOutOfBoundsException.
        dest.writeInt(5);
        for (int i = 0; i < 5; i++) {
            dest.writeLong(stateDurations[i]);
            dest.writeDouble(statePowers[i]);
        }

        dest.writeInt(entries.size());
        for (Object object : entries) {
            StatsEntry entry = (StatsEntry) object;
            dest.writeString(entry.label);
            // The uid is written on its own before the settings object appends its own parcel
            // data.
            dest.writeInt(entry.settings.uid);
            entry.settings.writeToParcel(dest, flags);
        }
        dest.writeLong(rxBytes);
        dest.writeLong(txBytes);
        dest.writeLong(rxPackets);
        dest.writeLong(txPackets);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<lib3c_apps_stats> CREATOR = new ParcelCreator(9);

}
