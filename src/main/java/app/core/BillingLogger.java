/*
 * Sends billing events to logger wrapped in a BillingLogEntry, skips them once initFailed is set,
 * and catches any Throwable the logging raises so the caller never sees it fail.
 */
package app.core;

import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzfz;

public final class BillingLogger {

    public boolean initFailed;

    public ProcessTimeSet logger;

    public final void logEvent(zzfz event) {
        if (initFailed) {
            zzb.zzj("BillingLogger", "Skipping logging since initialization failed.");
            return;
        }
        try {
            logger.log(new BillingLogEntry(event));
        } catch (Throwable th) {
            zzb.zzj("BillingLogger", "logging failed.");
        }
    }

}
