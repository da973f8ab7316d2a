/*
 * Declares an interface with no members, so implementers need provide nothing.
 */
package app.core;

public interface TemperatureListener
{
}
