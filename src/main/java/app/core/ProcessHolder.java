/*
 * Holds a native process together with its streams so they can be waited on and torn down
 * together. It also serves as the confirmation callback that starts a settings import. stopProcess
 * clears the process reference and guards every close.
 */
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
 * Its fields are untyped and mean different things per use: a process and streams, or the
 * settings import request (process = help fragment, target = activity, intent = settings
 * activity, stream = picked Uri).
 */
public final class ProcessHolder implements ResultCallback6 {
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

    public final void stopProcess() {
        // The process is destroyed and the field cleared, so a second call only retries the stream
        // closes.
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
            process = null;
        }
        // Each close sits in its own try. A null field, a wrong type or a failing close therefore
        // does not stop the other two from closing.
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
        // 255 is returned when there is no process or waiting failed. In the failure case, the
        // process and streams have already been stopped.
        return 255;
    }

    @Override
    public final void onResult(boolean result) {
        if (result) {
            // Only a positive answer starts the import, and target must then hold the Activity.
            new ImportSettingsTask(this, (Activity) target).executeUI();
        }
    }

    public ProcessHolder() {
        target = null;
        intent = new ArrayList();
        stream = null;
        process = "";
    }

    /**
     * Leaves every field null.
     */
    public ProcessHolder(int i) {
    }
}
