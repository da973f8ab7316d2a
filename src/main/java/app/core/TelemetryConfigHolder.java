/*
 * Lazily created single holder for a telemetry configuration; getInstance is synchronized, so
 * concurrent first calls share one instance. config starts as null, while defaultConfig is a fixed
 * configuration built from zero and false values.
 */
package app.core;

import com.google.android.gms.common.internal.RootTelemetryConfiguration;

/**
 * Singleton holder for a telemetry configuration
 */
public final class TelemetryConfigHolder {

    public static final RootTelemetryConfiguration defaultConfig = new RootTelemetryConfiguration(0,
            false,
            false,
            0,
            0);
    public static TelemetryConfigHolder instance;
    
    public RootTelemetryConfiguration config = null;
    
    /**
     * Returns a singleton instance of TelemetryConfigHolder
     */
    public static synchronized TelemetryConfigHolder getInstance() {
        if (instance == null) {
            instance = new TelemetryConfigHolder();
        }

        return instance;
    }
}
