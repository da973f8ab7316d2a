/*
 * Static helpers that create builders for Android ad-services requests, for web trigger
 * registration and for topics, and that mark an EditText as a handwriting delegate; clearState and
 * prepare do nothing.
 */
package app.core;

import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.adservices.topics.GetTopicsRequest;
import android.net.Uri;
import android.widget.EditText;

import java.util.List;

public abstract class RequestBuilders {
    /**
     * The trigger list and registration URI go straight to the platform builder constructor.
     */
    public static WebTriggerRegistrationRequest.Builder createWebTriggerRequestBuilder(List webTriggers, Uri registrationUri) {
        return new WebTriggerRegistrationRequest.Builder(webTriggers, registrationUri);
    }

    public static GetTopicsRequest.Builder createTopicsRequestBuilder() {
        return new GetTopicsRequest.Builder();
    }

    public static void clearState() {
    }

    public static void enableHandwriting(EditText editText) {
        editText.setIsHandwritingDelegate(true);
    }

    public static void prepare() {
    }
}
