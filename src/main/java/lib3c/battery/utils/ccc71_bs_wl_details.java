/*
 * Immutable breakdown entry for a wake lock, holding a screen-on flag, name, duration, count and
 * percentage. It is written inline inside its parent's parcel and can also be Java-serialized.
 * writeToParcel and the parcel constructor share one field order: screen-on byte, name, duration,
 * count, percent.
 */
package lib3c.battery.utils;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.ParcelCreator;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ccc71_bs_wl_details implements Parcelable, Serializable {
    public final double percent;
    public final boolean screenOn;
    public final String name;
    public final long duration;
    public final int count;

    public ccc71_bs_wl_details(boolean inScreenOn, String inName, long inDuration, int inCount, double inPercent) {
        screenOn = inScreenOn;
        name = inName;
        duration = inDuration;
        count = inCount;
        percent = inPercent;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Parcel has no boolean writer here, so the flag travels as one byte: 1 for on, 0 for off.
        byte screenOnByte;
        if(this.screenOn) {
            screenOnByte = 1;
        }
        else {
            screenOnByte = 0;
        }

        parcel.writeByte(screenOnByte);
        parcel.writeString(this.name);
        parcel.writeLong(this.duration);
        parcel.writeInt(this.count);
        parcel.writeDouble(this.percent);
    }

    public static final Creator<ccc71_bs_wl_details> CREATOR = new ParcelCreator(11);

    public ccc71_bs_wl_details(Parcel parcel) {
        super();
        // Any non-zero byte reads back as on.
        boolean on = parcel.readByte() != 0 ? true : false;
        this.screenOn = on;
        this.name = parcel.readString();
        this.duration = parcel.readLong();
        this.count = parcel.readInt();
        this.percent = parcel.readDouble();
    }
}
