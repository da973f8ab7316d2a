package lib3c.widgets.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import ccc71.at.widgets.at_widget_data_1x1;
import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.widgets.R;

@RunWith(RobolectricTestRunner.class)
public class lib3c_widget_enable_prefs_test {
	private ActivityController<lib3c_ui_settings> controller;
	private final Application app = RuntimeEnvironment.getApplication();
	private final ComponentName receiver = new ComponentName(app, at_widget_data_1x1.class);

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop().destroy();
		app.getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
	}

	@Test
	public void switchingAWidgetOffDisablesItsReceiver() {
		app.getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
		Intent open = new Intent(app, lib3c_ui_settings.class).putExtra(":android:show_fragment", lib3c_widget_enable_prefs.class.getName());
		controller = Robolectric.buildActivity(lib3c_ui_settings.class, open).setup();
		ShadowLooper.idleMainLooper();
		PreferenceFragmentCompat page = (PreferenceFragmentCompat) controller.get().getSupportFragmentManager().findFragmentById(ccc71.nm.R.id.settings_container);
		TwoStatePreference data1x1 = page.findPreference(app.getString(R.string.PREFSKEY_WIDGETS_ENABLE_DATA_1x1));
		assertTrue(data1x1.isChecked());

		data1x1.performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
	}
}
