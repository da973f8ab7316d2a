/*
 * Boot hook that reports itself as not required and does nothing at any stage, for callers that
 * need a BootListener without behavior.
 */
package app.core;

import android.content.Context;

/** No-Op implementation of {@link BootListener}. */
public final class NoOpBootHandler implements BootListener {
  @Override
  public boolean isRequired(Context context) {
    return false;
  }

  @Override
  public void postBoot(Context context) {}

  @Override
  public void backgroundBoot(Context context) {}

  @Override
  public void preBoot(Context context) {}

  @Override
  public void shutdownCleanup(Context context) {}
}
