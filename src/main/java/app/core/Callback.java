/*
 * Interface with two methods: handle, which takes a ResponseInfo, and close.
 */
package app.core;

public interface Callback {

    void handle(ResponseInfo info);

    void close();
}
