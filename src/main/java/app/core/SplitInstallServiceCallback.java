/*
 * Binder callback stub registered under the ISplitInstallServiceCallback descriptor that keeps the
 * listener and the TaskCompletionSource it was created with.
 */
package app.core;

public final class SplitInstallServiceCallback extends AssetPackServiceStub {
    public final AdSearchCreator listener;
    public final TaskCompletionSource completionSource;

    public SplitInstallServiceCallback(AdSearchCreator listener, TaskCompletionSource completionSource) {
        super("com.google.android.play.core.splitinstall.protocol.ISplitInstallServiceCallback", 2);
        this.listener = listener;
        this.completionSource = completionSource;
    }
}
