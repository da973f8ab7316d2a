package lib3c.ui.settings.activities;

import app.core.AppHelper;
import app.core.PreferenceEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class lib3c_versioning_test {

	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}

	@Test
	public void notesShowOnceAfterAnUpgradeUnlessDeclined() {
		Application app = RuntimeEnvironment.getApplication();
		// stored at once: an apply would finish on another thread, after the check below stores 1.0
		PreferenceEditor stored = AppHelper.newEditor();
		stored.putString("InstalledVersion", "0.9");
		stored.commit();
		lib3c_versioning.showVersioning(app, false);
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(lib3c_versioning.class.getName(), shown.getComponent().getClassName());
		assertEquals("1.0", lib3c_versioning.getInstalledVersion());
		lib3c_versioning.showVersioning(app, false);
		assertNull(shadowOf(app).getNextStartedActivity());

		// the screen groups the "version|line" notes under one header per version
		lib3c_versioning notes = Robolectric.buildActivity(lib3c_versioning.class, shown).setup().get();
		ListView list = find(notes.getWindow().getDecorView(), ListView.class);
		// the list takes the room above the "do not remind me" box
		ShadowLooper.idleMainLooper();
		assertTrue(list.getHeight() > 0);
		ListAdapter rows = list.getAdapter();
		assertTrue(rows.getCount() > 2);
		TextView first = (TextView) ((ViewGroup) rows.getView(0, null, list)).getChildAt(0);
		assertEquals("1.1", first.getText().toString());
		TextView second = (TextView) ((ViewGroup) rows.getView(1, null, list)).getChildAt(1);
		assertEquals("\u2022 Wi-Fi signal and speed\n\u2022 Firewall filter by tag", second.getText().toString());

		// "do not remind me" stops the notes after the next upgrade
		find(notes.getWindow().getDecorView(), CheckBox.class).setChecked(true);
		lib3c_versioning.setInstalledVersion("0.9");
		lib3c_versioning.showVersioning(app, false);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
