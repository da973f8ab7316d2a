package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

/**
 * A {@link DataStreamWriter} that behaves like an output stream.
 */
public final class PipeOutputStream extends OutputStream {
    /**
     * The wrapped pipe.
     */
    public final DataStreamWriter pipe;


    /**
     * Constructs a new {@link PipeOutputStream}.
     */
    public PipeOutputStream(final DataStreamWriter pipe) {
        this.pipe = pipe;
    }


    /**
     * Flushes the pipe, the pipe itself stays open.
     */
    @Override
    public final void close() throws IOException {
        flush();
    }

    /**
     * Flushes the stream the pipe currently writes to.
     */
    @Override
    public final void flush() throws IOException {
        if (pipe.closed) throw new IOException("Stream closed");

        final StreamConnection connection = pipe.connection;
        synchronized (connection.lock) {
            OutputStream out;
            if (connection.useSecondary) {
                out = connection.secondaryOut;
                Objects.requireNonNull(out);
            }
            else {
                out = connection.primaryOut;
            }
            out.flush();
        }
    }

    /**
     * Writes a single byte to the pipe.
     *
     * @param character What will {@code byte}-cast and appended to the pipe.
     */
    @Override
    public final void write(final int character) throws IOException {
        write(new byte[] {(byte)(character & 0xFF)}, 0, 1);
    }

    /**
     * Writes a byte array to the pipe.
     *
     * @param data What will be appended to the pipe.
     */
    @Override
    public final void write(final byte[] data) throws IOException {
        write(data, 0, data.length);
    }

    /**
     * Writes a byte array to the pipe at a certain offset and length.
     *
     * @param data   What will segmentally appended to the pipe.
     * @param offset The offset for the segment of data.
     * @param length The length for the segment of data.
     */
    @Override
    public final void write(final byte[] data,
                            final int offset, final int length)
            throws IOException {
        try {
            pipe.write(data, offset, length);
        }
        catch (final InterruptedException exception) {
            final IOException wrapper = new IOException();
            wrapper.initCause(exception);
            throw wrapper;
        }
    }
}
