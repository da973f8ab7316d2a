/*
 * Value holder for one archive entry: its name, size, compression method, partial and
 * end-of-archive flags and raw header bytes, all set once in the constructor. Equality and hashing
 * cover all six fields in the same order. The header is compared by array content rather than
 * identity, so two entries built from equal bytes are equal.
 */
package app.core;

import java.util.Arrays;

public final class ArchiveEntry {
    public final int compressionMethod;
    /**
     * The array is not copied, and equals and hashCode read its contents, so changing its elements
     * after construction changes both results.
     */
    public final byte[] headerBytes;
    public final boolean isEndOfArchive;
    public final boolean isPartial;
    public final String name;
    public final long size;

    public ArchiveEntry(String name, long size, int compressionMethod, boolean isPartial, boolean isEndOfArchive, byte[] headerBytes) {
        this.name = name;
        this.size = size;
        this.compressionMethod = compressionMethod;
        this.isPartial = isPartial;
        this.isEndOfArchive = isEndOfArchive;
        this.headerBytes = headerBytes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ArchiveEntry) {
            ArchiveEntry archiveEntry = (ArchiveEntry) obj;
            String name = this.name;
            // A null name matches only another null name, and neither case throws.
            if (name == null ? archiveEntry.name == null : name.equals(archiveEntry.name)) {
                long size = this.size;
                long otherSize = archiveEntry.size;
                // Arrays.equals compares the headers element by element and counts two null arrays
                // as equal.
                if (size == otherSize && this.compressionMethod == archiveEntry.compressionMethod && this.isPartial == archiveEntry.isPartial && this.isEndOfArchive == archiveEntry.isEndOfArchive && Arrays.equals(this.headerBytes, archiveEntry.headerBytes)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        String name = this.name;
        int hashCode = name == null ? 0 : name.hashCode();
        long size = this.size;
        // Each field is folded in by XOR and then multiplied by 1000003. The long size becomes an
        // int by XORing its two halves: 0x1_00000002 folds to 1 ^ 2 = 3. Each flag adds 1231 for
        // true or 1237 for false, matching Boolean.hashCode.
        return ((((((((((hashCode ^ 1000003) * 1000003) ^ ((int) (size ^ (size >>> 32)))) * 1000003) ^ this.compressionMethod) * 1000003) ^ (true != this.isPartial ? 1237 : 1231)) * 1000003) ^ (true != this.isEndOfArchive ? 1237 : 1231)) * 1000003) ^ Arrays.hashCode(this.headerBytes);
    }

    @Override
    public final String toString() {
        String name = this.name;
        long size = this.size;
        int method = this.compressionMethod;
        boolean partial = this.isPartial;
        boolean endOfArchive = this.isEndOfArchive;
        String arrays = Arrays.toString(this.headerBytes);
        StringBuilder sb = new StringBuilder("ZipEntry{name=");
        sb.append(name);
        sb.append(", size=");
        sb.append(size);
        sb.append(", compressionMethod=");
        sb.append(method);
        sb.append(", isPartial=");
        sb.append(partial);
        sb.append(", isEndOfArchive=");
        sb.append(endOfArchive);
        sb.append(", headerBytes=");
        sb.append(arrays);
        sb.append("}");
        return sb.toString();
    }
}
