/*
 * Recycles, on a minimum-priority thread, the bitmaps of a map of cached drawables handed over by
 * a PackageIconCache, then empties the map and asks for garbage collection.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.Collection;
import java.util.HashMap;

// Releases the bitmaps of a cached icon map on a background thread
public final class BitmapCacheTrimmer extends BackgroundThread {
    /**
     * Trim the cache on a different thread
     * @param user_data the cached drawables to release
     */
    public BitmapCacheTrimmer(PackageIconCache owner, HashMap user_data) {
        super(Thread.MIN_PRIORITY, user_data);
        this.owner = owner;
        // The thread starts inside the constructor, so owner must already be assigned here because
        // runThread reads it.
        start();
    }

    @Override
    public void runThread() {
        HashMap user_data = (HashMap) this.user_data;
        if (user_data.size() != 0) {
            for (BitmapDrawable value : ((Collection<BitmapDrawable>) user_data.values())) {
                if (value == null) continue;
                // Clearing the callback drops the drawable's link to whatever view it was drawn in
                // before its bitmap is recycled.
                value.setCallback(null);
                Bitmap bm = value.getBitmap();
                if (bm != null) {
                    final Context context = PackageIconCache.getContext(owner);
                    if (!bm.isRecycled()) {
                        // The platform default icon is fetched lazily and kept in
                        // DrawableUtils.defaultIcon, so its bitmap can be compared by reference on
                        // later entries.
                        if (DrawableUtils.defaultIcon == null) {
                            DrawableUtils.defaultIcon = context.getPackageManager().getDefaultActivityIcon();
                        }
                        // never recycle the shared default icon
                        if (DrawableUtils.defaultIcon instanceof BitmapDrawable) {
                            Bitmap defaultBm = ((BitmapDrawable) DrawableUtils.defaultIcon).getBitmap();
                            if (bm == defaultBm) {
                                continue;
                            }
                        }
                        bm.recycle();
                    }
                }
            }
            user_data.clear();
        }
        // Garbage collection is requested even when the map was already empty.
        System.gc();
    }

    public final PackageIconCache owner;
}
