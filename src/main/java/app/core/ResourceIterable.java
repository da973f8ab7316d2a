package app.core;

import com.google.android.gms.common.api.Releasable;

import java.io.Closeable;

/**
 * Similar to {@link Iterable}, but it allows for releasing and closing its resources.
 */
public abstract class ResourceIterable implements Iterable, Releasable, Closeable {
}
