/*
 * One callback object that implements several unrelated interfaces. Each interface method casts
 * target and payload to the types it expects. An instance therefore works only for the callback
 * that matches the objects it was built with, and the wrong pairing throws ClassCastException.
 * The callbacks cover list results, opening a file explorer and launching a review flow.
 */
package app.core;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DialogOkListener implements PurchasesQueryListener, ResultCallback6, OnCompleteListener {
    public final Object target;
    public final Object payload;
    public final int kind;

    public DialogOkListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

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
    public void onSettingsLoaded(ResponseInfo responseInfo, List purchaseHistoryRecords) {
        // Kind 6 answers the subscriptions query of the consent case: the lists are merged.
        if (kind == 6) {
            onResponse(responseInfo, purchaseHistoryRecords);
            return;
        }
        QueryParams acknowledgePurchaseResponseListener = (QueryParams)target;
        InitListener consumeResponseListener = (InitListener)payload;
        // The billing client queries the purchases of target's type (the subscriptions), and the
        // response, records and listener are bundled into a mode 6 PreferenceActionListener.
        BillingHelper.billingClient.queryPurchasesAsync(acknowledgePurchaseResponseListener, new PreferenceActionListener(responseInfo, purchaseHistoryRecords, consumeResponseListener, 6));
    }

    @Override
    public void onResult(boolean result) {
        Activity act = (Activity)target;
        String source = (String)payload;
        // The explorer opens at the payload path only on true, and false does nothing.
        if (result) {
            FileNode srcFile = AppHelper.openFileSource(source);
            AppHelper.openExplorer(act, srcFile, null);
        }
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
            ((ErrorCallback)task.getException()).onError();
        }
    }
}
