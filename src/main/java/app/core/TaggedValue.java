/*
 * Base class holding an integer code and a string value, stored as Serializable.
 */
package app.core;

import java.io.Serializable;

public abstract class TaggedValue {
	public final Serializable value;
	public final int code;

	public TaggedValue(int value2, String value) {
        this.code = value2;
        this.value = value;
    }
}
