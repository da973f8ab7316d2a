/*
 * Mutable holder for one purchase flow's state, read and written through public fields.
 */
package app.core;

import com.google.android.gms.internal.play_billing.zzu;

import java.util.ArrayList;

public final class BuyParams {
    public boolean enabled;
    public String sku;
    public String token;
    public zzu response;
    public OldPurchaseParams purchaseParams;
    public ArrayList items;
    public boolean complete;
}
