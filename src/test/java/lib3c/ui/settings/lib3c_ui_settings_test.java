package lib3c.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.core.AppHelper;
import ccc71.nm.R;
import lib3c.ui.activities.lib3c_activity_control;
import lib3c.ui.settings.fragments.lib3c_header_fragment;
import lib3c.ui.settings.fragments.lib3c_theme_fragment;
import lib3c.ui.settings.prefs.lib3c_list_preference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class lib3c_ui_settings_test {

	/** Opens the settings the way the main menu and the settings buttons do. */
	private lib3c_ui_settings open(Class<? extends Fragment> page) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, lib3c_ui_settings.class);
		if (page != null)
			intent.putExtra(":android:show_fragment", page.getName());
		lib3c_ui_settings ui = Robolectric.buildActivity(lib3c_ui_settings.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return ui;
	}

	/** Picks an entry of a list preference as a tap in its dialog does. */
	private static void pick(lib3c_list_preference pref, String value) {
		pref.onClick();
		pref.onClick(pref.dialog, Arrays.asList(pref.getEntryValues()).indexOf(value));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void headersOpenThePages() {
		lib3c_ui_settings ui = open(null);
		lib3c_header_fragment headers = (lib3c_header_fragment) ui.getSupportFragmentManager().findFragmentById(R.id.settings_container);
		Preference theme = headers.findPreference("header_theme");
		assertNotNull(theme);
		headers.getPreferenceManager().getOnPreferenceTreeClickListener().onPreferenceTreeClick(theme);
		ShadowLooper.idleMainLooper();
		assertTrue(ui.getSupportFragmentManager().findFragmentById(R.id.settings_container) instanceof lib3c_theme_fragment);
	}

	@Test
	public void themeChangeIsStoredAndRestartsTheScreens() {
		lib3c_activity_control.instance = new lib3c_activity_control();
		lib3c_ui_settings ui = open(lib3c_theme_fragment.class);
		lib3c_theme_fragment page = (lib3c_theme_fragment) ui.getSupportFragmentManager().findFragmentById(R.id.settings_container);
		lib3c_list_preference theme = page.findPreference(ui.getString(R.string.PREFSKEY_LIGHT_THEME));
		String other = AppHelper.isLightTheme() ? "0" : "1";

		pick(theme, other);

		assertEquals(other, AppHelper.getPreferences().getString(ui.getString(R.string.PREFSKEY_LIGHT_THEME), null, false));
		assertEquals("1".equals(other), AppHelper.isLightTheme());
		assertEquals(ui.getString("1".equals(other) ? R.string.prefs_light_theme : R.string.prefs_dark_theme), theme.getSummary().toString());
	}

	@Test
	public void proOnlyItemStaysLockedWithoutLicence() {
		lib3c_ui_settings ui = open(lib3c_theme_fragment.class);
		lib3c_theme_fragment page = (lib3c_theme_fragment) ui.getSupportFragmentManager().findFragmentById(R.id.settings_container);
		lib3c_list_preference tabStyle = page.findPreference(ui.getString(R.string.PREFSKEY_TAB_STYLE));
		assertTrue(tabStyle.getTitle().toString().endsWith(ui.getString(R.string.locked)));
		String before = tabStyle.getValue();

		assertFalse(tabStyle.callChangeListener("1"));
		assertEquals(before, tabStyle.getValue());
	}
}
