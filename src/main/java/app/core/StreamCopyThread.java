/*
 * Daemon thread that copies a file node's content into a ParcelFileDescriptor output stream in 1
 * MiB chunks, then closes the stream so the reading side sees end of file.
 */
package app.core;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

public final class StreamCopyThread extends Thread {
    public final FileNode source; // may be null
    public final OutputStream output;
    public final MultiAdapter owner; // may be null
    public final CancellationSignal signal; // optional, stops the copy once canceled

    public StreamCopyThread(FileNode source, ParcelFileDescriptor.AutoCloseOutputStream output, CancellationSignal signal, MultiAdapter owner) {
        super("ParcelFileDescriptor Transfer Thread");
        this.source = source;
        this.output = output;
        this.owner = owner;
        this.signal = signal;
        // As a daemon thread, it does not keep the process alive.
        setDaemon(true);
    }

    @Override
    public void run() {
        byte[] buf = new byte[1024 * 1024];
        int len = 0;
        try {
            // A null source opens no stream, so the loop is skipped and the output is only flushed
            // and closed, which yields empty content.
            try (InputStream is = source != null ? source.openInputStream() : null) {
                // The read happens before the cancel check, so a chunk read after cancellation is
                // dropped rather than written.
                while (is != null && (len = is.read(buf)) > 0 && (signal == null || !signal.isCanceled())) {
                    output.write(buf, 0, len);
                    output.flush();
                }
                output.flush();
            }
        } catch (Exception e) {
            // len is the count from the last read, not the total number of bytes copied.
            Log.e("3c.files", "file_provider.writing failed for " + len + " bytes", e);
        } finally {
            try {
                // Closing in finally runs after success, failure and cancellation alike.
                output.close();
            } catch (Exception ignored) {
            }
        }
    }
}
