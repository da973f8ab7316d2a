/*
 * Asset-module callback for errors: it releases its callback from the service connection, logs the
 * error code, and calls notifyModuleCompleted again with a retry budget one lower.
 */
package app.core;

import android.os.Bundle;

public final class ModuleRetryCallback extends AssetModuleCallback {

    public final AssetPackService moduleManager;
    public final int moduleId;
    public final String moduleName;
    public final int retryCount;

    public ModuleRetryCallback(AssetPackService moduleManager, TaskCompletionSource taskCompletionSource, int moduleId, String moduleName, int retryCount) {
        super(moduleManager, taskCompletionSource);
        this.moduleManager = moduleManager;
        this.moduleId = moduleId;
        this.moduleName = moduleName;
        this.retryCount = retryCount;
    }

    @Override
    public final void onModuleError(Bundle bundle) {
        this.moduleManager.serviceConnection.release(this.callback);
        int errorCode = bundle.getInt("error_code");
        AssetPackService.LOGGER.log("onError(%d), retrying notifyModuleCompleted...", Integer.valueOf(errorCode));
        // A retryCount of 0 ends the chain, so the error is only logged; e.g. a budget of 2 passes
        // 1 to the next call.
        if (this.retryCount > 0) {
            int i = retryCount - 1;
            this.moduleManager.notifyModuleCompleted(this.moduleId, i, this.moduleName);
        }
    }
}
