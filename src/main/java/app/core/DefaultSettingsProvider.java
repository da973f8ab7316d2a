/*
 * Fallback SettingsProvider: it reports header id 0 and lib3c_ui_settings as the settings screen.
 * The widget export, imported-settings update, cache clearing and support-file hooks all do
 * nothing, so callers can invoke them unconditionally.
 */
package app.core;

import android.content.Context;

import lib3c.ui.settings.lib3c_ui_settings;

public final class DefaultSettingsProvider implements SettingsProvider {
	/* (non-Javadoc)
	 * @see app.core.SettingsProvider#getHeaderId()
	 */
	@Override
	public final int getHeaderId() {
		// 0 is never a valid Android resource id, so this stands for no header.
		return 0;
	}

	/* (non-Javadoc)
	 * @see app.core.SettingsProvider#getSettingsActivity()
	 */
	@Override
	public final Class<? extends android.app.Activity> getSettingsActivity() {
		return lib3c_ui_settings.class;
	}

	/* (non-Javadoc)
	 * @see app.core.SettingsProvider#exportWidgets(android.content.Context)
	 */
	@Override
	public final void exportWidgets(Context context) {
	}

	/* (non-Javadoc)
	 * @see app.core.SettingsProvider#updateImportedSettings(android.content.Context, java.lang.String, java.lang.String)
	 */
	@Override
	public final void updateImportedSettings(Context context, String original_settings, String saved_settings) {
	}

	/* (non-Javadoc)
	 * @see app.core.SettingsProvider#clearCache(android.content.Context)
	 */
	@Override
	public final void clearCache(Context context) {
	}

	/* (non-Javadoc)
	 * @see app.core.SettingsProvider#addSupportFiles(android.content.Context, app.core.SupportFiles, java.lang.String, app.core.Marker4)
	 */
	@Override
	public final void addSupportFiles(Context context, SupportFileWriter content, String panelLabel,
			Marker4 srv_supp) {
	}
}
