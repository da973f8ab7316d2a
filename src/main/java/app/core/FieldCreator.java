/*
 * Rebuilds a FastJsonResponse$Field from a parcel written as a sequence of tagged fields. Each
 * loop pass reads one field header, picks a reader by field id 1 to 9, and stores the value in a
 * local. Fields may therefore arrive in any order, and absent ones keep 0, false or null. The
 * constructor runs only after reading has reached the object's end position.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.converter.zaa;
import com.google.android.gms.common.server.response.FastJsonResponse$Field;

public final class FieldCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = StorageLocator.validateObjectHeader(parcel);
        int value1 = 0;
        String string6 = null;
        String string8 = null;
        zaa converter = null;
        int value7 = 0;
        int value2 = 0;
        boolean flag3 = false;
        int value4 = 0;
        boolean flag5 = false;
        // Reading stops at the end position taken from the object header, so the loop does not
        // consume data that follows this object in the parcel.
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The char cast keeps the low 16 bits of the header, which hold the field id. The full
            // header is still passed to each reader.
            switch ((char) readInt) {
                case 1:
                    value1 = StorageLocator.readInt(readInt, parcel);
                    break;
                case 2:
                    value2 = StorageLocator.readInt(readInt, parcel);
                    break;
                case 3:
                    flag3 = StorageLocator.readBoolean(readInt, parcel);
                    break;
                case 4:
                    value4 = StorageLocator.readInt(readInt, parcel);
                    break;
                case 5:
                    flag5 = StorageLocator.readBoolean(readInt, parcel);
                    break;
                case 6:
                    string6 = StorageLocator.createString(readInt, parcel);
                    break;
                case 7:
                    value7 = StorageLocator.readInt(readInt, parcel);
                    break;
                case '\b':
                    string8 = StorageLocator.createString(readInt, parcel);
                    break;
                case '\t':
                    converter = (zaa) StorageLocator.createParcelable(parcel, readInt, zaa.CREATOR);
                    break;
                default:
                    // Unknown ids are skipped rather than rejected, so later known fields are
                    // still read.
                    StorageLocator.skipUnknownField(readInt, parcel);
                    break;
            }
        }
        StorageLocator.ensureAtEnd(end, parcel);
        return new FastJsonResponse$Field(value1, value2, flag3, value4, flag5, string6, value7, string8, converter);
    }

    @Override
    public final Object[] newArray(int i) {
        return new FastJsonResponse$Field[i];
    }
}
