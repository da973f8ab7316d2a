/*
 * Supplies a help page address as a string through one getter.
 */
package app.core;

public interface HelpUrlProvider {
    String getHelpURL();
}
