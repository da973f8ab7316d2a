package app.core;

/**
 * A task and the values it posts to the main looper (its result or a progress update).
 */
public final class TaskMessage {
    public final BackgroundTask4 task;
    public final Object[] values;

    public TaskMessage(BackgroundTask4 task, Object... values) {
        this.task = task;
        this.values = values;
    }
}
