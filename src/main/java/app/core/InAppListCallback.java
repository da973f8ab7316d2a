package app.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Once the in-app products' details are loaded, fills the in-app list dialog on the main thread.
 */
public final class InAppListCallback implements InitListener {
    public final SortPermissionHelper helper;
    public final String[] productIds;
    public final String productId;

    public InAppListCallback(SortPermissionHelper helper, String[] productIds, String productId) {
        this.helper = helper;
        this.productIds = productIds;
        this.productId = productId;
    }

    @Override
    public void onResult(boolean loaded) {
        new Handler(Looper.getMainLooper()).post(new InAppListLoader(this, productIds, productId));
    }
}
