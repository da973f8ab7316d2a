/*
 * Abstract key that pairs another key with key info, always storing an unwrapped base key.
 */
package app.core;

public abstract class BaseKeyWrapper implements MarkerInterface3 {

    /**
     * The base key.
     */
    public final MarkerInterface3 baseKey;

    /**
     * The key info.
     */
    public final KeyHolder keyInfo;

    public BaseKeyWrapper(MarkerInterface3 baseKey, KeyFactory keyInfo) {
        Validator.checkNotNullMessage(baseKey, "baseKey");
        this.keyInfo = keyInfo;
        // Unwrapping one level is enough, because every wrapper's final baseKey was already
        // unwrapped by this same constructor, so wrappers never nest.
        if (baseKey instanceof BaseKeyWrapper) {
            this.baseKey = ((BaseKeyWrapper) baseKey).baseKey;
        } else {
        	this.baseKey = baseKey;
        }
    }
}
