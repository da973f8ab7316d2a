/*
 * Reads the File objects of an enumeration one after another as a single stream, opening each only
 * when the one before is used up. current holds the one open file and is null once the enumeration
 * is exhausted or the stream is closed, which makes every read return -1.
 */
package app.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Objects;

public final class FileSequenceInputStream extends InputStream {
    public FileInputStream current;
    public final Enumeration files;

    public FileSequenceInputStream(Enumeration enumeration) throws IOException {
        this.files = enumeration;
        openNext();
    }

    /**
     * Closes the current file before opening the next, so at most one file is open at a time.
     */
    public final void openNext() throws IOException {
        InputStream inputStream = this.current;
        if (inputStream != null) {
            inputStream.close();
        }
        if (this.files.hasMoreElements()) {
            this.current = new FileInputStream((File) this.files.nextElement());
        } else {
            this.current = null;
        }
    }

    @Override // java.io.InputStream, java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        super.close();
        InputStream inputStream = this.current;
        if (inputStream != null) {
            inputStream.close();
            this.current = null;
        }
    }

    @Override // java.io.InputStream
    public final int read() throws IOException {
        while (this.current != null) {
            int read = this.current.read();
            if (read != -1) {
                return read;
            }
            openNext();
        }
        return -1;
    }

    @Override // java.io.InputStream
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        // A null current yields -1 before the arguments are checked.
        if (this.current == null) {
            return -1;
        }
        Objects.requireNonNull(buffer);
        if (offset < 0 || length < 0 || length > buffer.length - offset) {
            throw new IndexOutOfBoundsException();
        } else if (length == 0) {
            return 0;
        } else {
            // Each call returns bytes from one file only: with files of 3 and 2 bytes, reading 10
            // gives 3, then 2, then -1.
            do {
                int read = this.current.read(buffer, offset, length);
                if (read > 0) {
                    return read;
                }
                openNext();
            } while (this.current != null);
            return -1;
        }
    }
}
