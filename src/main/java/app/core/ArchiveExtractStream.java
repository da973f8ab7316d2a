/*
 * Unpacks an archive that arrives as a stream of write calls. An ArchiveReader parses entry
 * headers out of the incoming bytes. Regular entries (type 0) are written as files under
 * outputDir, and every other entry is forwarded to an ArchiveSink. The fields remaining and
 * written carry the current entry's state across calls, so an entry's bytes may be split over any
 * number of writes. Call close to shut a file still open when input stops mid-entry.
 */
package app.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ArchiveExtractStream extends OutputStream {
    public final File outputDir;
    public final ArchiveSink sink;
    public final ArchiveReader reader = new ArchiveReader();

    public ArchiveEntry currentEntry;
    public FileOutputStream currentFile;
    public long remaining;
    public long written;

    public ArchiveExtractStream(File outputDir, ArchiveSink sink) {
        this.outputDir = outputDir;
        this.sink = sink;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        int remain = len;
        int offset = off;
        while (remain > 0) {
            // A new header is parsed only when no entry is in progress; reader.read reports how
            // many bytes it consumed, and -1 ends this call, dropping the rest of the buffer.
            if (remaining == 0 && written == 0) {
                int skip = reader.read(offset, remain, b);
                if (skip == -1) return;
                offset += skip;
                remain -= skip;
                currentEntry = reader.nextEntry();

                // Special entries absorb all later input: remaining stays 0 while written only
                // grows, so once any byte is counted no further header is read.
                if (currentEntry.special) {
                    remaining = 0;
                    sink.writeBlock(currentEntry.data.length, currentEntry.data);
                    written = currentEntry.data.length;
                } else if (currentEntry.type != 0 || (currentEntry.path != null && currentEntry.path.endsWith("/"))) {
                    sink.writeBlock(currentEntry.data.length, currentEntry.data);
                    remaining = currentEntry.size;
                } else {
                    sink.beginFile(currentEntry.data);
                    // resolveEntry throws before any directory or file is created if the path
                    // leaves outputDir.
                    File file = resolveEntry(currentEntry.path);
                    file.getParentFile().mkdirs();
                    remaining = currentEntry.size;
                    currentFile = new FileOutputStream(file);
                }
            }
            // Entries whose path ends with "/" are directories and get no data written
            if (currentEntry.path == null || !currentEntry.path.endsWith("/")) {
                int chunk;
                if (currentEntry.special) {
                    sink.writeData(written, b, offset, remain);
                    written += remain;
                    chunk = remain;
                } else if (currentEntry.type == 0) {
                    // The chunk stops at the entry's end. For example, remain 1000 and remaining
                    // 300 give a chunk of 300, which closes the file. The loop then goes on with
                    // 700 bytes and reads the next header.
                    chunk = (int) Math.min(remain, remaining);
                    currentFile.write(b, offset, chunk);
                    remaining -= chunk;
                    if (remaining == 0) currentFile.close();
                } else {
                    chunk = (int) Math.min(remain, remaining);
                    // The offset passed to the sink counts the header data first, then the bytes
                    // already delivered. For example, data length 512, size 1000 and remaining 400
                    // give 1112.
                    long progress = currentEntry.data.length + currentEntry.size - remaining;
                    sink.writeData(progress, b, offset, chunk);
                    remaining -= chunk;
                }

                offset += chunk;
                remain -= chunk;
            }
        }
    }

    @Override
    public void close() throws IOException {
        // currentFile keeps its last reference after being closed, so this may close an already
        // closed stream.
        if (currentFile != null) currentFile.close();
    }

    /**
     * Canonical paths resolve ".." and links, so an entry like "../x" fails the prefix test.
     * Appending the separator keeps a sibling such as "out2" from passing as "out".
     */
    private File resolveEntry(String path) throws IOException {
        File file = new File(outputDir, path);
        String base = outputDir.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Entry is outside of the target directory: " + path);
        }
        return file;
    }
}
