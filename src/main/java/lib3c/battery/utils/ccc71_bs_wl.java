/*
 * Holds one wake lock's statistics: owner uid, name, durations, wake type, flags, power and share
 * figures, plus a list of per-entry details. The owner's display label is resolved from the uid
 * only when first asked for, then cached in a transient field, so Java serialization drops it
 * while parcels carry it. writeToParcel and the parcel constructor must keep the exact same field
 * order, including the three owner slots and the detail count that comes before the detail
 * records. Instances sort with the longest duration first.
 */
package lib3c.battery.utils;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.UidInfo;
import app.core.ParcelCreator;
import app.core.DrawableUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import lib3c.battery.lib3c_stats_service;

/**
 * Class to hold information about current wake lock
 */
@SuppressWarnings("serial")
public class ccc71_bs_wl implements Comparable, Parcelable, Serializable {
    /**
     * Cached owner label; being transient, a Java-deserialized copy starts with null and
     * getOwnerName rebuilds it on demand.
     */
    public transient UidInfo owner;
    public double powerMah;
    public double percent;
    public int uid;
    public String name;
    public long duration;
    public long sleepTime;
    public long startTime;
    public int wakeType;
    public int flags;

    /**
     * Only the parameterized and parcel constructors create this list; the empty constructor
     * leaves it null, and writeToParcel reads its size, so it must be set before parceling.
     */
    public ArrayList<ccc71_bs_wl_details> details;

    /**
     * Create empty Wake Lock
     */
    public ccc71_bs_wl() {
        // empty
    }

    /**
     * Create Wake Lock from details
     *
     * @param inUid      UID that initiated the wake lock
     * @param inName     Name of the wake lock
     * @param inDuration Total duration
     */
    public ccc71_bs_wl(int inUid, String inName, long inDuration, long inCount, int inType, int inFlags) {
        details = new ArrayList<>();
        uid = inUid;
        name = inName;
        duration = inDuration;
        // The count argument is stored as startTime.
        startTime = inCount;
        wakeType = inType;
        flags = inFlags;
    }

    /**
     * Get wake lock owner name
     * @return the wake lock owner name, or null
     */
    public final String getOwnerName(lib3c_stats_service context) {
        // The owner is built once and then reused by every later call.
        if (owner == null) {
            // -100 marks a wake lock without owner uid
            if (uid == -100)
                return null;
            // The returned array holds the label at index 0 and the package at index 1.
            String[] name = DrawableUtils.getUidLabel(context, uid);
            UidInfo info = new UidInfo();
            info.uid = uid;
            info.uidName = name[0];
            info.uidNamePackage = name[1];
            owner = info;
        }
        // With a package the result is "package.label", so package "com.x" and label "Mail" give
        // "com.x.Mail"; an empty package returns the label alone.
        if (!owner.uidNamePackage.equals(""))
            return owner.uidNamePackage + "." + owner.uidName;
        else
            return owner.uidName;
    }

    /**
     * Compare 2 wake locks according to their duration
     *
     * @param wl2 the wake lock to compare it to
     * @return positive if the other wake lock lasted longer, negative if it lasted shorter
     */
    @Override
    public final int compareTo(Object wl2) {
        // Reversed order: a wake lock of 5000 compared with one of 8000 returns 1, so a sort puts
        // longer durations first.
        long cmp = ((ccc71_bs_wl) wl2).duration;
        return cmp > duration ? 1 : (cmp < duration ? -1 : 0);
    }

    @Override
    public final String toString() {
        return "Wakelock [m_uid=" + String.valueOf(owner) + ", m_name=" + name + ", m_duration=" + duration + "]";
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int parcelFlags) {
        parcel.writeString(this.name);
        parcel.writeLong(this.duration);
        parcel.writeLong(this.sleepTime);
        parcel.writeLong(this.startTime);
        parcel.writeInt(this.wakeType);
        parcel.writeInt(this.flags);
        parcel.writeInt(this.uid);
        parcel.writeDouble(this.powerMah);
        parcel.writeDouble(this.percent);
        // Without an owner, a zero uid and two empty strings keep the slot layout fixed so the
        // reader stays in step.
        if(this.owner != null) {
            parcel.writeInt(this.owner.uid);
            parcel.writeString(this.owner.uidName);
            parcel.writeString(this.owner.uidNamePackage);
        }
        else {
            parcel.writeInt(0);
            parcel.writeString("");
            parcel.writeString("");
        }
        // The count goes first so the reader knows how many detail records follow.
        parcel.writeInt(this.details.size());
        Iterator<ccc71_bs_wl_details> iterator = this.details.iterator();
        while(iterator.hasNext()) {
            iterator.next().writeToParcel(parcel, parcelFlags);
        }
    }

    public static final Parcelable.Creator<ccc71_bs_wl> CREATOR = new ParcelCreator(10);

    public ccc71_bs_wl(Parcel parcel) {
        super();
        this.details = new ArrayList<>();
        this.uid = -100;
        this.name = parcel.readString();
        this.duration = parcel.readLong();
        this.sleepTime = parcel.readLong();
        this.startTime = parcel.readLong();
        this.wakeType = parcel.readInt();
        this.flags = parcel.readInt();
        this.uid = parcel.readInt();
        this.powerMah = parcel.readDouble();
        this.percent = parcel.readDouble();
        int ownerUid = parcel.readInt();
        String ownerName = parcel.readString();
        String ownerPackage = parcel.readString();
        // A zero uid marks the placeholder written for a missing owner, so owner stays null and
        // getOwnerName resolves it later.
        if(ownerUid != 0 && ownerName != null && ownerPackage != null) {
            this.owner = new UidInfo();
            this.owner.uid = ownerUid;
            this.owner.uidName = ownerName;
            this.owner.uidNamePackage = ownerPackage;
        }

        // Reads exactly as many detail records as were written, each record consuming its own
        // fields in order.
        int count = parcel.readInt();
        int index;
        for(index = 0; index < count; ++index) {
            this.details.add(new ccc71_bs_wl_details(parcel));
        }
    }
}
