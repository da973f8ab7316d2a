package lib3c.notifications.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.core.AppHelper;
import app.core.DrawableUtils;

import ccc71.nm.R;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class lib3c_notification_packs_test {
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void install(Application app, String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
		// an installed app has an icon on a device; Robolectric's package manager needs one set
		shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
	}

	@Test
	public void listsTheInstalledNetworkPackAndMapsItOnClick() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppHelper.initPreferences(app);
		DrawableUtils.saveIconMappings(app, new ArrayList<>());
		install(app, "ccc71.pmw.icons.net_test", "3C Net Icons");
		// packs for other kinds of monitor are not listed
		install(app, "ccc71.pmw.icons.cpu_test", "3C CPU Icons");

		lib3c_notification_packs activity = Robolectric.buildActivity(lib3c_notification_packs.class).setup().get();
		TableLayout list = activity.findViewById(R.id.package_list);
		waitFor(() -> list.getChildCount() > 0);
		assertEquals(1, list.getChildCount());
		TableRow row = (TableRow) list.getChildAt(0);
		assertEquals("Net Icons", ((TextView) row.getChildAt(1)).getText().toString());

		row.performClick();
		assertEquals(1, ((TableLayout) activity.findViewById(R.id.package_activated)).getChildCount());
		assertEquals("ccc71.pmw.icons.net_test", DrawableUtils.loadIconMappings(app).get(0).packageName);
	}
}
