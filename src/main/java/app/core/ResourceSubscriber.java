/*
 * Passes the key material and base key factory straight to BaseKeyWrapper, adding nothing.
 */
package app.core;

public final class ResourceSubscriber extends BaseKeyWrapper {
    public ResourceSubscriber(KeyMaterial keyMaterial, KeyFactory baseKey) {
        super(keyMaterial, baseKey);
    }
}
