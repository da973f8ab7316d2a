package lib3c.app.network.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.core.FilterType;
import app.core.WifiOffDbHelper;
import ccc71.nm.R;
import lib3c.ui.widgets.lib3c_check_box;

@RunWith(RobolectricTestRunner.class)
public class filter_dialog_test {

	/** Opens the filter the way the firewall tab's filter menu does. */
	private static filter_dialog open(String text, Boolean wifi) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, filter_dialog.class).putExtra("filterType", FilterType.All).putExtra("textFilter", text);
		if (wifi != null) intent.putExtra("filterWiFiAllowed", wifi);
		filter_dialog dialog = Robolectric.buildActivity(filter_dialog.class, intent).create().start().resume().get();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	private static Intent ok(filter_dialog dialog) {
		dialog.onClick(dialog.findViewById(R.id.button_ok));
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		return shadowOf(dialog).getResultIntent();
	}

	@Test
	public void chosenFilterIsReturnedAndSearchIsRemembered() {
		filter_dialog dialog = open("mail", true);
		assertEquals("mail", dialog.searchView.getQuery().toString());
		assertTrue(((lib3c_check_box) dialog.findViewById(R.id.cb_wifi)).isChecked());

		// submitted twice: remembered once in the search history
		dialog.searchView.setQuery("maps", true);
		dialog.searchView.setQuery("maps", true);
		WifiOffDbHelper db = new WifiOffDbHelper(dialog);
		Cursor history = db.getHistory("app_filter");
		assertEquals(1, history.getCount());
		history.close();
		db.close();

		// user apps off leaves the system apps; a click takes checked Wi-Fi to "not allowed"
		((lib3c_check_box) dialog.findViewById(R.id.cb_user)).setChecked(false);
		assertTrue(((lib3c_check_box) dialog.findViewById(R.id.cb_system)).isChecked());
		lib3c_check_box wifi = dialog.findViewById(R.id.cb_wifi);
		wifi.performClick();
		assertTrue(wifi.indeterminate);

		Intent result = ok(dialog);
		assertEquals(FilterType.System, result.getSerializableExtra("filterType"));
		assertEquals("maps", result.getStringExtra("textFilter"));
		assertEquals(Boolean.FALSE, result.getExtras().get("filterWiFiAllowed"));
		assertFalse(result.hasExtra("filterAPNAllowed"));
	}

	@Test
	public void emptyFilterTextKeepsEverything() {
		filter_dialog dialog = open("", null);
		assertTrue(dialog.onQueryTextChange(""));
		assertEquals(View.VISIBLE, dialog.closeButton.getVisibility());
		Intent result = ok(dialog);
		assertEquals(FilterType.All, result.getSerializableExtra("filterType"));
		assertEquals("", result.getStringExtra("textFilter"));
		assertFalse(result.hasExtra("filterWiFiAllowed"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void checkedAndUncheckedBoxesShowApart() {
		lib3c_check_box wifi = open("", true).findViewById(R.id.cb_wifi);
		int checked = shownColor(wifi);
		wifi.setChecked(false);
		assertNotEquals(checked, shownColor(wifi));
	}

	private static int shownColor(lib3c_check_box box) {
		Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		Drawable mark = box.getButtonDrawable();
		mark.setBounds(0, 0, 24, 24);
		mark.draw(new Canvas(bitmap));
		return bitmap.getPixel(12, 12);
	}
}
