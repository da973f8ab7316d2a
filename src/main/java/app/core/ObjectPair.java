/*
 * Serializable immutable pair of two nullable objects, equal when both parts match under
 * Validator.areEqual, and printed as "(first, second)".
 */
package app.core;

import java.io.Serializable;

public final class ObjectPair implements Serializable {

    public final Object first;
    public final Object second;

    public ObjectPair(Object obj, Object obj2) {
        this.first = obj;
        this.second = obj2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ObjectPair)) {
            return false;
        }
        ObjectPair objectPair = (ObjectPair) obj;
        return Validator.areEqual(first, objectPair.first) && Validator.areEqual(second, objectPair.second);
    }

    public final int hashCode() {
        Object obj = first;
        int i = 0;
        int hashCode = obj == null ? 0 : obj.hashCode();
        Object obj2 = second;
        if (obj2 != null) {
            i = obj2.hashCode();
        }
        // Combines the part hashes as 31 * first + second, treating null as 0; e.g. hashes 2 and 3
        // give 65.
        return (hashCode * 31) + i;
    }

    public final String toString() {
        return "(" + first + ", " + second + ')';
    }
}
