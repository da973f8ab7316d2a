package core;

/**
 * Listener type lib3c_drop_time.setOnTimeChanged takes.
 */
public interface TimeChangedListener {
}
