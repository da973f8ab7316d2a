package app.core;

/**
 * Listener type taken by lib3c_seek_value_bar.setOnValueChangedBackground, which ignores it.
 */
public interface OnValueChangedBackgroundListener {
}
