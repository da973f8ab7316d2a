/*
 * Base for a session that is both a job and a continuation, with its own coroutine context.
 * resumeWith turns an outcome into either a CompletedWithError or the plain value and tries to
 * complete the job with it. handleResult then routes the final state to the overridable success or
 * failure hook. startCoroutineMode launches a block against this session in one of several ways
 * chosen by mode.
 */
package app.core;

public abstract class BaseSession extends JobBase implements Continuation, ContextHolder {
    public final CoroutineContext context;

    public BaseSession(CoroutineContext parentContext, boolean active) {
        super(active);
        // Registers with whatever the parent context holds under InterceptorKey.key, before this
        // session's own context is built.
        attachParent((Scope) parentContext.get(InterceptorKey.key));
        // The parent context plus this session; getContext and getCoroutineContext both return it.
        this.context = parentContext.plus(this);
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }

    @Override
    public final CoroutineContext getContext() {
        return this.context;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return this.context;
    }

    @Override
    public final String getDebugName() {
        return super.getDebugName();
    }

    @Override
    public final String getCancellationMessage() {
        return getClass().getSimpleName().concat(" was cancelled");
    }

    @Override
    public final void handleException(ServiceBindException e) {
        FileFactory.handleUncaught(this.context, e);
    }

    @Override
    public final void handleResult(Object obj) {
        if (obj instanceof CompletedWithError) {
            CompletedWithError failed = (CompletedWithError) obj;
            Throwable th = failed.cause;
            // The boolean passed is whether the failure's handled flag, read through its atomic
            // updater, is nonzero.
            onCompletedExceptionally(CompletedWithError.handledUpdater.get(failed) != 0, th);
            return;
        }
        onCompletedNormally(obj);
    }

    public void onCompletedExceptionally(boolean z, Throwable th) {
    }

    public void onCompletedNormally(Object obj) {
    }

    @Override
    public final void resumeWith(Object result) {
        Throwable th = FailureExtractor.getFailure(result);
        // A failure is wrapped as an unhandled CompletedWithError, while a success passes through
        // unchanged.
        Object state = tryComplete(th != null ? new CompletedWithError(false, th) : result);
        // When completion has to wait, afterCompletion is not called here.
        if (state != JobMarkers.COMPLETING_WAITING) {
            afterCompletion(state);
        }
    }

    public final void startCoroutineMode(int coroutineMode, BaseSession baseSession, CoroutineBlock block) {
        // Index 0 starts the block cancellably, 1 starts nothing, 2 creates and intercepts a
        // coroutine and resumes it with the unit value, 3 runs it at once; any other index throws.
        int index = StringUtils2.toIndex(coroutineMode);
        if (index != 0) {
            if (index != 1) {
                if (index != 2) {
                    if (index != 3) {
                        throw new ServiceBindException(0);
                    }
                    // run the block directly in this coroutine's context
                    Object invoke;
                    try {
                        CoroutineContext coroutineContext = this.context;
                        // The thread context is swapped in for the call and restored in finally,
                        // even when the block throws.
                        Object previous = ThreadContextHelper.update(coroutineContext, null);
                        try {
                            FileFactory.checkArity(2, block);
                            invoke = block.invoke(baseSession, this);
                        } finally {
                            ThreadContextHelper.restore(coroutineContext, previous);
                        }
                    } catch (Throwable th) {
                        // A throw from the block completes this session with that failure instead
                        // of propagating.
                        resumeWith(Validator.failure(th));
                        return;
                    }
                    // A suspended result means the block resumes this session itself later.
                    if (invoke != SuspendMarker.COROUTINE_SUSPENDED) {
                        resumeWith(invoke);
                    }
                } else {
                    FileFactory.intercept(FileFactory.createCoroutine(baseSession, this, block)).resumeWith(UnitValue.INSTANCE);
                }
            }
        } else {
            DrawableUtils.startCancellable(block, baseSession, this);
        }
    }
}
