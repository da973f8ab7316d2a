package lib3c.notifications.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.core.AppHelper;
import app.core.PreferenceEditor;

import ccc71.nm.R;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import lib3c.lib3c_root;

import lib3c.stubs.PackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class lib3c_download_packs_test {
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void listsTheNetworkPacksServedByThePackServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHelper.initPreferences(app);
		// a device without root: the screen installs through the system installer and watches for the package
		lib3c_root.rootShell = "su";
		PackServer server = new PackServer();
		SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
		try {
			Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			icon.eraseColor(Color.GREEN);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			icon.compress(Bitmap.CompressFormat.PNG, 100, png);
			server.files.put("net.png", png.toByteArray());
			// the list names its files by http URLs, which the screen fetches over https
			String base = server.getBaseUrl().replace("https:", "http:");
			// a line without '|' fields is dropped, and the packs around it are still listed
			server.put("notifications_list.txt",
					"# icon packs\r\n"
					+ base + "net.apk|" + base + "net.png|Network speed icons|ccc71.pmw.icons.net_speed|3\r\n"
					+ base + "cpu.apk|" + base + "cpu.png|CPU icons|ccc71.pmw.icons.cpu|3\r\n");
			PreferenceEditor editor = AppHelper.newEditor();
			editor.putString(app.getString(R.string.PREFSKEY_NOTIF_PACKS_URL), server.getBaseUrl());
			AppHelper.commitEditor(editor);

			ActivityController<lib3c_download_packs> controller = Robolectric.buildActivity(lib3c_download_packs.class).setup();
			lib3c_download_packs activity = controller.get();
			// the first resume sets the content again after registering the package receiver
			waitFor(() -> activity.packageReceiver != null);
			TableLayout list = activity.findViewById(R.id.package_list);
			// one row and its hidden progress bar per network pack
			waitFor(() -> list.getChildCount() == 2 && ((TableRow) list.getChildAt(0)).getChildAt(2).hasOnClickListeners());
			TableRow row = (TableRow) list.getChildAt(0);
			assertEquals("Network speed icons", ((TextView) row.getChildAt(1)).getText().toString());
			assertSame(activity.downloadClickListener, shadowOf(row.getChildAt(2)).getOnClickListener());
			assertTrue(((ImageView) row.getChildAt(0)).getDrawable() != null);
			// the package receiver registered on the first resume goes with the screen
			controller.pause().resume();
			controller.pause().stop().destroy();
			assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(w -> w.broadcastReceiver == activity.packageReceiver));
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(previous);
			server.close();
		}
	}

	@Test
	public void aListThatCannotBeFetchedOrAnIconThatIsMissingLeavesTheScreenUsable() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHelper.initPreferences(app);
		lib3c_root.rootShell = "su";
		PackServer server = new PackServer();
		SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
		try {
			PreferenceEditor editor = AppHelper.newEditor();
			editor.putString(app.getString(R.string.PREFSKEY_NOTIF_PACKS_URL), server.getBaseUrl());
			AppHelper.commitEditor(editor);
			// the server has no pack list yet (404): the screen says the packs failed to load
			ActivityController<lib3c_download_packs> controller = Robolectric.buildActivity(lib3c_download_packs.class).setup();
			TableLayout message = controller.get().findViewById(R.id.package_list);
			waitFor(() -> message.getChildCount() == 1 && message.getChildAt(0) instanceof TextView);
			assertEquals(app.getString(R.string.failed_loading_packages), ((TextView) message.getChildAt(0)).getText().toString());
			controller.pause().stop().destroy();

			// the list names an icon the server does not have (404): the pack still gets its download button
			String base = server.getBaseUrl().replace("https:", "http:");
			server.put("notifications_list.txt", base + "net.apk|" + base + "gone.png|Network speed icons|ccc71.pmw.icons.net_speed|3\r\n");
			controller = Robolectric.buildActivity(lib3c_download_packs.class).setup();
			lib3c_download_packs activity = controller.get();
			TableLayout list = activity.findViewById(R.id.package_list);
			waitFor(() -> list.getChildCount() == 2 && ((TableRow) list.getChildAt(0)).getChildAt(2).hasOnClickListeners());
			assertSame(activity.downloadClickListener, shadowOf(((TableRow) list.getChildAt(0)).getChildAt(2)).getOnClickListener());
			controller.pause().stop().destroy();
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(previous);
			server.close();
		}
	}
}
