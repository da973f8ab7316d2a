package lib3c.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import android.Manifest;
import android.view.View;

import app.core.ActionType;
import app.core.AppHelper;
import app.core.ColorPickerDialog;
import app.core.CommonUtils;
import app.core.ConfirmDialog;
import app.core.ConsentState;
import app.core.ExportSettingsTask;
import app.core.Firewall;
import app.core.LicenseCheck;
import app.core.PrefsStore;
import lib3c.app.network.prefs.network_manager_prefs;
import lib3c.lib3c_root;
import lib3c.notifications.fragments.lib3c_notification_fragment;
import lib3c.ui.settings.fragments.lib3c_theme_colors_fragment;
import ccc71.nm.R;
import lib3c.ui.activities.lib3c_activity_control;
import lib3c.ui.settings.fragments.lib3c_general_fragment;
import lib3c.ui.settings.fragments.lib3c_header_fragment;
import lib3c.ui.settings.fragments.lib3c_help_fragment;
import lib3c.ui.settings.fragments.lib3c_theme_fragment;
import lib3c.ui.settings.prefs.lib3c_list_preference;

@RunWith(RobolectricTestRunner.class)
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

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T page(AppCompatActivity ui) {
		return (T) ui.getSupportFragmentManager().findFragmentById(R.id.settings_container);
	}

	private static void click(PreferenceFragmentCompat page, String key) {
		Preference pref = page.findPreference(key);
		assertNotNull(key, pref);
		pref.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Picks an entry of a list preference as a tap in its dialog does. */
	private static void pick(lib3c_list_preference pref, String value) {
		pref.onClick();
		pref.onClick(pref.dialog, Arrays.asList(pref.getEntryValues()).indexOf(value));
		ShadowLooper.idleMainLooper();
	}

	/** Lets background tasks and the main looper run until the condition holds. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Opens the settings database anew, in this test's data folder (the process keeps its first one open). */
	private static void reopenSettings(Activity ui) {
		AppHelper.getPreferences().close();
		AppHelper.preferences = new PrefsStore(ui);
		assertTrue(AppHelper.preferences.getDB().getPath().startsWith(ui.getApplicationInfo().dataDir));
	}

	/** Answers the document picker the help page opened with the given file. */
	private static void answerPicker(Activity ui, String action, File file) {
		ShadowActivity shadow = shadowOf(ui);
		ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
		assertEquals(action, picker.intent.getAction());
		shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void headersOpenThePages() {
		lib3c_ui_settings ui = open(null);
		lib3c_header_fragment headers = page(ui);
		Preference theme = headers.findPreference("header_theme");
		assertNotNull(theme);
		headers.getPreferenceManager().getOnPreferenceTreeClickListener().onPreferenceTreeClick(theme);
		ShadowLooper.idleMainLooper();
		assertTrue(page(ui) instanceof lib3c_theme_fragment);
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletShowsHeadersBesideTheFirstPage() {
		lib3c_ui_settings ui = open(null);
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		lib3c_header_fragment headers = (lib3c_header_fragment) ui.getSupportFragmentManager().findFragmentById(R.id.settings_header);
		assertTrue(page(ui) instanceof lib3c_general_fragment);

		click(headers, "header_theme");

		assertTrue(page(ui) instanceof lib3c_theme_fragment);
		assertEquals(0, ui.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void themeChangeIsStoredAndRestartsTheScreens() throws InterruptedException {
		lib3c_ui_settings ui = open(lib3c_theme_fragment.class);
		lib3c_theme_fragment page = page(ui);
		lib3c_list_preference theme = page.findPreference(ui.getString(R.string.PREFSKEY_LIGHT_THEME));
		String other = AppHelper.isLightTheme() ? "0" : "1";

		pick(theme, other);

		assertEquals(other, AppHelper.getPreferences().getString(ui.getString(R.string.PREFSKEY_LIGHT_THEME), null, false));
		assertEquals("1".equals(other), AppHelper.isLightTheme());
		assertEquals(ui.getString("1".equals(other) ? R.string.prefs_light_theme : R.string.prefs_dark_theme), theme.getSummary().toString());
		// the restart task recreates the running settings screen
		await(ui::isDestroyed);
		Activity running = lib3c_activity_control.instance.runningActivities.get(0);
		assertNotSame(ui, running);
		assertTrue(running instanceof lib3c_ui_settings);
	}

	@Test
	public void colouredButtonsInTheLightThemeStyleAButton() {
		lib3c_ui_settings ui = open(lib3c_theme_fragment.class);
		// light theme and coloured buttons, as stored by the theme page
		AppHelper.getPreferences().edit().putString(ui.getString(R.string.PREFSKEY_LIGHT_THEME), "1")
				.putString(ui.getString(R.string.PREFSKEY_MAIN_BUTTONS), "18").commit();
		AppHelper.lightTheme = null;
		try {
			assertTrue(AppHelper.isLightTheme());
			// any screen with a button inflates one like this
			new lib3c.ui.widgets.lib3c_button(ui, null);
			assertEquals(18, app.core.UiHelper.getMainButtonStyle(ui));
		} finally {
			AppHelper.getPreferences().edit().remove(ui.getString(R.string.PREFSKEY_LIGHT_THEME))
					.remove(ui.getString(R.string.PREFSKEY_MAIN_BUTTONS)).commit();
			AppHelper.lightTheme = null;
		}
	}

	@Test
	public void proOnlyItemStaysLockedWithoutLicence() {
		lib3c_ui_settings ui = open(lib3c_theme_fragment.class);
		lib3c_theme_fragment page = page(ui);
		lib3c_list_preference tabStyle = page.findPreference(ui.getString(R.string.PREFSKEY_TAB_STYLE));
		assertTrue(tabStyle.getTitle().toString().endsWith(ui.getString(R.string.locked)));
		String before = tabStyle.getValue();

		assertFalse(tabStyle.callChangeListener("1"));
		assertEquals(before, tabStyle.getValue());
	}

	@Test
	public void exportThenImportRestoresTheSettings() throws Exception {
		// root through the stand-in, so that the import reloads the firewall rules it brings back
		lib3c_root.rootShell = new File("stubs/su").getAbsolutePath();
		try {
			exportThenImport();
		} finally {
			lib3c_root.rootShell = "su";
			lib3c_root.checkRoot();
		}
	}

	private void exportThenImport() throws Exception {
		lib3c_ui_settings ui = open(lib3c_help_fragment.class);
		reopenSettings(ui);
		String key = ui.getString(R.string.PREFSKEY_TEMPERATURE);
		Firewall rules = new Firewall(ui);
		rules.wifiUids.add(10456);
		rules.saveConfig();
		AppHelper.putStringPref(key, "1");
		await(() -> "1".equals(AppHelper.getPreferences().getString(key, null, true)));
		File zip = new File(ui.getCacheDir().getParentFile(), "export_test.zip");

		click(page(ui), "support_export");
		answerPicker(ui, Intent.ACTION_CREATE_DOCUMENT, zip);
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		try (ZipFile archive = new ZipFile(zip)) {
			assertNotNull(archive.getEntry("toolbox_internal.zip"));
			assertNotNull(archive.getEntry("toolbox_data.zip"));
		}
		ShadowDialog.getLatestDialog().dismiss();

		new Firewall(ui).saveConfig();
		AppHelper.putStringPref(key, "0");
		await(() -> "0".equals(AppHelper.getPreferences().getString(key, null, true)));
		click(page(ui), "support_import");
		answerPicker(ui, Intent.ACTION_OPEN_DOCUMENT, zip);
		Dialog confirm = ShadowDialog.getLatestDialog();
		((android.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());

		// the running app holds the imported settings, and the firewall applies the imported rules
		assertEquals("1", AppHelper.getPreferences().getString(key, null, false));
		assertTrue(String.valueOf(lib3c_root.runIptables("-L at-fw-wifi", false)).contains("owner UID match 10456"));
		// the app ends after an import; the next start reads the imported settings
		reopenSettings(ui);
		assertEquals("1", AppHelper.getPreferences().getString(key, null, false));
	}

	/** The media store's Files collection, as the link to an exported file asks it: rows whose one named column equals the value. */
	public static class MediaFiles extends ContentProvider {
		private static final String[][] FILES = {
				{"41", "/storage/emulated/0/Documents/notes.txt", "Documents/"},
				{"42", "/storage/emulated/0/Documents/settings.zip", "Documents/"}};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			int column = Arrays.asList("_id", "_data", "relative_path").indexOf(selection.replace("=?", ""));
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] file : FILES)
				if (file[column].equals(args[0])) cursor.addRow(new Object[] {file[1]});
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void anExportOnAnotherVolumeOrInTheMediaDocumentsOpensInTheExplorer() {
		for (String authority : new String[] {"com.android.externalstorage.documents", "com.android.providers.media.documents"}) {
			ResolveInfo provider = new ResolveInfo();
			provider.providerInfo = new ProviderInfo();
			provider.providerInfo.authority = authority;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
		}
		Robolectric.setupContentProvider(MediaFiles.class, "media");
		lib3c_ui_settings ui = open(lib3c_help_fragment.class);
		assertEquals("/storage/1234-5678/Backup/settings.zip", explorerAfterExport(ui, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "1234-5678:Backup/settings.zip")));
		assertEquals("/storage/emulated/0/Documents/settings.zip", explorerAfterExport(ui, DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "document:42")));
	}

	/** Takes the offer to open the result that ends a successful export to the document. */
	private static String explorerAfterExport(lib3c_ui_settings ui, Uri document) {
		ExportSettingsTask task = new ExportSettingsTask(page(ui), ui, ui, document);
		task.success = true;
		task.onPostExecute(null);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(ui).getNextStartedActivity().getDataString();
	}

	@Test
	public void adsConsentEntryAsksForConsent() {
		// purchases known and no ad removal bought: the help page offers the entry
		ConsentState.requested = false;
		LicenseCheck.ensureLoaded(RuntimeEnvironment.getApplication(), null);
		ShadowLooper.idleMainLooper();
		lib3c_ui_settings ui = open(lib3c_help_fragment.class);

		click(page(ui), "ads_consent");

		assertEquals(ui.getString(R.string.text_ads_consent_needed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		LicenseCheck.initialized = false;
	}

	@Test
	public void languageChangeIsStoredAndApplied() throws InterruptedException {
		lib3c_ui_settings ui = open(lib3c_general_fragment.class);
		lib3c_general_fragment page = page(ui);
		lib3c_list_preference language = page.findPreference(ui.getString(R.string.PREFSKEY_LANGUAGE));

		pick(language, "fr");

		assertEquals("fr", AppHelper.getLanguage2(ui));
		await(ui::isDestroyed);
		Activity running = lib3c_activity_control.instance.runningActivities.get(0);
		assertEquals("fr", running.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void resetEntriesForgetAnswersAndClearTheCache() throws InterruptedException {
		lib3c_ui_settings ui = open(lib3c_general_fragment.class);
		ConfirmDialog.rememberChoice(ActionType.DELETE_FAVS, true);
		await(() -> "1".equals(AppHelper.getPreferences().getString("confirm." + ActionType.DELETE_FAVS.name(), null, true)));

		click(page(ui), ui.getString(R.string.PREFSKEY_RESET_YES_NO));
		await(() -> ui.getString(R.string.text_op_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(-1, AppHelper.getIntPref(-1, "confirm." + ActionType.DELETE_FAVS.name()));

		ShadowToast.reset();
		click(page(ui), ui.getString(R.string.PREFSKEY_RESET_CACHE));
		await(() -> ui.getString(R.string.text_op_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Picks a colour in the colour dialog a colour entry opened and confirms it. */
	private static void pickColor(int color) {
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		picker.setColor(color, true);
		picker.findViewById(R.id.button_ok).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void themeColourIsPickedStoredAndShown() throws InterruptedException {
		lib3c_ui_settings ui = open(lib3c_theme_colors_fragment.class);
		click(page(ui), ui.getString(R.string.PREFSKEY_USER_COLOR));

		pickColor(0xFF10C020);

		// the restart drops the cached colours on its own thread before the screen closes
		await(ui::isDestroyed);
		assertEquals(0xFF10C020, AppHelper.getUserColor());
	}

	@Test
	public void networkSendColourIsPickedAndStored() {
		lib3c_ui_settings ui = open(network_manager_prefs.class);
		network_manager_prefs page = page(ui);
		click(page, ui.getString(R.string.PREFSKEY_SEND_COLOR));

		pickColor(0xFF2040F0);

		assertEquals(0xFF2040F0, CommonUtils.getSendColor(ui));
		android.text.Spanned summary = (android.text.Spanned) page.findPreference(ui.getString(R.string.PREFSKEY_SEND_COLOR)).getSummary();
		android.text.style.ForegroundColorSpan[] spans = summary.getSpans(0, summary.length(), android.text.style.ForegroundColorSpan.class);
		assertEquals(0xFF2040F0, spans[spans.length - 1].getForegroundColor());
	}

	@Test
	public void notificationShortcutIsChosenAndStored() throws InterruptedException {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		lib3c_ui_settings ui = open(lib3c_notification_fragment.class);
		String key = ui.getString(R.string.PREFSKEY_NOTIFICATION_SHORTCUT);
		click(page(ui), key);

		ShadowActivity.IntentForResult chooser = shadowOf(ui).getNextStartedActivityForResult();
		assertEquals("ccc71.at.get.notif.shortcut", chooser.intent.getAction());
		shadowOf(ui).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("ccc71.shortcut.ID", 3));
		Preference shortcut = ((lib3c_notification_fragment) page(ui)).findPreference(key);
		await(() -> ui.getString(R.string.prefs_shortcut_notif_remove).equals(String.valueOf(shortcut.getTitle())));

		assertEquals(3, AppHelper.getNotificationShortcut(ui));
	}
}
