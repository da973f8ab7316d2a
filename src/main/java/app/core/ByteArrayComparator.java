/*
 * Orders byte arrays lexicographically, comparing bytes as unsigned values. When one array is a
 * prefix of the other, the shorter one sorts first.
 */
package app.core;

import java.util.Comparator;

public final class ByteArrayComparator implements Comparator {

    public final int compareBytes(byte[] left, byte[] right) {
        for (int i = 0; i < left.length && i < right.length; i++) {
            // Masking makes 0x80 count as 128, above 0x7F.
            int diff = left[i] & 0xff;
            diff -= right[i] & 0xff;
            if (diff != 0) {
                return diff;
            }
        }

        return left.length - right.length;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        return compareBytes((byte[]) obj, (byte[]) obj2);
    }
}
