/*
 * Single-method contract reporting whether something is currently connected.
 */
package app.core;

public interface ConnectionState {
    boolean isConnected();
}
