/*
 * Interface combining Completable and CancellableSource that exposes the shared ChannelDefaults
 * instance as a constant.
 */
package app.core;

public interface ElementKeys extends Completable, CancellableSource {
   ChannelDefaults companion = ChannelDefaults.INSTANCE;
}
