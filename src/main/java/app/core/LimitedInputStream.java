/*
 * Input stream wrapper that passes through at most a fixed number of bytes from a file stream and
 * then reports end of stream. Closing it also closes the source and zeroes the budget.
 */
package app.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream extends InputStream {



    public final InputStream source;
    public long remaining;

    public LimitedInputStream(FileInputStream source, long limit) {
        this.source = source;
        this.remaining = limit;
    }

    @Override
    public final void close() throws IOException {
        super.close();
        this.source.close();
        this.remaining = 0L;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if (this.remaining <= 0L) {
            return -1;
        }


        // Clamp the request to the remaining budget: a length of 4096 with 100 bytes left asks the
        // source for only 100.
        int readLength = (int) Math.min((long) length, this.remaining);
        int readBytes = this.source.read(buffer, offset, readLength);
        // An end-of-stream -1 from the source leaves the budget unchanged.
        if (readBytes != -1) {
            this.remaining -= (long) readBytes;
        }
        return readBytes;
    }

    @Override
    public final int read() throws IOException {
        if (this.remaining <= 0) {
            return -1;
        }
        this.remaining--;
        return this.source.read();
    }
}
