package app.core;

/**
 * A list adapter whose rows can be checked; the backup dialog reads the chosen files from it.
 */
public interface SelectableListAdapter {
}
