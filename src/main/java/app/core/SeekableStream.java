/*
 * Closeable source of known length that can open an input stream at an offset for a given length.
 */
package app.core;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public abstract class SeekableStream implements Closeable {
    public abstract long length();

    public abstract InputStream openStream(long offset, long length) throws IOException;
}
