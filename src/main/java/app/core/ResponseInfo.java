package app.core;

import com.google.android.gms.internal.play_billing.zzb;

public final class ResponseInfo {
    public int responseCode;
    public String debugMessage;

    /**
     * Starts with an empty debug message so it is never null.
     */
    public static BillingResultBuilder create() {
        BillingResultBuilder billingResultBuilder = new BillingResultBuilder();
        billingResultBuilder.debugMessage = "";
        return billingResultBuilder;
    }

    @Override
    public final String toString() {
        return StringUtils.concat("Response Code: ", zzb.zzg(this.responseCode), ", Debug Message: ", this.debugMessage);
    }
}
