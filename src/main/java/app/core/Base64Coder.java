package app.core;

/**
 * The standard Base64 alphabet (RFC 4648), indexed by 6-bit value, which Android's Base64.DEFAULT
 * decodes.
 */
public final class Base64Coder {
    public static final byte[] encodeTable = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
}
