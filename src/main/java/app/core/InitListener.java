package app.core;

/**
 * Callback told once whether an initialisation (billing, licence, purchases) or a confirmation
 * succeeded; the same boolean result as the dialog callbacks, so it extends ResultCallback6.
 */
public interface InitListener extends ResultCallback6 {
}
