/*
 * Handles a preference click by picking one of four actions from the mode fixed at construction.
 * Mode 0 opens the versioning activity with the donate option off. Mode 1 starts a support report
 * task. Mode 2 asks the Storage Access Framework for a zip file to create, and any other mode asks
 * for one to open. Both file requests are started from the fragment for a result, so the chosen
 * document comes back to that fragment under request code 1355 for saving and 1354 for loading.
 */
package app.core;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import ccc71.nm.R;

import lib3c.ui.settings.activities.lib3c_versioning;
import lib3c.ui.settings.fragments.lib3c_help_fragment;

public final class HelpClickListener implements Preference.OnPreferenceClickListener {
    public final lib3c_help_fragment fragment;
    /**
     * Values 0, 1 and 2 have their own cases; every other value falls to the default open-file
     * case.
     */
    public final int mode;

    public HelpClickListener(lib3c_help_fragment fragment, int mode) {
        this.mode = mode;

        this.fragment = fragment;
    }

    @Override
    @SuppressWarnings("all")
    public boolean onPreferenceClick(Preference preference) {
        switch (mode) {
            case 0:
                fragment.startActivity (new Intent (fragment.getActivity(), lib3c_versioning.class).putExtra ("show_donate", false).setFlags (Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case 1:
                FragmentActivity activity = fragment.getActivity();
                new SupportReportTask(activity, activity.getString (R.string.text_preparing), activity).executeParallel();
                break;
            case 2:
                // Creates a new file in the Storage Access Framework
                Intent saveIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);

                // Filter to zip files
                saveIntent.setType("application/zip");

                // Default file name
                saveIntent.putExtra(Intent.EXTRA_TITLE, "toolbox_settings");

                // Launching can throw, for example when no app handles the document intent; the
                // error is only logged and the click still returns false.
                try {
                    fragment.startActivityForResult(saveIntent, 1355);
                }
                catch (Exception e) {
                    Log.e("3c.ui", "Failed to request setting file access", e);
                }
                break;
            default:
                // Opens an existing file in the Storage Access Framework
                Intent loadIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

                // Filter to zip files
                loadIntent.setType("application/zip");

                try {
                    fragment.startActivityForResult(loadIntent, 1354);
                }
                catch (Exception e) {
                    Log.e("3c.ui", "Failed to request setting file access", e);
                }
                break;
        }
        // Returning false reports the click as unhandled.
        return false;
    }
}
