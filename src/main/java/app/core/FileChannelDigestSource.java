/*
 * Feeds a window of a file channel into message digests; the window starts at a fixed base offset
 * and spans length bytes. updateDigests maps the requested slice read-only and hashes the same
 * bytes into each digest in turn.
 */
package app.core;

import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public final class FileChannelDigestSource implements DigestSource {
    public final FileChannel channel;
    public final long offset;
    public final long length;

    public FileChannelDigestSource(FileChannel channel, long offset, long length) {
        this.channel = channel;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final long getTotalLength() {
        return length;
    }

    @Override
    public final void updateDigests(MessageDigest[] digests, long offset, int length) throws IOException {
        // The offset argument is relative to this.offset, and the sum is the absolute start of the
        // mapping, e.g. base 4096 plus 100 maps from byte 4196.
        final long end = this.offset + offset;
        final MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_ONLY, end, length);
        map.load();
        for (MessageDigest digest : digests) {
            // update(ByteBuffer) consumes the buffer up to its limit, so position is reset before
            // each digest; without the reset, later digests would hash nothing.
            map.position(0);
            digest.update(map);
        }
    }
}
