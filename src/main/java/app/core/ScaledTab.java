package app.core;

/**
 * A tab whose views are themed with a smaller font (0.8 of the app font size).
 */
public interface ScaledTab {
}
