package app.core;

/**
 * Shows the subscription screen of a SubscriptionsSetup (kind 1) on the thread that runs it.
 */
public final class PostRunnable implements Runnable {
    public final SubscriptionsSetup setup;
    public final int[] contentLines;
    public final int[] extraLines;
    public final String mode;
    public final int kind;

    public PostRunnable(SubscriptionsSetup setup, int[] contentLines, int[] extraLines, String mode, int kind) {
        this.setup = setup;
        this.contentLines = contentLines;
        this.extraLines = extraLines;
        this.mode = mode;
        this.kind = kind;
    }

    @Override
    public void run() {
        SubscriptionsSetup.showSubscriptions(setup, contentLines, extraLines, mode);
    }
}
