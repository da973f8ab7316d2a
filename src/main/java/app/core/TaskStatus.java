package app.core;

/**
 * Life cycle of a BackgroundTask4: not yet started, running, finished (result delivered or cancelled).
 */
public enum TaskStatus {
    PENDING,
    RUNNING,
    FINISHED
}
