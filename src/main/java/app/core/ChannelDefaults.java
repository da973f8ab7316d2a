/*
 * Holds a shared instance and a default channel buffer size read once from a system property.
 */
package app.core;

public final class ChannelDefaults {
    public static final ChannelDefaults INSTANCE = new ChannelDefaults();
    public static final int DEFAULT_BUFFER = (int) DrawableUtils.readSystemProperty(64, 1, 2147483646, "kotlinx.coroutines.channels.defaultBuffer");
}
