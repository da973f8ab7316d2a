/*
 * Declares five abstract operations; the annotations require c to be called on the UI thread,
 * while the other four may be called from any thread.
 */
package com.android.billingclient.api;

import android.app.Activity;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import app.core.ConsumeListener;
import app.core.ConsumeRequest;
import app.core.PurchasesQueryListener;

public abstract class a {
    @UiThread
    @NonNull
    public abstract e c(@NonNull Activity activity, @NonNull c_2 flowParams);

    @AnyThread
    public abstract void d(@NonNull PurchasesQueryListener listener);

    @AnyThread
    public abstract boolean b();

    @AnyThread
    public abstract void a();

    /**
     * Returns nothing, so any result reaches the caller only through the ConsumeListener.
     */
    @AnyThread
    public abstract void e(@NonNull ConsumeRequest consumeRequest, @NonNull ConsumeListener consumeListener);
}
