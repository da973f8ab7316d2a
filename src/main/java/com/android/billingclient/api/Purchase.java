/*
 * Wraps one purchase as its raw JSON text a and a second string b, and parses the JSON once in the
 * constructor into c. The accessors read product ids and the token from c. Equality compares both
 * strings, while the hash uses only the JSON text.
 */
package com.android.billingclient.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {

    /**
     * Pairs an e value with a list of purchases that may be null.
     */
    public static final class a {
        @Nullable
        public final List a;
        public final e b;

        public a(@NonNull e b, @Nullable List<Purchase> purchases) {
            this.a = purchases;
            this.b = b;
        }
    }

    public final String a;
    public final JSONObject c;
    public final String b;

    @NonNull
    public final ArrayList<String> b() {
        ArrayList<String> list = new ArrayList<>();
        // A productIds array takes precedence over a single productId; when neither key is
        // present, the list is empty.
        if (this.c.has("productIds")) {
            JSONArray optJSONArray = this.c.optJSONArray("productIds");
            if (optJSONArray != null) {
                for (int i = 0; i < optJSONArray.length(); i++) {
                    list.add(optJSONArray.optString(i));
                }
            }
        } else if (this.c.has("productId")) {
            list.add(this.c.optString("productId"));
        }
        return list;
    }

    @Override
    public final boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Purchase)) {
            return false;
        }
        Purchase purchase = (Purchase) obj;
        return TextUtils.equals(this.a, purchase.a) && TextUtils.equals(this.b, purchase.b);
    }

    /**
     * Throws JSONException on invalid text, so every instance holds a parsed c.
     */
    public Purchase(@NonNull String json, @NonNull String b) throws JSONException {
        this.a = json;
        this.b = b;
        this.c = new JSONObject(this.a);
    }

    @NonNull
    public final String a() {
        // Prefers token and falls back to purchaseToken, returning an empty string when both are
        // absent.
        return this.c.optString("token", this.c.optString("purchaseToken"));
    }

    @Override
    public final int hashCode() {
        // Hashing only a stays consistent with equals, since equal objects share a.
        return this.a.hashCode();
    }

    @Override
    @NonNull
    public final String toString() {
        String valueOf = String.valueOf(this.a);
        return valueOf.length() != 0 ? "Purchase. Json: ".concat(valueOf) : new String("Purchase. Json: ");
    }
}
