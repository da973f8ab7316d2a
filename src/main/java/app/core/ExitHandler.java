/*
 * Ends the process with status 0 on any result, ignoring the flag.
 */
package app.core;

public final class ExitHandler implements ResultCallback6 {
    @Override // app.core.ResultCallback6
    public final void onResult(boolean z) {
        System.exit(0);
    }
}
