/*
 * Abstract base type that joins the EventCallback and KeyHolder interfaces and adds no members of
 * its own.
 */
package app.core;

public abstract class AbstractEventHandler implements EventCallback, KeyHolder {
}
