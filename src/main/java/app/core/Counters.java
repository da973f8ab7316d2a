/*
 * Three public int counters that start at zero and carry no logic.
 */
package app.core;

public final class Counters {
    public int firstCount = 0;
    public int secondCount = 0;
    public int thirdCount = 0;
}
