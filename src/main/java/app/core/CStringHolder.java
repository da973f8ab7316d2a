package app.core;

public final class CStringHolder {
    public long firstValue;
    public StringBuffer buffer;
    public long secondValue;
    public byte flags;

    // Reads up to length bytes starting at offset, stopping at the first zero byte.
    public static StringBuffer readCString(int offset, int length, byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer(length);
        int end = offset + length;
        while (offset < end) {
            byte b = bytes[offset];
            if (b == 0) {
                break;
            }
            stringBuffer.append((char) b);
            offset++;
        }
        return stringBuffer;
    }
}
