/*
 * One callback object that implements several unrelated interfaces. Each interface method casts
 * target and payload to the types it expects. An instance therefore works only for the callback
 * that matches the objects it was built with, and the wrong pairing throws ClassCastException.
 * kind is read only by execute, where it picks between recording event counts and deleting events.
 * The other callbacks cover list results, future completion, billing connection, opening a file
 * explorer and launching a review flow.
 */
package app.core;

import android.app.Activity;
import android.util.Log;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.privacysandbox.ads.adservices.java.internal.CoroutineAdapterKt;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DialogOkListener implements CallbackToFutureAdapter.Resolver, Executable, ResultCallback6, ValueCallback,
        ResultListener2, OnCompleteListener {
    public final Object target;
    public final Object payload;
    public final int kind;

    public DialogOkListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onResponse(ResponseInfo response, List acodecData) {
        List response2 = (List) target;
        PermissionCallback pluginCallback = (PermissionCallback) payload;
        // Success means at least one list is present. For example, target null and acodecData of
        // two items gives a two-item list with success true, and two nulls give an empty list with
        // false.
        final boolean serviceSuccess = response2 != null || acodecData != null;

        // Merge whichever of the two lists are present
        ArrayList dataList = new ArrayList<>();
        if (serviceSuccess) {
            if (response2 != null) {
                dataList.addAll(response2);
            }
            if (acodecData != null) {
                dataList.addAll(acodecData);
            }
        }

        // Inform the callback of the result.
        if (pluginCallback != null) {
            pluginCallback.onResult(dataList, serviceSuccess);
        }
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        // Completion is handed to CoroutineAdapterKt with target treated as a Decorator.
        return CoroutineAdapterKt.asListenableFuture$lambda$0((Decorator)target, payload, completer);
    }

    @Override
    public void onSettingsLoaded(ResponseInfo responseInfo, List purchaseHistoryRecords) {
        ConsumeParams acknowledgePurchaseResponseListener = (ConsumeParams)target;
        InitListener consumeResponseListener = (InitListener)payload;
        // The billing client connects using target, and the response, records and listener are
        // bundled into a mode 6 PreferenceActionListener.
        BillingHelper.billingClient.connect(acknowledgePurchaseResponseListener, new PreferenceActionListener(responseInfo, purchaseHistoryRecords, consumeResponseListener, 6));
    }

    @Override
    public void onResult(boolean result) {
        Activity act = (Activity)target;
        String source = (String)payload;
        // The explorer opens at the payload path only on true, and false does nothing.
        if (result) {
            FileSource srcFile = AppHelper.openFileSource(source);
            AppHelper.openExplorer(act, srcFile, null);
        }
    }

    @Override
    public Object execute() {
        DatabaseHost databaseHost = (DatabaseHost) target;
        // Any kind other than 1 records each map entry as an EventRecord in the metrics store,
        // with the Integer count widened to long.
        switch (kind) {
            default: {
                Map<String, Integer> attributedEventCounts = (Map<String, Integer>) payload;
                for (Map.Entry<String, Integer> entry : attributedEventCounts.entrySet()) {
                    long eventCount = entry.getValue();
                    EventStore metricsStore = (EventStore) databaseHost.metricsStore;
                    metricsStore.record(
                            new EventRecord(entry.getKey(), PayloadType.INVALID_PAYLOD, eventCount));
                }
                break;
            }
            case 1: {
                Iterable<Long> ids = (Iterable<Long>) payload;
                EventStore eventStore = (EventStore) databaseHost.store;
                // With no ids, no statement is compiled. iterator() is called again inside
                // toIdList, so the iterable must support being iterated twice.
                if (ids.iterator().hasNext()) {
                    String query = "DELETE FROM events WHERE _id in " + EventStore.toIdList(ids);
                    eventStore.getDb().compileStatement(query).execute();
                }
                break;
            }
        }
        return null;
    }

    @Override
    public void onComplete(Task task) {
        BaseActivity3 frag = (BaseActivity3)target;
        ReviewManager manager = (ReviewManager)payload;
        // On success, the returned ReviewInfo starts the review flow on the activity.
        if (task.isSuccessful()) {
            // We can get the ReviewInfo object
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            manager.launchReviewFlow(frag, reviewInfo);
        } else {
            // Let the failure report itself
            Log.w("3c.ui", "Review flow not available", task.getException());
        }
    }
}
