/*
 * Binder that holds an ExtractionForegroundService, giving whoever obtains this binder direct
 * access to that service object.
 */
package app.core;

import android.os.Binder;

import com.google.android.play.core.assetpacks.ExtractionForegroundService;

public final class ServiceBinder extends Binder {

    public final ExtractionForegroundService service;

    public ServiceBinder(ExtractionForegroundService extractionForegroundService) {
        this.service = extractionForegroundService;
    }
}
