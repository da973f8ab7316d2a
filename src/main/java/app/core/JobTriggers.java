/*
 * Static wrappers that each forward one call to a JobInfo.Builder content-trigger setter or to the
 * TriggerContentUri or SNIHostName constructor; the two no-argument methods do nothing.
 */
package app.core;

import android.app.job.JobInfo;
import android.net.Uri;

import javax.net.ssl.SNIHostName;

public abstract class JobTriggers {

    public static void emptyHook() {}

    public static void emptyStub() {}

    public static void setContentMaxDelay(JobInfo.Builder builder, long delay) {
        builder.setTriggerContentMaxDelay(delay);
    }

    public static JobInfo.TriggerContentUri createTriggerContentUri(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    public static void setContentUpdateDelay(JobInfo.Builder builder, long delay) {
        builder.setTriggerContentUpdateDelay(delay);
    }

    public static void addContentUri(
            JobInfo.Builder builder,
            JobInfo.TriggerContentUri uri) {
        builder.addTriggerContentUri(uri);
    }

    /**
     * The SNIHostName constructor throws NullPointerException for null and
     * IllegalArgumentException for a name that is not a valid hostname.
     */
    public static SNIHostName createSniHostName(String hostName) {
        return new SNIHostName(hostName);
    }
}
