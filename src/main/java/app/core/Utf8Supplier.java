/*
 * java.util.function.Supplier whose get returns the result of Utf8Old.a(), calling it again on
 * every get.
 */
package app.core;

import androidx.emoji2.text.flatbuffer.Utf8Old;

import java.util.function.Supplier;

final public class Utf8Supplier implements Supplier {
    @Override
    public Object get() {
        return Utf8Old.a();
    }
}
