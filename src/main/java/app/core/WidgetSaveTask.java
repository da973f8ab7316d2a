/*
 * Saves the firewall rules to a text file and then reports the outcome. doInBackground creates
 * missing parent folders, loads the rules into a new Firewall and writes its string form. It
 * records success in saved, which onPostExecute reads to show either a confirmation dialog with
 * the path or a failure toast.
 */
package app.core;

import android.app.Activity;
import android.content.DialogInterface;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import lib3c.widgets.R;

public final class WidgetSaveTask extends BackgroundTask4
{
    /**
     * Used here just to look up strings.
     */
    public final FirewallFragment resources;
    public final String filePath;
    public final Activity activity;
    public boolean saved;

    public static final int RESULT_OK = 0;


    public WidgetSaveTask(FirewallFragment resources, String filePath, Activity activity)
    {
        this.resources = resources;
        this.filePath = filePath;
        this.activity = activity;
    }

    @Override
    public final Object doInBackground(Object[] arg0)
    {
        Void result = null;

        File file = new File(this.filePath);
        File parentFile = file.getParentFile();
        // The mkdirs result is not checked; if it fails, FileWriter throws and saved stays false.
        if (parentFile != null && !parentFile.exists())
            parentFile.mkdirs();

        Firewall firewall = new Firewall(this.activity);
        firewall.loadRules();

        String data = firewall.toString();

        BufferedWriter out = null;
        try
        {
            out = new BufferedWriter(new FileWriter(this.filePath), 100);
            out.write(data);
            out.close();
            // Set only after close, which flushes the buffer, succeeds, so a failed write or flush
            // leaves it false and the failure toast shows.
            this.saved = true;
        }
        catch (IOException e)
        {
            // Ignore
        }
        finally
        {
            // A second close on a BufferedWriter has no effect, so this matters only when write or
            // close threw.
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    // Ignore
                }
            }
        }

        return result;
    }

    @Override
    public final void onPostExecute(Object result)
    {
        if (this.saved)
        {
            ConfirmDialog dialog = new ConfirmDialog(this.activity, this.resources.getString(R.string.text_widget_saved) + " " + filePath,
                    new DialogOkListener(3, this.activity, this.filePath));
            // The negative button is relabelled with the platform OK text.
            dialog.alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(android.R.string.ok);
            dialog.show();
        }
        else
        {
            CommonUtils.showToastRes(this.activity, R.string.text_widget_saved_ko);
        }
    }
}
