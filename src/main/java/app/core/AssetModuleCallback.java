/*
 * Receives replies from the asset-pack service binder and settles the TaskCompletionSource shared
 * with the caller. Every handler first releases that task from one of the service's managers:
 * keep-alive replies use keepAliveManager and the rest use stateManager. Of these handlers, only
 * onError completes the task, with an AssetErrorResult built from the reply's error_code.
 */
package app.core;

import android.os.Bundle;

import java.util.ArrayList;

public abstract class AssetModuleCallback extends ServiceCallbackStub {
    public final TaskCompletionSource callback;
    public final AssetPackService service;

    public AssetModuleCallback(AssetPackService service, TaskCompletionSource taskCompletionSource) {
        // The first argument names the binder callback interface that this stub answers for.
        super("com.google.android.play.core.assetpacks.protocol.IAssetModuleServiceCallback", 0);
        this.service = service;
        this.callback = taskCompletionSource;
    }

    @Override
    public void onKeepAlive(Bundle bundle, Bundle extras) {
        // The keep-alive flag read from the bundle is only logged and does not change what is
        // released.
        this.service.keepAliveManager.release(this.callback);
        AssetPackService.logger.debug("onKeepAlive(%b)", Boolean.valueOf(bundle.getBoolean("keep_alive")));
    }

    @Override
    public void onGetSessionStates(ArrayList arrayList) {
        this.service.stateManager.release(this.callback);
        AssetPackService.logger.debug("onGetSessionStates");
    }

    @Override
    public void onError(Bundle bundle) {
        AssetPackStateManager assetPackStateManager = this.service.stateManager;
        TaskCompletionSource taskCompletionSource = this.callback;
        assetPackStateManager.release(taskCompletionSource);
        // Bundle.getInt returns 0 when error_code is absent, so the task then fails with code 0.
        int i = bundle.getInt("error_code");
        AssetPackService.logger.error("onError(%d)", Integer.valueOf(i));
        taskCompletionSource.setException(new AssetErrorResult(i));
    }

    @Override
    public void onGetChunkFileDescriptor(Bundle bundle, Bundle extras) {
        this.service.stateManager.release(this.callback);
        AssetPackService.logger.debug("onGetChunkFileDescriptor");
    }
}
