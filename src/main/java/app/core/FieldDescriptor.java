/*
 * Names a field and carries a property map keyed by class, for example an annotation class mapped
 * to its settings. Two descriptors are equal when both the name and the map are equal. hashCode
 * combines the same two parts as name hash times 31 plus map hash, which keeps it consistent with
 * equals. Neither argument is checked, so a null name or map makes equals, hashCode and toString
 * throw.
 */
package app.core;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {
    public final String name;
    public final Map<Class<?>, Object> properties;

    public FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public static FieldDescriptor of(String name) {
        // The descriptor gets an empty map, so it equals any other descriptor with the same name
        // and no properties.
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor that = (FieldDescriptor) o;
        return this.name.equals(that.name) && this.properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode() * 31 + this.properties.hashCode();
    }

    @Override
    public String toString() {
        return "FieldDescriptor{"
                + "name="
                + this.name
                + ", properties="
                + this.properties.values()
                + "}";
    }
}
