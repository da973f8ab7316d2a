/*
 * Writes a set of translations to a UTF-8 text file on a background thread, which starts as soon
 * as the object is built. The user data must be an Object array with the keys at index 0 and the
 * translations at index 1, paired by position. The output starts with a version line, then has one
 * key:translation line per entry.
 */
package app.core;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import lib3c.ui.settings.activities.lib3c_translate;
import lib3c.ui.settings.activities.lib3c_versioning;

public final class TranslationSaver extends BackgroundThread {
    public final lib3c_translate activity;

    public TranslationSaver(lib3c_translate activity, Object user_data) {
        super(1, user_data);
        this.activity = activity;
        start();
    }

    @Override
    public void runThread() {
        Object[] params = (Object[]) user_data;
        String[] keys = (String[]) params[0];
        String[] translations = (String[]) params[1];

        // The file sits in the app's data directory and is named after the locale, so language fr
        // with country FR gives translations.txt.fr-FR.txt.
        String filename = activity.getApplicationInfo().dataDir + "/translations.txt." + activity.locale.getLanguage() + "-" + activity.locale.getCountry() + ".txt";
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), StandardCharsets.UTF_8), 8*1024);
            writer.write("version:" + lib3c_versioning.getInstalledVersion() + "\n");
            int i = 0;
            // Newlines inside a translation are written as \n so each entry stays on one line; if
            // there are fewer keys than translations, keys[i++] throws and the catch below ends
            // the write.
            for (String tr : translations) {
                // write key
                writer.write(keys[i++]);
                // separator
                writer.write(":");
                // write translation (with some cleanup)
                writer.write(tr.replace("–","-").replace("...","…").replace("\n", "\\n"));
                // new line
                writer.write("\n");
            }
        }
        catch (Exception ex) {
            Log.e("3c.ui", "Failed to save translation", ex);
        }
        finally {
            // Closing also flushes the 8 KB buffer, so without it the last entries may never reach
            // the file.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
