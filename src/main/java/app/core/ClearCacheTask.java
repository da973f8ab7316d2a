/*
 * Runs a cache-related job off the UI thread and then reports success with a toast. The mode
 * chosen at construction decides the work: mode 0 shows a confirmation dialog for every
 * ActionType, and any other mode clears the cache for the fragment's activity. Both paths show the
 * same success message through the settings object once the background step returns.
 */
package app.core;

import ccc71.nm.R;

import lib3c.ui.settings.fragments.lib3c_general_fragment;
import lib3c.ui.settings.lib3c_ui_settings;

public final class ClearCacheTask extends BackgroundTask4<Void, Void, Void> {
    public final int mode;
    public final lib3c_ui_settings settings;
    public final lib3c_general_fragment fragment;

    public ClearCacheTask(lib3c_general_fragment fragment, lib3c_ui_settings settings, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.settings = settings;
    }

    @Override
    public Void doInBackground(Void... params) {
        // Mode 0 walks ActionType.values() in declaration order and shows one dialog per constant,
        // while every non-zero mode falls through to the cache clear.
        switch (mode) {
            case 0:
                for (int i = 0; i < ActionType.values().length; i++) {
                    ConfirmDialog.show(ActionType.values()[i]);
                }
                break;
            default:
                UiHelper.createSettingsProvider().clearCache(fragment.getActivity());
                break;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // Both branches show the same success string, so the mode only changes the background
        // work.
        switch (mode) {
            case 0:
                CommonUtils.showToastRes(settings, R.string.text_op_success);
                break;
            default:
                CommonUtils.showToastRes(settings, R.string.text_op_success);
                break;
        }
    }
}
