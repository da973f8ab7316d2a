/*
 * A stateless serializable class that exposes one shared INSTANCE.
 */
package app.core;

import java.io.Serializable;

public final class Sentinel2 implements Serializable {
    public static final Sentinel2 INSTANCE = new Sentinel2();
}
