package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.Preference;

import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import ccc71.nm.R;
import lib3c.ui.settings.fragments.lib3c_header_fragment;
import lib3c.ui.settings.lib3c_ui_settings;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionsSetup_test {
	@After
	public void reset() {
		BillingConnection.purchases.clear();
		LicenseCheck.enabledFeatures.clear();
		LicenseCheck.initialized = false;
		BillingHelper.billingClient = null;
		BillingHelper.pendingTokens.clear();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Opens the settings and taps the "in-app" header, as a user does; returns the purchase dialog. */
	private static Dialog openPurchases() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		lib3c_ui_settings ui = Robolectric.buildActivity(lib3c_ui_settings.class, new Intent(app, lib3c_ui_settings.class)).setup().get();
		ShadowLooper.idleMainLooper();
		lib3c_header_fragment headers = (lib3c_header_fragment) ui.getSupportFragmentManager().findFragmentById(R.id.settings_container);
		Preference inapp = headers.findPreference("inapp");
		inapp.getOnPreferenceClickListener().onPreferenceClick(inapp);
		ShadowLooper.idleMainLooper();
		ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SubscriptionLoadingDialog
				&& ShadowDialog.getLatestDialog().findViewById(R.id.weekly_subscription) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void unpaidUserIsOfferedBothSubscriptions() throws Exception {
		Dialog dialog = openPurchases();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.purchase_ia).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.weekly_subscription).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.monthly_subscription).getVisibility());
		assertFalse(((TextView) dialog.findViewById(R.id.weekly_subscription)).getText().toString().contains("( "));
		TextView content = dialog.findViewById(R.id.subscription_content);
		assertTrue(content.getText().toString().split("\n").length > 1);
		assertFalse(((TextView) dialog.findViewById(R.id.pro_subscribe)).getText().toString()
				.equals(dialog.getContext().getString(R.string.subscriptions_title_subscribed)));
	}

	@Test
	public void inAppScreenListsPricesAndBuyingAnswersUnavailable() throws Exception {
		Dialog dialog = openPurchases();
		dialog.findViewById(R.id.purchase_ia).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SortPermissionHelper
				&& ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_inapps)).getAdapter() != null);
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_inapps);
		String[] ids = LicenseCheck.createInAppsHelper().getAllIDs();
		assertEquals(ids.length, list.getAdapter().getCount());
		View row = null;
		for (int i = 0; i < ids.length; i++) {
			row = list.getAdapter().getView(i, null, list);
			assertEquals(ids[i], row.getTag());
			String name = ((TextView) row.findViewById(R.id.button_inapp)).getText().toString();
			String price = ((TextView) row.findViewById(R.id.price_inapp)).getText().toString();
			assertFalse(name.isEmpty() || name.equals("null") || price.isEmpty() || price.equals("unknown"));
		}

		// buying the last one: the store answers that billing is unavailable, and nothing unlocks
		list.performItemClick(row, ids.length - 1, ids.length - 1);
		waitFor(() -> "Billing is not available.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(LicenseCheck.isFeatureEnabled(dialog.getContext(), ids[ids.length - 1], true));
	}

	@Test
	public void monthlySubscriberSeesItSubscribed() throws Exception {
		BillingConnection.purchases.add(new Purchase("{\"productId\":\"enable_all_monthly\",\"productType\":\"subs\",\"purchaseToken\":\"t1\"}", ""));
		Dialog dialog = openPurchases();
		assertEquals(dialog.getContext().getString(R.string.subscriptions_title_subscribed),
				((TextView) dialog.findViewById(R.id.pro_subscribe)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.weekly_subscription).getVisibility());
		assertNotNull(dialog.findViewById(R.id.monthly_subscription));
	}
}
