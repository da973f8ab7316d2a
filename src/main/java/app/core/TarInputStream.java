package app.core;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a TAR stream one entry at a time: getNextEntry reads the next header, and reads then
 * return that entry's data only. position counts the bytes taken from the underlying stream, so
 * after skipEntry it is where the next header starts.
 */
public final class TarInputStream extends InputStream {
    private final InputStream in;
    public long position = 0;
    private long remaining = 0;
    private long padding = 0;

    public TarInputStream(InputStream in) {
        this.in = in;
    }

    private int readRaw(byte[] buffer, int offset, int length) throws IOException {
        int n = in.read(buffer, offset, length);
        if (n > 0)
            position += n;
        return n;
    }

    private boolean readBlock(byte[] block) throws IOException {
        int got = 0;
        while (got < block.length) {
            int n = readRaw(block, got, block.length - got);
            if (n <= 0)
                return false;
            got += n;
        }
        return true;
    }

    private void skipRaw(long count) throws IOException {
        while (count > 0) {
            long n = in.skip(count);
            if (n <= 0) {
                if (in.read() < 0)
                    return;
                n = 1;
            }
            position += n;
            count -= n;
        }
    }

    public TarHeader getNextEntry() throws IOException {
        skipEntry();
        byte[] block = new byte[512];
        String longName = null;
        while (true) {
            if (!readBlock(block))
                return null;
            boolean empty = true;
            for (byte b : block) {
                if (b != 0) {
                    empty = false;
                    break;
                }
            }
            // a zero block ends the archive
            if (empty)
                return null;
            TarHeader header = TarHeader.parse(block);
            remaining = header.size;
            padding = (512 - header.size % 512) % 512;
            if (header.typeFlag == 'L') {
                // GNU long name: the data holds the name of the next entry
                byte[] data = new byte[(int) header.size];
                int got = 0;
                while (got < data.length) {
                    int n = read(data, got, data.length - got);
                    if (n <= 0)
                        break;
                    got += n;
                }
                longName = CStringHolder.readCString(0, got, data).toString();
                skipEntry();
                continue;
            }
            if (header.typeFlag == 'x' || header.typeFlag == 'g') {
                // pax extended headers carry no file
                skipEntry();
                continue;
            }
            if (longName != null)
                header.key = new HeaderName(new StringBuffer(longName));
            return header;
        }
    }

    public void skipEntry() throws IOException {
        skipRaw(remaining + padding);
        remaining = 0;
        padding = 0;
    }

    public void skipTo(long target) throws IOException {
        remaining = 0;
        padding = 0;
        if (target > position)
            skipRaw(target - position);
    }

    public void closeArchive() throws IOException {
        in.close();
    }

    @Override
    public int read() throws IOException {
        if (remaining <= 0)
            return -1;
        int b = in.read();
        if (b < 0) {
            remaining = 0;
            return -1;
        }
        position++;
        remaining--;
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (remaining <= 0)
            return -1;
        int n = readRaw(buffer, offset, (int) Math.min(length, remaining));
        if (n < 0) {
            remaining = 0;
            return -1;
        }
        remaining -= n;
        return n;
    }

    /**
     * Ends the reading of one entry; the archive stays open for the next one (see closeArchive).
     */
    @Override
    public void close() {
    }
}
