package lib3c.ui.select_apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import app.core.StateHolder;
import ccc71.nm.R;
import lib3c.ui.widgets.lib3c_check_box;

@RunWith(RobolectricTestRunner.class)
public class apps_selection_test {
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void install(String name, boolean system) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Opens the selector with the intent the usage graphs send (multi-select, empty allowed). */
	private static apps_selection open(String... selection) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, apps_selection.class).putExtra("ccc71.at.multi.select", true)
				.putExtra("empty_ok", true).putExtra("selection", selection);
		apps_selection picker = Robolectric.buildActivity(apps_selection.class, intent).create().start().resume().get();
		waitFor(() -> picker.adapter != null);
		return picker;
	}

	private static String chosen(apps_selection picker) {
		picker.onClick(picker.findViewById(android.R.id.button1));
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		return shadowOf(picker).getResultIntent().getStringExtra("ccc71.at.packagename");
	}

	@Test
	public void userAppsAreSelectedAndReturned() throws Exception {
		install("com.example.mail", false);
		install("com.example.maps", false);
		install("com.example.phone", true);
		apps_selection picker = open("com.example.maps");
		// the rows are drawn, each starting its icon load
		picker.listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		picker.listView.layout(0, 0, 480, 800);
		assertTrue(picker.listView.getChildCount() > 0);
		assertTrue(!picker.adapter.pendingTasks.isEmpty());
		assertTrue(((StateHolder) picker.adapter.items.stream().filter(a -> "com.example.maps".equals(((StateHolder) a).packageName)).findFirst().get()).enabled);

		// the filter button shows user apps only
		picker.onClick(picker.findViewById(R.id.iv_filter));
		for (Object a : picker.adapter.items)
			assertTrue(!((StateHolder) a).systemApp);

		// "select all" ticks every user app, no system app
		((lib3c_check_box) picker.findViewById(R.id.cb_select_all)).setChecked(true);
		HashSet<String> result = new HashSet<>(Arrays.asList(chosen(picker).split("\\|")));
		assertTrue(result.containsAll(Arrays.asList("com.example.mail", "com.example.maps")));
		assertTrue(!result.contains("com.example.phone"));
	}

	@Test
	public void clearingTheSelectionReturnsNoApp() throws Exception {
		install("com.example.mail", false);
		install("com.example.maps", false);
		apps_selection picker = open("com.example.maps", "com.example.mail");
		lib3c_check_box all = picker.findViewById(R.id.cb_select_all);
		all.setChecked(true);
		all.setChecked(false);
		assertEquals("", chosen(picker));
	}
}
