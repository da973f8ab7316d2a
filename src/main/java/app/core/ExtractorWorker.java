/*
 * Holds the collaborators of an extraction worker, all supplied through the constructor, and
 * reports failures by queuing session deletion tasks on the PackManager. The running flag starts
 * false, and the shared logger writes under the ExtractorLooper tag.
 */
package app.core;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ExtractorWorker {
    public static final Logger logger = new Logger("ExtractorLooper", 9);
    public final PackManager dispatcher;
    public final PackErrorHandler errorHandler;
    public final PackReader reader;
    public final PackWriter writer;
    public final PackWriterPool writerPool;
    public final PackFlusher flusher;
    public final PackCloser closer;
    public final PackScheduler scheduler;
    public final PackRetryPolicy retryPolicy;
    public final AtomicBoolean running;

    /**
     * Parameter names differ from the field names; each argument is stored, in order, in the field
     * of its own type, so for example logSanitizer becomes errorHandler and securityManager
     * becomes retryPolicy.
     */
    public ExtractorWorker(PackManager packManager, PackErrorHandler logSanitizer, PackReader logStreamReader, PackWriter eventParser, PackWriterPool eventProcessor, PackFlusher payloadHandler, PackCloser networkSender, PackScheduler configLoader, PackRetryPolicy securityManager) {
        PackManager dispatcher = packManager;
        PackErrorHandler logSanitizer2 = logSanitizer;
        PackReader logStreamReader2 = logStreamReader;
        PackWriter eventParser2 = eventParser;
        PackWriterPool eventProcessor2 = eventProcessor;
        PackFlusher payloadHandler2 = payloadHandler;
        PackCloser networkSender2 = networkSender;
        PackScheduler configLoader2 = configLoader;
        PackRetryPolicy securityManager2 = securityManager;
        this.dispatcher = dispatcher;
        this.errorHandler = logSanitizer2;
        this.reader = logStreamReader2;
        this.writer = eventParser2;
        this.writerPool = eventProcessor2;
        this.flusher = payloadHandler2;
        this.closer = networkSender2;
        this.scheduler = configLoader2;
        this.retryPolicy = securityManager2;
        this.running = new AtomicBoolean(false);
    }

    /**
     * Queues two SessionDeletionTask instances for the same error code on the dispatcher, the
     * first built with an extra 0 argument. If either execute call throws ErrorWithCode, any
     * remaining call is skipped and the message of the original exception e, not of the nested
     * one, is logged; other exceptions from execute propagate to the caller.
     */
    public final void handleError(Exception e, int errorCode) {
        PackManager packManager = this.dispatcher;
        try {
            packManager.execute(new SessionDeletionTask(packManager, errorCode, 0));
            packManager.execute(new SessionDeletionTask(packManager, errorCode));
        } catch (ErrorWithCode nested) {
            logger.error("Error during error handling: %s", new Object[]{e.getMessage()});
        }
    }
}
