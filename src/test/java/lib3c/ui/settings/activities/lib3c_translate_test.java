package lib3c.ui.settings.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.core.TranslationAdapter;
import lib3c.ui.progress.lib3c_ui_progress;
import lib3c.ui.progress.lib3c_ui_progress_service;
import ccc71.nm.R;

@RunWith(RobolectricTestRunner.class)
public class lib3c_translate_test {
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Opens the editor as the settings header "translate" does and waits for the table. */
	private static ActivityController<lib3c_translate> open() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<lib3c_translate> c = Robolectric.buildActivity(lib3c_translate.class, new Intent(app, lib3c_translate.class)).setup();
		ListView table = c.get().findViewById(R.id.translation_table);
		waitFor(() -> table.getAdapter() != null);
		return c;
	}

	@Test
	public void editedTranslationIsSavedAndLoadedAgain() throws Exception {
		lib3c_versioning.setInstalledVersion(RuntimeEnvironment.getApplication());
		ActivityController<lib3c_translate> c = open();
		ListView table = c.get().findViewById(R.id.translation_table);
		TranslationAdapter adapter = (TranslationAdapter) table.getAdapter();
		assertTrue(adapter.getCount() > 1);
		int key = Arrays.asList(adapter.keys).indexOf("text_filter");
		int row = 0;
		while (adapter.order[row] != key) row++;

		// tap the row, type the translation and confirm
		table.layout(0, 0, 480, 4000);
		android.view.View view = table.getChildAt(row - table.getFirstVisiblePosition());
		view.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.translation)).setText("Filtre");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Filtre", adapter.translations[key]);

		// leaving the screen saves the table for this locale
		c.pause().stop();
		File saved = new File(c.get().getApplicationInfo().dataDir, "translations.txt."
				+ c.get().locale.getLanguage() + "-" + c.get().locale.getCountry() + ".txt");
		waitFor(() -> saved.exists() && readText(saved).contains("text_filter:Filtre\n"));
		assertTrue(readText(saved).startsWith("version:"));

		// opening again shows the saved translation
		TranslationAdapter again = (TranslationAdapter) ((ListView) open().get().findViewById(R.id.translation_table)).getAdapter();
		assertEquals("Filtre", again.translations[Arrays.asList(again.keys).indexOf("text_filter")]);

		// a table saved for another version is ignored
		Files.write(saved.toPath(), "version:0.9\ntext_filter:Old\n".getBytes(StandardCharsets.UTF_8));
		TranslationAdapter stale = (TranslationAdapter) ((ListView) open().get().findViewById(R.id.translation_table)).getAdapter();
		assertEquals("", stale.translations[Arrays.asList(stale.keys).indexOf("text_filter")]);
	}

	@Test
	public void exportShowsProgressAndMailsTheTranslations() throws Exception {
		ActivityController<lib3c_translate> c = open();
		TranslationAdapter adapter = (TranslationAdapter) ((ListView) c.get().findViewById(R.id.translation_table)).getAdapter();
		adapter.translations[Arrays.asList(adapter.keys).indexOf("text_filter")] = "Filtre";
		Application app = RuntimeEnvironment.getApplication();

		c.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_send));
		Intent progress = shadowOf(app).getNextStartedActivity();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, lib3c_ui_progress_service.class),
				Robolectric.buildService(lib3c_ui_progress_service.class).create().get().onBind(new Intent()));
		assertEquals(lib3c_ui_progress.class.getName(), progress.getComponent().getClassName());
		lib3c_ui_progress screen = Robolectric.buildActivity(lib3c_ui_progress.class, progress).setup().get();
		assertEquals(app.getString(R.string.text_processing), screen.title);
		assertTrue(screen.dialog.isShowing());

		Intent[] mail = new Intent[1];
		waitFor(() -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) mail[0] = next.getParcelableExtra(Intent.EXTRA_INTENT);
			return mail[0] != null;
		});
		assertTrue(mail[0].getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Translation Request - "));
		ArrayList<Uri> files = mail[0].getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertTrue(readText(new File(files.get(0).getPath())).contains("<string name=\"text_filter\">Filtre</string>"));
	}

	private static String readText(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}
