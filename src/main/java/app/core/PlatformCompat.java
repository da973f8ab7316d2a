/*
 * Static wrappers that each make one Android framework call: building text precomputation
 * parameters from a paint, flagging a job as important while foreground, setting a job's required
 * network, and marking a view as an accessibility heading. Each flag setter passes true.
 */
package app.core;

import android.app.job.JobInfo;
import android.net.NetworkRequest;
import android.text.PrecomputedText;
import android.text.TextPaint;
import android.view.View;

public abstract class PlatformCompat {
    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint textPaint) {
        return new PrecomputedText.Params.Builder(textPaint);
    }

    public static void markImportantWhileForeground(JobInfo.Builder builder) {
        builder.setImportantWhileForeground(true);
    }

    public static void setJobRequiredNetwork(JobInfo.Builder builder, NetworkRequest networkRequest) {
        builder.setRequiredNetwork(networkRequest);
    }

    public static void setAccessibilityHeadingEnabled(View view) {
        view.setAccessibilityHeading(true);
    }
}
