/*
 * Serializable box for one mutable value, whose string form is that value's.
 */
package app.core;

import java.io.Serializable;

public final class MutableHolder implements Serializable {

    public Object value;

    public final String toString() {
        return String.valueOf(value);
    }
}
