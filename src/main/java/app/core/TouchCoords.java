package app.core;

/**
 * Last touch position and pinch width of a drag or zoom gesture, in pixels.
 */
public final class TouchCoords {
    public int lastX;
    public int pinchWidth;
}
