package app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/** Builds little-endian packets: a 24-byte header of three ints, the payload
 *  length, a byte-sum checksum of the payload and the inverted first int,
 *  followed by the payload. */
public abstract class PacketBuilder {

    public static final byte[] HOST_PREFIX = "host::\u0000".getBytes(Charset.forName("UTF-8"));

    /** Builds a packet carrying [data] under [type]/[format]. */
    public static byte[] buildPacket(int type, int format, int flags, byte[] data) {
        return buildPacketRange(type, format, flags, data, 0, data == null ? 0 : data.length);
    }

    /** Like [buildPacket] but writes only [size] bytes of [data] starting at
     *  [off]. */
    public static byte[] buildPacketRange(int type, int format, int flags, byte[] data, int off, int size) {
        ByteBuffer buffer = data != null ? ByteBuffer.allocate(size + 24).order(ByteOrder.LITTLE_ENDIAN) :
                ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(type);
        buffer.putInt(format);
        buffer.putInt(flags);
        if (data != null) {
            buffer.putInt(size);
            int checksum = 0;
            for (int i = off; i < off + size; i++) {
                checksum += data[i] & 0xFF;
            }
            buffer.putInt(checksum);
        } else {
            buffer.putInt(0);
            buffer.putInt(0);
        }
        buffer.putInt(type ^ -1);
        if (data != null)
            buffer.put(data, off, size);
        return buffer.array();
    }

}
