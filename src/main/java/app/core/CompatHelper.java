/*
 * Static pass-throughs to platform and CoordinatorLayout methods. Each one forwards its arguments
 * in a fixed order and returns the platform result unchanged, so callers reach these calls through
 * one class.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.Map;
import java.util.concurrent.Executor;

public abstract class CompatHelper {
    /**
     * Wraps a raw map in a TouchDelegateInfo; the platform constructor expects that map to go from
     * regions to views.
     */
    public static AccessibilityNodeInfo.TouchDelegateInfo createTouchDelegateInfo(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static void disableStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    /**
     * Passes 0 as the default style attribute and i as the default style resource.
     */
    public static void saveAttributeData(CoordinatorLayout coordinatorLayout, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i) {
        coordinatorLayout.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, 0, i);
    }

    /**
     * The flags arrive first here but are moved to bindService's second position. The return value
     * is bindService's own result.
     */
    public static boolean bindServiceCompat(int i, Context context, Intent intent, ServiceConnection serviceConnection, Executor executor) {
        return context.bindService(intent, i, executor, serviceConnection);
    }

    /**
     * Works like saveAttributeData with the two roles swapped: i is the default style attribute
     * and 0 the default style resource.
     */
    public static void saveAttributeDataReversed(CoordinatorLayout coordinatorLayout, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i) {
        coordinatorLayout.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, 0);
    }
}
