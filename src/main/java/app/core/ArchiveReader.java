/*
 * Incrementally parses a ZIP local file header from data that arrives in chunks. read copies
 * incoming bytes into an internal buffer until the fixed 30-byte part is present. It then decodes
 * the signature and, for a header, the compressed size, method, and name and extra-field lengths,
 * and keeps filling until the whole variable-length header is buffered. takeEntry snapshots the
 * state into an ArchiveEntry; once the header is complete it also resets every field so the next
 * read starts on a fresh header.
 */
package app.core;

import java.util.Arrays;

public final class ArchiveReader {
    public byte[] buffer = new byte[4096];
    public int bufferLength = 0;
    public long compressedSize = -1L;
    public int compressionMethod = -1;
    public String fileName = null;
    public int fileNameLength = -1;
    public int headerOffset = 30;
    public long headerSignature = -1L;
    public boolean skipped = false;

    /**
     * Tops the buffer up to bufferPadding bytes from bufferData. It returns 0 when the buffer is
     * already full, -1 when the source ran out before the target was reached, and otherwise the
     * count copied; e.g. with 20 buffered, target 30 and 50 available, 10 are copied and 10
     * returned.
     */
    public final int fillBuffer(int bufferPadding, int bufferOffset, int sourceBufferLength, byte[] bufferData) {
        if (this.bufferLength >= bufferPadding) {
            return 0;
        }
        int newReadOps = Math.min(sourceBufferLength, bufferPadding - this.bufferLength);
        System.arraycopy(bufferData, bufferOffset, this.buffer, this.bufferLength, newReadOps);
        this.bufferLength += newReadOps;
        if (this.bufferLength < bufferPadding) {
            return -1;
        }
        return newReadOps;
    }

    public final int read(int bufferOffset, int newBufferLength, byte[] buffer) {
        // A -1 means fewer than 30 bytes have arrived so far; every given byte was consumed and
        // the caller must call again with more.
        int newReadOps = fillBuffer(30, bufferOffset, newBufferLength, buffer);
        if (newReadOps == -1) {
            return -1;
        }
        // The signature is decoded once per header, because headerSignature goes back to -1 only
        // in takeEntry.
        if (this.headerSignature == -1) {
            byte[] bArr = this.buffer;
            // The second 16-bit read is the high half, and the mask keeps the result as an
            // unsigned 32-bit value.
            this.headerSignature = (((long) Validator.readUInt16(0, bArr)) | (((long) Validator.readUInt16(2, bArr)) << 16)) & 4294967295L;
            // local file header signature
            if (this.headerSignature == 67324752L) {
                this.skipped = false;
                bArr = this.buffer;
                long j = ((long) Validator.readUInt16(18, bArr)) | (((long) Validator.readUInt16(20, bArr)) << 16);
                this.compressedSize = 4294967295L & j;
                this.compressionMethod = Validator.readUInt16(8, this.buffer);
                this.fileNameLength = Validator.readUInt16(26, this.buffer);
                int extraFieldLength = Validator.readUInt16(28, this.buffer);
                // Full header length is the fixed 30 bytes plus name and extra field, e.g. 30 + 8
                // + 4 = 42.
                this.headerOffset = (this.fileNameLength + 30) + extraFieldLength;
                int bufferLength = this.buffer.length;
                if (bufferLength < this.headerOffset) {
                    // Doubles capacity until it holds the whole header, e.g. 4096 becomes 8192 for
                    // a 5000-byte header, keeping the bytes already buffered.
                    do {
                        bufferLength += bufferLength;
                    } while (bufferLength < this.headerOffset);
                    this.buffer = Arrays.copyOf(this.buffer, bufferLength);
                }
            } else {
                // headerOffset stays 30 here, so only the fixed part is gathered and no name is
                // decoded.
                this.skipped = true;
            }
        }
        // Continues in the source right after the bytes the first fill took, with the remaining
        // length.
        int extraReadOps = fillBuffer(this.headerOffset, newReadOps + bufferOffset, newBufferLength - newReadOps, buffer);
        if (extraReadOps == -1) {
            return -1;
        }
        newReadOps += extraReadOps;
        if (!(this.skipped || this.fileName != null)) {
            // The name follows the fixed part and is decoded with the platform default charset,
            // once per header.
            this.fileName = new String(this.buffer, 30, this.fileNameLength);
        }
        return newReadOps;
    }

    public final ArchiveEntry takeEntry() {
        ArchiveEntry entry;
        // Header incomplete: returns a partial snapshot flagged true and keeps all state so
        // reading can resume.
        if (this.bufferLength < this.headerOffset) {
            String str = this.fileName;
            long j = this.compressedSize;
            int i = this.compressionMethod;
            byte[] copyOf = Arrays.copyOf(this.buffer, this.bufferLength);
            boolean z = this.skipped;
            entry = new ArchiveEntry(str, j, i, true, z, copyOf);
        } else {
            String str2 = this.fileName;
            long j2 = this.compressedSize;
            int i2 = this.compressionMethod;
            byte[] copyOf2 = Arrays.copyOf(this.buffer, this.headerOffset);
            boolean z2 = this.skipped;
            entry = new ArchiveEntry(str2, j2, i2, false, z2, copyOf2);
            this.bufferLength = 0;
            this.fileNameLength = -1;
            this.headerSignature = -1L;
            this.skipped = false;
            this.headerOffset = 30;
            this.compressedSize = -1L;
            this.compressionMethod = -1;
            this.fileName = null;
        }
        return entry;
    }
}
