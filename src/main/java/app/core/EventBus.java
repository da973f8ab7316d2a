/*
 * Bundles an executor, event handler, storage, serializer and log sink given at construction, plus
 * a shared logger named after EventRuntime. It only holds these references and has no behavior of
 * its own.
 */
package app.core;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class EventBus implements Marker13 {
    public static final Logger LOGGER = Logger.getLogger(EventRuntime.class.getName());
    public final Executor executor;
    public final EventHandler handler;
    public final Marker9 logSink;
    public final ResultCallback7 serializer;
    public final ConfigTag storage;

    public EventBus(Executor executor, EventHandler handler, ConfigTag storage, ResultCallback7 serializer, Marker9 logSink) {
        this.executor = executor;
        this.handler = handler;
        this.storage = storage;
        this.serializer = serializer;
        this.logSink = logSink;
    }
}
