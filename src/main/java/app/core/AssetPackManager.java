/*
 * Holds pack storage, a lazily supplied provider and executor, and a listener registry, and
 * switches that registry between foreground and background. When it moves to the foreground and no
 * receiver was registered, it also queues a task on the executor.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class AssetPackManager {

  public static final TagLogger TAG = new TagLogger("AssetPackManager", 9);

  public final PackStorage packStorage;
  public final LazyValue provider;
  public final AssetPackListenerRegistry stateRegistry;
  public final LazyValue executorProvider;

  public AssetPackManager(
      PackStorage packStorage,
      LazyValue provider,
      AssetPackListenerRegistry stateRegistry,
      AssetPackComponent component,
      LazyValue executorProvider) {
    new Handler(Looper.getMainLooper());
    this.packStorage = packStorage;
    this.provider = provider;
    this.stateRegistry = stateRegistry;
    this.executorProvider = executorProvider;
  }

  public final void applyState(final boolean fg) {
    ListenerRegistry installStateUpdateService = stateRegistry;
    boolean updateRegistered;
    // The receiver is read under the registry's lock before setActive runs, so the check shows the
    // state from before this call.
    synchronized (installStateUpdateService) {
      updateRegistered = installStateUpdateService.receiver != null;
    }
    installStateUpdateService.setActive(fg);
    if (fg && !updateRegistered) {
      ((Executor) executorProvider.get())
              .execute(
                      new TaskRunnable2(this, 5));
    }
  }
}
