// Stand-in for the UMP consent SDK's ConsentRequestParameters.Builder (renamed ConsentOptions in
// the first commit): the options a consent information request is built from (ConsentRequest).
package app.core;

public final class ConsentOptions {
    public final int kind;
    public boolean tagForUnderAgeOfConsent;
    public String name;
    public BooleanHolder config;

    public ConsentOptions(int kind) {
        this.kind = kind;
    }
}
