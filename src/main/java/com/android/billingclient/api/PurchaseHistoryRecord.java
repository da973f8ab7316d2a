/*
 * Holds one purchase-history entry as raw JSON text a and a second string b, with c parsed from a
 * in the constructor, which throws JSONException on invalid text.
 */
package com.android.billingclient.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseHistoryRecord {

    public final String a;
    public final JSONObject c;
    public final String b;

    @Override
    public final boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PurchaseHistoryRecord)) {
            return false;
        }
        PurchaseHistoryRecord purchaseHistoryRecord = (PurchaseHistoryRecord) obj;
        // Two records are equal only when both a and b match; hashCode uses a alone, which equal
        // records always share.
        return TextUtils.equals(this.a, purchaseHistoryRecord.a) && TextUtils.equals(this.b, purchaseHistoryRecord.b);
    }

    public PurchaseHistoryRecord(@NonNull String json, @NonNull String b) throws JSONException {
        this.a = json;
        this.b = b;
        this.c = new JSONObject(this.a);
    }

    @Override
    public final int hashCode() {
        return this.a.hashCode();
    }

    @Override
    @NonNull
    public final String toString() {
        String valueOf = String.valueOf(this.a);
        return valueOf.length() != 0 ? "PurchaseHistoryRecord. Json: ".concat(valueOf) : new String("PurchaseHistoryRecord. Json: ");
    }
}
