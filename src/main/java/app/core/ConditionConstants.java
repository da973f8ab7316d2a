/*
 * Holds one shared ConditionFlow constant, CONDITION_FALSE, so callers can compare against a
 * single instance.
 */
package app.core;

public abstract class ConditionConstants {
    public static final ConditionFlow CONDITION_FALSE = new ConditionFlow("CONDITION_FALSE", 12);
}
