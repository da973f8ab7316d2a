package lib3c.services.data;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.ParcelCreator;

import java.util.ArrayList;

public class lib3c_graphic_history implements Parcelable
{
    /**
     * The creator comes from a shared factory; 12 selects which parcelable it creates.
     */
    public static final Creator<lib3c_graphic_history> CREATOR = new ParcelCreator(12);
    public ArrayList history;

    @Override
    public final int describeContents()
    {
        return 0;
    }

    /**
     * Writes two ints per entry with no count first, so the reader must know when to stop. A null
     * history throws here.
     */
    @Override
    public final void writeToParcel(Parcel out, int flags)
    {
        for (int[] entry : (ArrayList<int[]>)history) {
            out.writeInt(entry[0]);
            out.writeInt(entry[1]);
        }
    }
}
