package app.core;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DataStreamWriter implements Closeable {
    public final AtomicBoolean writable;
    public final Connection connection;
    public final int streamId;
    public final ConcurrentLinkedQueue pending;
    public volatile boolean closed;
    public volatile int sessionId;

    public DataStreamWriter(Connection connection, int streamId) throws IOException, InterruptedException {
        this.connection = connection;
        this.streamId = streamId;
        this.pending = new ConcurrentLinkedQueue<>();

        if (!connection.connected) throw new IllegalStateException("connect() must be called first");
        connection.waitForWindow(Long.MAX_VALUE, TimeUnit.MILLISECONDS);

        ByteBuffer packetBuf = ByteBuffer.allocate(connection.maxFrameSize);
        packetBuf.flip();

        this.writable = new AtomicBoolean(false);
        closed = false;
    }

    public void enqueue(byte[] payload) {
        synchronized (this.pending) {
            this.pending.add(payload);
            this.pending.notifyAll();
        }
    }

    /** Mark closed and wake blocked operations. */
    public void markClosed(boolean closedByPeer) {
        if (!closedByPeer || this.pending.isEmpty()) {
            this.closed = true;
        }
        synchronized (this) {
            this.notifyAll();
        }
        synchronized (this.pending) {
            this.pending.notifyAll();
        }
    }

    /**
     * Block until data can be sent on this stream, or the stream is closed, then send the data
     * in packets of at most the connection's maximum frame size.
     *
     * @throws IOException if the stream is closed
     */
    public void write(byte[] b, int off, int len) throws IOException, InterruptedException {
        // block until writable or closed
        synchronized (this) {
            while (!closed && !this.writable.compareAndSet(true, false)) {
                this.wait();
            }
            if (closed) throw new IOException("Stream closed");
        }

        // build and send one (or more packets) data packet(s)
        if (!connection.connected) throw new IllegalStateException("connect() must be called first");
        connection.waitForWindow(Long.MAX_VALUE, TimeUnit.MILLISECONDS);

        int pos = off;
        int remaining = len;
        while (remaining != 0) {
            if (remaining <= connection.maxFrameSize) {
                // ADB WRTE command
                byte[] requestPacket = PacketBuilder.buildPacketRange(1163154007, streamId, sessionId, b, pos, remaining);
                pos += remaining;
                connection.send(requestPacket);
                remaining = 0;
            } else {
                byte[] requestPacket = PacketBuilder.buildPacketRange(1163154007, streamId, sessionId, b, pos, connection.maxFrameSize);
                pos += connection.maxFrameSize;
                connection.send(requestPacket);
                remaining -= connection.maxFrameSize;
            }
        }
    }

    /** Close locally and send a close packet to the peer. */
    @Override
    public void close() throws IOException {
        synchronized (this) {
            if (closed) return;
            markClosed(false);
        }
        // ADB CLSE command
        byte[] requestPacket = PacketBuilder.buildPacket(1163086915, streamId, sessionId, null);
        connection.send(requestPacket);
    }
}
