/*
 * Marker interface adding no members beyond those inherited from BaseMarker.
 */
package app.core;

public interface ChainedMarker2 extends BaseMarker {

}
