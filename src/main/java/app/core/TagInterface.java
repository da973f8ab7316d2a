package app.core;

public interface TagInterface {
    // marker interface
}
