package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

/**
 * Its fields are untyped and mean different things per interface: a process and streams, a split
 * installer, or an activity.
 */
public final class ProcessHolder implements ZipScanner, AdStatusListener, ResultCallback6 {
    public Object target;
    public Object intent;
    public Object stream;
    public Object process;

    public ProcessHolder(Object process, Object target, Object intent, Object stream) {
        this.process = process;
        this.target = target;
        this.intent = intent;
        this.stream = stream;
    }

    @Override
    public final void scan(ZipFile zipFile, HashSet hashSet) throws IOException {
        SplitFileExtractor extractor = (SplitFileExtractor) process;
        SplitFileInfo splitFileInfo = (SplitFileInfo) target;
        TypedHolder holder = new TypedHolder(this, 15);
        Pattern pattern = SplitFileExtractor.pattern;
        extractor.extractFiles(splitFileInfo, hashSet, holder);
    }

    /**
     * Destroys the process, then closes all three streams, ignoring close failures.
     */
    public final void stopProcess() {
        java.lang.Process originalProcess = (java.lang.Process) process;
        if (originalProcess != null) {
            try {
                Log.w("3c.lib", "Terminating process " + originalProcess);
                java.lang.Process process1 = (java.lang.Process) process;
                if (process1 != null) {
                    process1.destroy();
                }
            } catch (Throwable ignored3) {
                Log.e("3c.lib", "Failed terminating process " + originalProcess);
            }
            // Cleared so a second stop does not destroy it again.
            process = null;
        }
        try {
            ((InputStream) stream).close();
        } catch (Exception ignored) {
        }

        try {
            ((OutputStream) target).close();
        } catch (Exception ignored2) {
        }

        try {
            ((InputStream) intent).close();
        } catch (Exception ignored1) {
        }
    }


    /**
     * Returns the exit code, or 255 when there is no process or waiting fails.
     */
    public final int waitForProcess() {
        java.lang.Process process1 = (java.lang.Process) process;
        if (process1 != null) {
            try {
                return process1.waitFor();
            } catch (Throwable e3) {
                Log.w("3c.lib", "Error waiting for native process to end", e3);
                stopProcess();
            }
        }
        return 255;
    }

    @Override
    public final void onResult(boolean result) {
        // Settings are imported only after a positive answer.
        if (result) {
            new ImportSettingsTask(this, (Activity) target).executeUI();
        }
    }

    @Override
    public final void onSuccess() {
        SplitInstallService service = (SplitInstallService) process;
        // Status 5 or 6 is posted to the service handler so the callback runs on that thread.
        service.handler.post(new StatusUpdateRunnable(service, (StatusCallback) target, 5, 0));
    }

    @Override
    public final void onFailure(int errorCode) {
        SplitInstallService service = (SplitInstallService) process;
        service.handler.post(new StatusUpdateRunnable(service, (StatusCallback) target, 6, errorCode));
    }

    @Override
    public final void onVerificationRequired() {
        Intent intent = (Intent) this.intent;
        // The extra flag makes the broadcast fire once; a second verification request is logged as
        // an error.
        if (!intent.getBooleanExtra("triggered_from_app_after_verification", false)) {
            intent.putExtra("triggered_from_app_after_verification", true);
            ((Context) stream).sendBroadcast(intent);
        } else {
            ((SplitInstallService) process).logger.error("Splits copied and verified more than once.");
        }
    }

    public ProcessHolder() {
        target = null;
        intent = new ArrayList();
        stream = null;
        process = "";
    }

    public ProcessHolder(int i) {
    }
}
