package app.core;

/**
 * Name field of a TAR header.
 */
public final class HeaderName {
    public final StringBuffer value;

    public HeaderName(StringBuffer value) {
        this.value = value;
    }
}
