/*
 * Buffer over a byte array that records a size and uses the default byte order.
 */
package app.core;

public final class SizedBuffer extends ByteBufferBase {
    public final int size;

    public SizedBuffer(byte[] src, int size) {
        super(src);
        this.size = size;
        byteOrder = defaultByteOrder;
    }
}
