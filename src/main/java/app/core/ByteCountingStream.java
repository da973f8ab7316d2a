/*
 * Output stream that discards all data and only tallies how many bytes pass through its write
 * methods.
 */
package app.core;

import java.io.OutputStream;

public final class ByteCountingStream extends OutputStream {
    public long count;

    @Override
    public final void write(byte[] buffer, int offset, int length) {
        // Rejects ranges outside the array; the last check catches int overflow of offset plus
        // length.
        if (offset < 0 || offset > buffer.length || length < 0 || offset + length > buffer.length || offset + length < 0) {
            throw new IndexOutOfBoundsException();
        }
        this.count += (long) length;
    }

    @Override
    public final void write(int oneByte) {
        this.count++;
    }

    @Override
    public final void write(byte[] buffer) {
        this.count += (long) buffer.length;
    }
}
