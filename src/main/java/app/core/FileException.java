/*
 * An IOException subtype carrying only a message, so IOException handlers catch it.
 */
package app.core;

import java.io.IOException;

public final class FileException extends IOException {
    public FileException(String msg) {
        super(msg);
    }
}
