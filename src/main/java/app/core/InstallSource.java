/*
 * Enum of two install sources, UNKNOWN and ANDROID_FIREBASE, in declaration order.
 */
package app.core;

public enum InstallSource {
    UNKNOWN,
    ANDROID_FIREBASE
}
