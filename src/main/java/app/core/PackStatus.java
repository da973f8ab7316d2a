package app.core;

public final class PackStatus {
    public int limit;
    public int count;
    public String name;
    public String path;
}
