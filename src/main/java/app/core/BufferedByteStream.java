package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Byte buffer whose close is a no-op, so it stays usable after being closed.
 */
public final class BufferedByteStream extends ByteArrayOutputStream {

    public BufferedByteStream(int size) {
        super(size);
    }

    /*
     * This method does nothing relative to the ByteArrayOutputStream class as in-memory
     * streams do not hold system resources.
     */
    @Override
    public void close() {
        // ByteArrayOutputStream.close does nothing so we can skip the call by overriding the method.
    }

    /*
     * This method writes the bytes from the buffer in a single write call.
     */
    @Override
    public void write(byte[] b) throws IOException {
        // Routes the whole array through the offset overload, which declares no IOException.
        write(b,0,b.length);
    }
}
