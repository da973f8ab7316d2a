/*
 * Immutable value describing a point in a file extraction: status, path, offset, remaining bytes
 * and previous chunk, with value-based equals, hashCode and toString.
 */
package app.core;

public final class SliceCheckpoint {
    public final int fileExtractionStatus;
    public final String filePath;
    public final long fileOffset;
    public final long remainingBytes;
    public final int previousChunk;

    public SliceCheckpoint(int fileExtractionStatus, String filePath, long fileOffset, long remainingBytes, int previousChunk) {
        this.fileExtractionStatus = fileExtractionStatus;
        this.filePath = filePath;
        this.fileOffset = fileOffset;
        this.remainingBytes = remainingBytes;
        this.previousChunk = previousChunk;
    }

    /**
     * Equal when all five fields match, the path compared null-safely; the status is tested first
     * and a mismatch returns false at once.
     */
    @Override
    public final boolean equals(Object mileStone) {
        if (mileStone == this) {
            return true;
        }
        if (mileStone instanceof SliceCheckpoint) {
            SliceCheckpoint bookmark = (SliceCheckpoint) mileStone;
            if (this.fileExtractionStatus == bookmark.fileExtractionStatus) {
                String str = this.filePath;
                String str2 = bookmark.filePath;
                return (str == null ? str2 == null : str.equals(str2)) && this.fileOffset == bookmark.fileOffset && this.remainingBytes == bookmark.remainingBytes && this.previousChunk == bookmark.previousChunk;
            }
        }
        return false;
    }

    /**
     * Each field is mixed in by multiplying by 1000003 and XOR-ing, so equal checkpoints hash
     * alike; each long is first folded to 32 bits, e.g. offset 0x100000001 gives 1 ^ 1 = 0, the
     * same as offset 0.
     */
    @Override
    public final int hashCode() {
        int hashCode = this.filePath == null ? 0 : this.filePath.hashCode();
        long j = this.remainingBytes;
        long j2 = this.fileOffset;
        return ((((hashCode ^ ((this.fileExtractionStatus ^ 1000003) * 1000003)) * 1000003
                ^ ((int) (j2 ^ (j2 >>> 32)))) * 1000003
                ^ ((int) (j ^ (j >>> 32)))) * 1000003) ^ this.previousChunk;
    }

    /**
     * Builds the text up to 'previousChunk=' and returns what StringUtils.appendInt makes of the
     * builder, previousChunk and the closing brace.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SliceCheckpoint{fileExtractionStatus=");
        sb.append(this.fileExtractionStatus);
        sb.append(", filePath=");
        sb.append(this.filePath);
        sb.append(", fileOffset=");
        sb.append(this.fileOffset);
        sb.append(", remainingBytes=");
        sb.append(this.remainingBytes);
        sb.append(", previousChunk=");
        return StringUtils.appendInt(sb, this.previousChunk, "}");
    }
}
