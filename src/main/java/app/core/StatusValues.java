/*
 * Two shared named tokens, NONE and PENDING, both built with the value 12.
 */
package app.core;

public abstract class StatusValues {
    public static final NamedToken NONE = new NamedToken("NONE", 12);
    public static final NamedToken PENDING = new NamedToken("PENDING", 12);
}
