/*
 * Immutable snapshot that copies the under-age flag, the name and the config from a ConsentOptions
 * at construction.
 */
package app.core;

public final class ConsentRequest {
    public final boolean enabled;
    public final String name;
    public final BooleanHolder config;

    public ConsentRequest(ConsentOptions options) {
        enabled = options.tagForUnderAgeOfConsent;
        name = options.name;
        config = (BooleanHolder) (Object) options.config;
    }
}
