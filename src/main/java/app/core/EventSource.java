package app.core;

/**
 * A view that reports its zoom and scroll events to one listener.
 */
public interface EventSource {
	EventListener getOnEvent();

	void setOnEvent(EventListener onEvent);
}
