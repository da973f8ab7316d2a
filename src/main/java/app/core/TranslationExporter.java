/*
 * Writes the strings a user changed into an Android string resource file, then sends that file as
 * a support message. doWork first reads the app's current value for each name into
 * translatedStrings and counts the entries of sourceStrings that are non-empty and differ from it.
 * It then writes only those entries. names, sourceStrings and translatedStrings are parallel
 * arrays read by the same index, and translatedStrings is overwritten. onPostExecute relies on the
 * activity and outputPath that doWork sets, and sends nothing when exportFailed is set.
 */
package app.core;

import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.util.Log;

import ccc71.nm.R;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import lib3c.ui.settings.activities.lib3c_translate;

public final class TranslationExporter extends ProgressTask {
    public final String[] names;
    public final String[] sourceStrings;
    public final String[] translatedStrings;
    public final lib3c_translate translator;
    public lib3c_translate activity;
    public int changedCount;
    public String outputPath;
    /**
     * Set on any exception while writing or closing the file; it stops onPostExecute from sending.
     */
    private boolean exportFailed;

    public TranslationExporter(lib3c_translate translator, Object dialog, String[] names, String[] sourceStrings, String[] translatedStrings) {
        super(dialog, R.string.text_processing, 2131231487, true);
        this.translator = translator;
        this.names = names;
        this.sourceStrings = sourceStrings;
        this.translatedStrings = translatedStrings;
    }

    @Override
    public final void doWork() {
        BufferedWriter bufferedWriter = null;
        String[] strArr = this.names;
        this.activity = this.translator;
        // Named after the translator's locale. Language fr with country CA gives
        // support/translation_fr-CA.txt, and an empty country gives translation_fr-.txt.
        this.outputPath = AppHelper.getDataDirectory(this.activity) + "/support/translation_"
                + this.activity.locale.getLanguage() + "-" + this.activity.locale.getCountry() + ".txt";
        try {
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                    outputPath), StandardCharsets.UTF_8), 8192);
            bufferedWriter.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            bufferedWriter.write("<resources>\n");
            int length = strArr.length;
            int i2 = 0;
            while (i2 < length) {
                String str = this.sourceStrings[i2];
                // Looks up the string by name in this app's resources. 0 means there is no such
                // string, which is recorded as empty.
                int identifier = this.activity.getResources().getIdentifier(strArr[i2], "string", this.activity.getPackageName());
                if (identifier != 0) {
                    try {
                        this.translatedStrings[i2] = this.activity.getString(identifier);
                    } catch (Resources.NotFoundException e) {
                        this.translatedStrings[i2] = "";
                    }
                } else {
                    this.translatedStrings[i2] = "";
                }
                // Counted only when the source is non-empty and stringComparator finds it
                // different from the current value. An unchanged "Save" is skipped, while a new
                // value for a missing resource counts.
                if (!(str == null || str.isEmpty() || DateFormats.stringComparator.compare(str, this.translatedStrings[i2]) == 0)) {
                    this.changedCount++;
                }
                i2++;
            }
            // The count goes into an XML comment ahead of the entries, which is why a first pass
            // counts and a second pass writes.
            bufferedWriter.write("<!-- update " + this.changedCount + " translations -->\n");
            int length2 = strArr.length;
            int i3 = 0;
            while (i3 < length2) {
                String str2 = this.sourceStrings[i3];
                if (str2 != null && !str2.isEmpty() && DateFormats.stringComparator.compare(str2, this.translatedStrings[i3]) != 0) {
                    // 37 is the character code of '%'. Strings containing it are marked
                    // formatted="false" so Android resource tools do not treat them as format
                    // strings.
                    if (str2.indexOf(37) == -1) {
                        bufferedWriter.write("<string name=\"" + strArr[i3] + "\">");
                        // Apostrophes get a backslash, three dots become an ellipsis character,
                        // newlines become \n and & becomes &amp;. For example, Don't...go is
                        // written as Don\'t…go.
                        bufferedWriter.write(str2.replace("'", "\\'").replace("...", "\u2026").replace("\n", "\\n").replace("&", "&amp;"));
                    } else {
                        bufferedWriter.write("<string name=\"" + strArr[i3] + "\" formatted=\"false\">");
                        bufferedWriter.write(str2.replace("'", "\\'").replace("...", "\u2026").replace("\n", "\\n").replace("&", "&amp;"));
                    }
                    bufferedWriter.write("</string>\n");
                }
                i3++;
            }
            bufferedWriter.write("</resources>\n");
            try {
                // Closing flushes the 8192-character buffer, so a failure here also counts as a
                // failed export.
                bufferedWriter.close();
            } catch (IOException e2) {
                Log.e("3c.ui", "Failed to prepare translation", e2);
                this.exportFailed = true;
            }
        } catch (Exception e3) {
            Log.e("3c.ui", "Failed to prepare translation", e3);
            this.exportFailed = true;
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e4) {
                }
            }
        } catch (Throwable th) {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e5) {
                }
            }
            throw th;
        }
    }

    @Override
    public final void onPostExecute(Void obj) {
        super.onPostExecute(obj);
        if (this.exportFailed) {
            return;
        }
        SupportFileWriter fileWriter = new SupportFileWriter(this.activity);
        fileWriter.subject = "Translation Request - " + this.translator.locale.getLanguage() + "-" + this.translator.locale.getCountry();
        fileWriter.recipient = "support@app-vendor.example";
        fileWriter.attachments.add(this.outputPath);
        String separator;
        // The separator written after the package name is a space when verifySignature passes and
        // a period otherwise.
        if (CommonUtils.verifySignature(this.activity)) {
            separator = " ";
        } else {
            separator = ".";
        }
        String packageName = this.activity.getPackageName();
        try {
            PackageInfo packageInfo = this.activity.getPackageManager().getPackageInfo(packageName, 0);
            fileWriter.body.append("Here is my new/updated translation (").append(packageName).append(separator).append(" - ")
                    .append(packageInfo.versionName).append(")\r\n\r\n");
        } catch (Exception e) {
            // If the package info lookup fails, the version is written as 0.1 instead of
            // versionName.
            StringUtils.appendAll(fileWriter.body, "Here is my new/updated translation (", packageName, separator, " - 0.1)\r\n\r\n");
        }
        // Sends the message with the request-translation string as its title, a subject naming the
        // locale and the exported file attached.
        fileWriter.send(this.activity.getString(R.string.text_request_translation));
    }
}
