package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import lib3c.ui.activities.lib3c_activity_inapps;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheck_test {
	@After
	public void reset() {
		BillingConnection.purchases.clear();
		LicenseCheck.enabledFeatures.clear();
		LicenseCheck.initialized = false;
		BillingHelper.billingClient = null;
		BillingHelper.pendingTokens.clear();
	}

	@Test
	public void purchaseScreenClosesWhenNothingCanBeBought() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), lib3c_activity_inapps.class).putExtra("in-app", "pro_widgets");
		ActivityController<lib3c_activity_inapps> controller = Robolectric.buildActivity(lib3c_activity_inapps.class, intent).create().start().resume();
		ShadowLooper.idleMainLooper();
		assertTrue(controller.get().isFinishing());
		assertFalse(LicenseCheck.isFeatureEnabled(controller.get(), "pro_widgets", true));
	}

	@Test
	public void featuresOpenOnlyUntilPurchasesAreKnown() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		// unknown purchases: open, and loading starts
		assertTrue(LicenseCheck.isFeatureEnabled(context, "pro_widgets", true));
		ShadowLooper.idleMainLooper();
		assertFalse(LicenseCheck.isFeatureEnabled(context, "pro_widgets", true));

		// a bought feature, not yet acknowledged, and a pending one (purchaseState 4)
		reset();
		BillingConnection.purchases.add(new Purchase("{\"productId\":\"pro_widgets\",\"purchaseToken\":\"t1\",\"acknowledged\":false}", ""));
		BillingConnection.purchases.add(new Purchase("{\"productId\":\"navigation\",\"purchaseState\":4,\"purchaseToken\":\"t2\"}", ""));
		LicenseCheck.isFeatureEnabled(context, "pro_widgets", true);
		ShadowLooper.idleMainLooper();
		assertTrue(LicenseCheck.isFeatureEnabled(context, "pro_widgets", true));
		assertFalse(LicenseCheck.isFeatureEnabled(context, "navigation", true));
		assertTrue(LicenseCheck.isFeatureEnabled(context, null, true));
		// the bought one was acknowledged to the store
		assertTrue(BillingConnection.purchases.get(0).c.optBoolean("acknowledged"));
	}
}
