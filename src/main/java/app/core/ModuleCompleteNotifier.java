/*
 * Remote task that tells the owner's bound service that one module of a session has completed.
 * execute builds a bundle holding the session id and module name. It sends this with the owner's
 * package name and a fresh options bundle, and passes a ModuleRetryCallback that carries the same
 * session, module, version and completion callback.
 */
package app.core;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public final class ModuleCompleteNotifier extends RemoteTask {

    public final AssetModuleService owner;
    public final TaskCompletion callback;
    public final int moduleVersion;
    public final int sessionId;
    public final String moduleName;


    public ModuleCompleteNotifier(AssetModuleService assetModuleService, TaskCompletion taskCompletion, int i, String str, TaskCompletion taskCompletion2, int i2) {
        // The first TaskCompletion goes to RemoteTask; the second is handed on to the
        // ModuleRetryCallback.
        super(taskCompletion);
        this.sessionId = i;
        this.moduleName = str;
        this.callback = taskCompletion2;
        this.moduleVersion = i2;
        this.owner = assetModuleService;
    }


    @Override
    public final void execute() {
        try {
            // Uses the owner's current connection, and the cast requires that it is an
            // AssetModuleServiceProxy.
            IInterface iInterface = this.owner.connection.service;
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", this.sessionId);
            bundle.putString("module_name", this.moduleName);
            ((AssetModuleServiceProxy) iInterface).notifyModuleCompleted(this.owner.packageName, bundle, AssetModuleService.createOptionsBundle(), new ModuleRetryCallback(this.owner, this.callback, this.sessionId, this.moduleName, this.moduleVersion));
        } catch (RemoteException e) {
            // A RemoteException is only logged, and no callback is invoked here.
            AssetModuleService.logger.error(e, "notifyModuleCompleted");
        }
    }


}
