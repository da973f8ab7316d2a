/*
 * Two-value enum that tells a check mark from a cross.
 */
package app.core;

public enum CheckMark {
    CHECK,
    CROSS
}
