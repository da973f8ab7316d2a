/*
 * Static helpers that forward location events to a LocationListenerCompat. Only dispatchLocations
 * acts: it delivers each entry, in list order, through onLocationChanged. The status, provider and
 * extras variants ignore their arguments.
 */
package app.core;

import android.location.Location;
import android.os.Bundle;

import androidx.core.location.LocationListenerCompat;

import java.util.List;

public abstract class LocationListenerHelper {

    public static void dispatchStatus(
            final LocationListenerCompat compat,
            final int status) {
        // nothing to do
    }

    public static void dispatchLocations(
            final LocationListenerCompat compat,
            final List locations) {
        // An empty list makes no calls; every element is cast to Location, so any other type
        // raises ClassCastException.
        int size = locations.size();
        for (int i = 0; i < size; ++i) {
            compat.onLocationChanged((Location) locations.get(i));
        }
    }

    public static void dispatchProviderDisabled(
            final LocationListenerCompat compat,
            final String provider) {
        // nothing to do
    }

    public static void dispatchProviderEnabled(
            final LocationListenerCompat compat,
            final String provider) {
        // nothing to do
    }

    public static void dispatchStatusExtras(
            final LocationListenerCompat compat,
            final String provider,
            final int status,
            final Bundle extras) {
        // nothing to do
    }
}
