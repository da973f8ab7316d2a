/*
 * Holds one value or none; two instances are equal when both are empty or their values are equal.
 */
package app.core;

import java.util.Objects;

public final class Optional {

    public static final Optional EMPTY = new Optional();

    public final Object value;

    public Optional() {
        value = null;
    }

    /**
     * Rejects null with a NullPointerException, so only the no-argument constructor makes an empty
     * instance such as EMPTY.
     */
    public Optional(Object value) {
        this.value = Objects.requireNonNull(value);
    }

    @Override
    public boolean equals( final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Optional)) {
            return false;
        }
        Object value2 = ((Optional) obj).value;
        return (this.value == value2) || (this.value != null && this.value.equals(value2));
    }

    @Override
    public int hashCode() {
        // An empty instance hashes to 0, which keeps hashCode consistent with equals.
        return value != null ? value.hashCode() : 0;
    }

    @Override
    public String toString() {
        return value != null
                ? String.format("Optional[%s]", value)
                : "Optional.empty";
    }
}
