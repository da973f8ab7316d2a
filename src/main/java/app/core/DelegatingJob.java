/*
 * Couples a coroutine job with a message channel. Send, emit, iteration and close calls are
 * forwarded to the delegate channel. The job's own completion or cancellation closes or cancels
 * that channel.
 */
package app.core;

import java.util.concurrent.CancellationException;

public final class DelegatingJob extends BaseSession implements ProducerScope, MessageChannel {
	public final MessageChannel delegate;

	public DelegatingJob(CoroutineContext parentContext, ChannelImpl delegate) {
		super(parentContext, true);
		this.delegate = delegate;
	}

	@Override
	public void handleCompletion(boolean handled, Throwable th) {
		// A failed completion closes the channel with its cause. If the channel does not accept
		// the close and nobody handled the failure, it is reported as uncaught against the job's
		// target.
		if (!this.delegate.completeWithError(th) && !handled) {
			FileFactory.handleUncaughtException(this.target, th);
		}
	}

	@Override
	public void completeWith(Object obj) {
		UnitValue value = (UnitValue) obj;
		// Normal completion closes the channel with no cause.
		this.delegate.completeWithError(null);
	}

	@Override
	public boolean isActive() {
		return super.isActive();
	}

	@Override
	public void cancelWith(CancellationException cancellationException) {
		Object state = this.getState();
		// A job that has already failed or is already cancelling ignores further cancellation. A
		// missing exception is replaced by a default JobCancelledException.
		if (state instanceof FailedState) {
			return;
		}
		if (state instanceof FinishingState && ((FinishingState) state).isCancelling()) {
			return;
		}
		if (cancellationException == null) {
			cancellationException = new JobCancelledException(this.cancellationMessage(), null, this);
		}
		this.cancelInternal(cancellationException);
	}

	@Override
	public void sendElement(ChannelHandler element) {
		this.delegate.sendElement(element);
	}

	@Override
	public Object emit(Object obj, Continuation continuation) {
		return this.delegate.emit(obj, continuation);
	}

	@Override
	public boolean completeWithError(Throwable th) {
		return this.delegate.completeWithError(th);
	}

	@Override
	public Object tryEmit(Object obj) {
		return this.delegate.tryEmit(obj);
	}

	@Override
	public boolean isClosedForSend() {
		return this.delegate.isClosedForSend();
	}

	@Override
	public ChannelIterator iterator() {
		return this.delegate.iterator();
	}

	@Override
	public void cancelInternal(CancellationException cause) {
		// The channel is cancelled before the job itself.
		delegate.cancelWith(cause);
		this.cancelJob(cause);
	}
}
