package app.core;

/**
 * Callback interface for sign-out actions.
 */
public interface SignOutCallback {
  /**
   * Called when the sign-out process is complete.
   */
  void onSignOutComplete();
}
