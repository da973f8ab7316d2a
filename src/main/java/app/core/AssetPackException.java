/*
 * Checked exception with no fields, constructors or methods beyond those inherited from Exception.
 */
package app.core;

public final class AssetPackException extends Exception {
}
