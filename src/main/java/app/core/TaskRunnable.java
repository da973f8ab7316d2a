/*
 * Packs many small jobs into one Runnable: kind selects the branch in run(), and payload and
 * target are cast to whatever that branch needs. Kinds 0 to 3 report billing timeouts, 4 cancels a
 * slow future, 5 forwards purchase results, and 6 to 11 drive task continuations, listener
 * callbacks and callable execution. Kinds 12 to 19 handle asset-pack and split-install work, and
 * any other kind runs a worker loop over a bounded dispatcher's queue. Only the worker loop
 * reassigns payload.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzu;
import com.google.android.play.core.assetpacks.AssetPackState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReference;

public final class TaskRunnable implements Runnable {
   public final int kind;
   /**
    * Not final because the worker loop replaces it with each task it pulls from the dispatcher.
    */
   public Object payload;
   public final Object target;

   /**
    * Takes its arguments in the order kind, payload, target; the other constructor takes them in
    * reverse.
    */
   public TaskRunnable(int kind, Object payload, Object target) {
      this.kind = kind;
      this.payload = payload;
      this.target = target;
   }

   /**
    * Calls the listener under the entry's lock and skips it when listener is null, so a listener
    * cleared under that lock is not called afterwards.
    */
   private final void dispatchComplete() {
      synchronized (((ListenerEntry) this.target).lock) {
         if (((ListenerEntry) this.target).listener != null) {
            ((CompletionListener) ((ListenerEntry) this.target).listener).onComplete((PendingTask) this.payload);
         }
      }
   }

   /**
    * Uses the same locking as dispatchComplete. The finished task's exception goes through
    * CommonUtils.checkNotNull before the failure listener receives it.
    */
   private final void dispatchFailure() {
      synchronized (((ListenerEntry) this.target).lock) {
         if (((ListenerEntry) this.target).listener != null) {
            FailureListener listener = (FailureListener) ((ListenerEntry) this.target).listener;
            Exception exception = ((PendingTask) this.payload).getException();
            CommonUtils.checkNotNull(exception);
            listener.onFailure(exception);
         }
      }
   }

   /**
    * Passes getResult() of the finished task to the success listener under the same lock.
    */
   private final void dispatchSuccess() {
      synchronized (((ListenerEntry) this.target).lock) {
         if (((ListenerEntry) this.target).listener != null) {
            ((SuccessListener) ((ListenerEntry) this.target).listener).onSuccess(((PendingTask) this.payload).getResult());
         }
      }
   }

   @Override
   public final void run() {
      switch (this.kind) {
         // Kinds 0 to 3 share one shape: log an entry carrying the TIMEOUT result, then answer the
         // waiting listener with TIMEOUT and an empty or null body, so that listener still
         // receives a response.
         case 0: {
            BillingConnection connection = (BillingConnection) this.payload;
            ProductDetailsListener listener = (ProductDetailsListener) this.target;
            connection.logger.log(DrawableUtils.buildLogEntry(24, 7, BillingResults.TIMEOUT));
            ArrayList list = new ArrayList<>();
            ((ProductDetailsCallback) listener).onProductDetailsResponse(BillingResults.TIMEOUT, list);
            return;
         }
         case 1: {
            BillingConnection connection = (BillingConnection) this.payload;
            PurchaseHistoryListener listener = (PurchaseHistoryListener) this.target;
            connection.logger.log(DrawableUtils.buildLogEntry(24, 11, BillingResults.TIMEOUT));
            // Purchase history gets null here, not an empty list.
            listener.onPurchaseHistoryResponse(BillingResults.TIMEOUT, null);
            return;
         }
         case 2: {
            BillingConnection connection = (BillingConnection) this.payload;
            AcknowledgeListener listener = (AcknowledgeListener) this.target;
            connection.logger.log(DrawableUtils.buildLogEntry(24, 3, BillingResults.TIMEOUT));
            listener.onAcknowledgeResponse(BillingResults.TIMEOUT);
            return;
         }
         case 3: {
            BillingConnection connection = (BillingConnection) this.payload;
            PurchasesListener listener = (PurchasesListener) this.target;
            connection.logger.log(DrawableUtils.buildLogEntry(24, 9, BillingResults.TIMEOUT));
            // Query-purchases gets the value of zzu.zzk() as its body.
            listener.onQueryPurchasesResponse(BillingResults.TIMEOUT, zzu.zzk());
            return;
         }
         case 4: {
            Future future = (Future) this.payload;
            // A future that has already finished or been cancelled is left alone, and the fallback
            // does not run.
            if (future.isDone() || future.isCancelled()) {
               return;
            }

            // cancel(true) also interrupts the running task. target, when not null, is a fallback
            // Runnable that runs after the warning.
            future.cancel(true);
            zzb.zzj("BillingClient", "Async task is taking too long, cancel it!");
            if (this.target != null) {
               ((Runnable) this.target).run();
               return;
            }

            return;
         }
         case 5: {
            BillingConnection connection = (BillingConnection) this.payload;
            ResponseInfo result = (ResponseInfo) this.target;
            // Passes the result on with a null purchase list when a listener is set; otherwise
            // only a warning is logged.
            if (((BillingBroadcastReceiver) connection.broadcastManager.receiver).purchasesListener != null) {
               ((BillingBroadcastReceiver) connection.broadcastManager.receiver).purchasesListener.onPurchasesUpdated(result, null);
               return;
            }

            BillingBroadcastReceiver receiver = (BillingBroadcastReceiver) connection.broadcastManager.receiver;
            int registrationCount = BillingBroadcastReceiver.registrationCount;
            receiver.getClass();
            zzb.zzj("BillingClient", "No valid listener is set in BroadcastManager");
            return;
         }
         case 6: {
            // A cancelled antecedent cancels the continuation's result without calling then().
            if (((PendingTaskImpl) this.payload).canceled) {
               ((ContinuationListener) this.target).result.setCanceled();
               return;
            }

            Object value;
            try {
               // The continuation's return value becomes the result. A WrappedExecutionException
               // is unwrapped when its cause is an Exception, so the result carries the underlying
               // failure; otherwise the wrapper itself is stored.
               value = ((ContinuationListener) this.target).continuation.then((PendingTask) this.payload);
            } catch (WrappedExecutionException e) {
               if (e.getCause() instanceof Exception) {
                  ((ContinuationListener) this.target).result.setException((Exception) e.getCause());
                  return;
               }

               ((ContinuationListener) this.target).result.setException(e);
               return;
            } catch (Exception e) {
               ((ContinuationListener) this.target).result.setException(e);
               return;
            }

            ((ContinuationListener) this.target).result.setResult(value);
            return;
         }
         case 7: {
            Object continuationTarget = this.target;

            PendingTask nextTask;
            try {
               // Works like kind 6, with the same exception handling, except that then() returns
               // another task whose outcome is then forwarded to the continuation.
               nextTask = (PendingTask) ((ContinuationListener) continuationTarget).continuation.then((PendingTask) this.payload);
            } catch (WrappedExecutionException e) {
               if (e.getCause() instanceof Exception) {
                  ((ContinuationListener) continuationTarget).result.setException((Exception) e.getCause());
                  return;
               }

               ((ContinuationListener) continuationTarget).result.setException(e);
               return;
            } catch (Exception e) {
               ((ContinuationListener) continuationTarget).result.setException(e);
               return;
            }

            // A null task is reported as a NullPointerException through onFailure, and nothing is
            // chained.
            if (nextTask == null) {
               ((ContinuationListener) continuationTarget).onFailure(new NullPointerException("Continuation returned null"));
               return;
            }

            ContinuationListener _continuation = (ContinuationListener) continuationTarget;
            DirectExecutor _continuationExecutor = TaskExecutorHolder.DIRECT;
            // The continuation is registered as success, failure and canceled listener of the next
            // task, all on TaskExecutorHolder.DIRECT.
            nextTask.addSuccessListener(_continuationExecutor, _continuation);
            nextTask.addFailureListener(_continuationExecutor, _continuation);
            PendingTaskImpl nextTaskImpl = (PendingTaskImpl) nextTask;
            ListenerEntry entry = new ListenerEntry(_continuationExecutor, (CanceledListener) _continuation);
            nextTaskImpl.listenerQueue.add(entry);
            // The canceled listener goes straight into listenerQueue, and flushIfComplete delivers
            // it if nextTask has already finished.
            nextTaskImpl.flushIfComplete();
            return;
         }
         case 8:
            dispatchComplete();
            return;
         case 9:
            dispatchFailure();
            return;
         case 10:
            dispatchSuccess();
            return;
         case 11:
            try {
               // Errors and other throwables that are not Exceptions are wrapped in
               // RuntimeException, so each path ends the task with either a result or an
               // Exception.
               Object value = ((Callable) this.target).call();
               ((PendingTaskImpl) this.payload).setResult(value);
               return;
            } catch (Exception e) {
               ((PendingTaskImpl) this.payload).setException(e);
               return;
            } catch (Throwable e) {
               ((PendingTaskImpl) this.payload).setException(new RuntimeException(e));
               return;
            }
         case 12: {
            ListenerRegistry registry = (AssetPackController) this.payload;
            AssetPackState state = (AssetPackState) this.target;
            synchronized (registry) {
               // Iterates over a HashSet copy taken under the registry lock, so a callback that
               // adds or removes listeners does not disturb the loop. The order of callbacks is
               // not fixed.
               for (Iterator iterator = new HashSet<>(registry.listeners).iterator(); iterator.hasNext();) {
                  PackStateCallback callback = (PackStateCallback) iterator.next();
                  callback.onStateUpdate(state);
               }
            }
            return;
         }
         case 13: {
            AssetPackController controller = (AssetPackController) this.payload;
            Bundle bundle = (Bundle) this.target;
            PackManager packManager = controller.packManager;
            packManager.getClass();
            // The extractor loop starts only when the pack manager call returns true for this
            // bundle.
            if ((Boolean) packManager.runBlocking(new PackManagerTask(packManager, bundle, 0))) {
               ExtractorLoop loop = controller.extractorLoop;
               LazyProvider stateStoreProvider = loop.stateStoreProvider;
               Object[] args = new Object[0];
               PackLogger logger = ExtractorLoop.LOGGER;
               logger.info("Run extractor loop", args);
               AtomicBoolean looping = loop.looping;
               // compareAndSet lets just one caller run the loop at a time; a second caller logs
               // at debug level and returns while the first keeps draining tasks.
               if (looping.compareAndSet(false, true)) {
                  while (true) {
                     ExtractionTask task;
                     try {
                        task = loop.taskFinder.nextTask();
                     } catch (ExtractionException e) {
                        logger.error("Error while getting next extraction task: %s", e.getMessage());
                        int sessionId = e.sessionId;
                        // A failure to fetch a task marks the session failed only when its session
                        // id is zero or more. Setting task to null then ends the loop.
                        if (sessionId >= 0) {
                           ((SessionStateStore) stateStoreProvider.get()).markSessionFailed(sessionId);
                           loop.handleError(e, sessionId);
                        }
                        task = null;
                     }
                     if (task == null) {
                        break;
                     }
                     try {
                        if (task instanceof PackCheckTask) {
                           loop.packCheckHandler.handle((PackCheckTask) task);
                           continue;
                        }
                        if (task instanceof SliceVerifyTask) {
                           loop.sliceVerifyHandler.handle((SliceVerifyTask) task);
                           continue;
                        }
                        if (task instanceof PatchTask) {
                           loop.patchHandler.handle((PatchTask) task);
                           continue;
                        }
                        if (task instanceof MergeTask) {
                           loop.mergeHandler.handle((MergeTask) task);
                           continue;
                        }
                        if (task instanceof MetadataTask) {
                           loop.metadataHandler.handle((MetadataTask) task);
                           continue;
                        }
                        if (task instanceof CompletionTask) {
                           loop.completionHandler.handle((CompletionTask) task);
                           continue;
                        }
                        // An unknown task type is logged and skipped, and the loop goes on to the
                        // next task.
                        logger.error("Unknown task type: %s", task.getClass().getName());
                     } catch (Exception e) {
                        // A failing handler marks that task's session failed and reports the
                        // error, but the loop continues with the next task.
                        logger.error("Error during extraction task: %s", e.getMessage());
                        ((SessionStateStore) stateStoreProvider.get()).markSessionFailed(task.sessionId);
                        loop.handleError(e, task.sessionId);
                     }
                  }
                  // Cleared once no task remains, so a later call can start the loop again.
                  looping.set(false);
                  return;
               }
               logger.debug("runLoop already looping; return");
            }
            return;
         }
         case 14:
            ((IntentForwarder) this.payload).handler.handle((Intent) this.target);
            return;
         case 15: {
            MergeTaskHandler owner = (MergeTaskHandler) payload;
            MergeTask task = (MergeTask) target;
            owner.getClass();
            String string = (String) task.name;
            long timestamp = task.timestamp;
            // Kinds 15 and 16 store the same version, timestamp and name, each through its own
            // handler's storage.
            owner.storage.store(task.version, timestamp, string);
            return;
         }
         case 16: {
            CompletionTaskHandler owner = (CompletionTaskHandler) payload;
            CompletionTask task = (CompletionTask) target;
            owner.getClass();
            String string = (String) task.name;
            long timestamp = task.timestamp;
            owner.storage.store(task.version, timestamp, string);
            return;
         }
         case 17:
            try {
               SplitStorage storage = (SplitStorage) this.target;
               Set splits = (Set) this.payload;
               AtomicReference instance = SplitStorage.INSTANCE;
               // Failures are only logged, so no exception from the removal leaves this branch.
               storage.removeSplits(splits);
            } catch (Exception e) {
               Log.e("SplitCompat", "Failed to remove from splitcompat storage split that is already installed", e);
            }

            return;
         case 18: {
            ListenerDispatcher dispatcher = (ListenerDispatcher) this.payload;
            SessionState state = (SessionState) this.target;
            // Primary listeners receive the state before secondary ones.
            dispatcher.primaryListeners.notifyListeners(state);
            dispatcher.secondaryListeners.notifyListeners(state);
            return;
         }
         case 19: {
            StateUpdateRegistry registry = ((LocalInstallManager) target).listenerRegistry;
            InstallRequest request = (InstallRequest) payload;
            ArrayList arrayList = request.moduleNames;
            ArrayList languages = LocalInstallManager.toLanguageNames(request.locales);
            Bundle bundle = new Bundle();
            // Builds a session state bundle with session 0, status 5, error code 0 and zero byte
            // counts. module_names and languages are added only when not empty, so an empty
            // request leaves those keys out.
            bundle.putInt("session_id", 0);
            bundle.putInt("status", 5);
            bundle.putInt("error_code", 0);
            if (!arrayList.isEmpty()) {
               bundle.putStringArrayList("module_names", new ArrayList<>(arrayList));
            }
            if (!languages.isEmpty()) {
               bundle.putStringArrayList("languages", new ArrayList<>(languages));
            }
            bundle.putLong("total_bytes_to_download", 0L);
            bundle.putLong("bytes_downloaded", 0L);
            registry.dispatch(SessionState.fromBundle(bundle));
            return;
         }
         default: {
            // run queued tasks, yielding to the dispatcher after every 16 of them
            int count = 0;
            BoundedDispatcher worker;

            do {
               try {
                  ((Runnable) this.payload).run();
               } catch (Throwable e) {
                  // A throwing task is passed to CoroutineExceptions.handle and does not stop the
                  // loop.
                  CoroutineExceptions.handle(EmptyContext.INSTANCE, e);
               }

               worker = (BoundedDispatcher) this.target;
               AtomicIntegerFieldUpdater updater = BoundedDispatcher.runningWorkers;
               Runnable runnable = worker.nextTask();
               if (runnable == null) {
                  return;
               }

               this.payload = runnable;
            } while (++count < 16 || !worker.dispatcher.isDispatchNeeded(worker));

            worker.dispatcher.dispatch(worker, this);
            return;
         }
      }
   }

   /**
    * Same as the first constructor, with the arguments in the order target, payload, kind.
    */
   public TaskRunnable(Object target, Object payload, int kind) {
      this.kind = kind;
      this.target = target;
      this.payload = payload;
   }
}
