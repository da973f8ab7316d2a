/*
 * Three named constants with no fields or behavior.
 */
package app.core;

public enum SignatureMode {
    DEFAULT,
    SIGNED,
    FIXED
}
