/*
 * Callback that receives the error when a consent form fails to load.
 */
package app.core;

public interface ConsentFormListener {
    void onConsentFormLoadFailure(ConsentFormError consentFormError);
}
