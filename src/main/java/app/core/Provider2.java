package app.core;

public interface Provider2 {

    /**
     * @return the provided object
     */
    Object get();
}
