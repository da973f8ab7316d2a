/*
 * Empty interface that declares no members and no methods.
 */
package app.core;

public interface ConfigTag {

}
