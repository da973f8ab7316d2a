/*
 * Abstract session type that adds nothing beyond what SizeTracker provides.
 */
package app.core;

public abstract class AbstractSession extends SizeTracker {}
