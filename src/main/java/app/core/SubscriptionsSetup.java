/*
 * Fills the subscription dialog once license state is known. onResult may mark the dialog started,
 * then posts a PostRunnable carrying the line arrays and mode to the main looper, because views
 * must be touched on the UI thread. showSubscriptions inflates the layout and shows purchase and
 * manage links only to users with no pro license and no weekly or monthly subscription. It also
 * builds the feature text from chosen lines of two string resources and labels and wires the
 * weekly, monthly and pro-key buttons.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import ccc71.nm.R;

import java.util.ArrayList;
import java.util.Iterator;

import lib3c.ui.widgets.lib3c_button;

public final class SubscriptionsSetup extends PermissionCallback {
    public final int[] manageLines;
    public final SubscriptionLoadingDialog owner;
    public final int[] purchaseLines;
    public final String mode;

    public SubscriptionsSetup(SubscriptionLoadingDialog owner, int[] purchaseLines, int[] manageLines, String mode) {
        this.owner = owner;
        this.purchaseLines = purchaseLines;
        this.manageLines = manageLines;
        this.mode = mode;
    }

    public static void showSubscriptions(SubscriptionsSetup setup, int[] contentLines, int[] extraLines, String mode) {
        SubscriptionLoadingDialog dialog = setup.owner;
        dialog.setContentView(R.layout.lib3c_subscriptions);
        Context context = dialog.activity;
        // Each flag is true when that subscription feature is enabled; the third argument is the
        // fallback when it is not.
        boolean monthly = LicenseCheck.isFeatureEnabled(context, "enable_all_monthly", false);
        boolean weekly = LicenseCheck.isFeatureEnabled(context, "enable_all_weekly", false);
        View purchaseView = dialog.findViewById(R.id.purchase_ia);
        // The purchase link becomes visible only with no pro license and neither subscription;
        // otherwise it keeps its layout state.
        if (purchaseView != null && !LicenseCheck.isProLicensed(context) && !weekly && !monthly) {
            purchaseView.setVisibility(0);
            purchaseView.setOnClickListener(new SubscriptionClickListener(setup, 0));
        }
        View manageView = dialog.findViewById(R.id.manage_ia);
        // The manage link also requires the dialog's started flag, which onResult sets.
        if (manageView != null && dialog.started && !LicenseCheck.isProLicensed(context) && !weekly && !monthly) {
            manageView.setVisibility(0);
            manageView.setOnClickListener(new SubscriptionClickListener(setup, 1));
        }
        // With null contentLines the feature text keeps whatever the layout holds.
        if (contentLines != null) {
            String content = dialog.activity.getString(R.string.subscription_content);
            String contentExtra = dialog.activity.getString(R.string.subscription_content_extra);
            String[] lines = content.split("\n");
            ArrayList list = new ArrayList<>();
            for (int i : contentLines) {
                if (lines.length > i) {
                    list.add(lines[i]);
                }
            }
            String[] extra = contentExtra.split("\n");
            for (int i : extraLines) {
                if (extra.length > i) {
                    list.add(extra[i]);
                }
            }
            StringBuilder builder = new StringBuilder();
            for (String line : (ArrayList<String>) list) {
                builder.append(line);
                builder.append("\n");
            }
            // Removes the newline appended after the last chosen line.
            builder.delete(builder.length() - 1, builder.length());
            // A non-null mode puts the text in the pro view. A null mode fills the plain view and
            // hides the pro one, since 8 is View.GONE.
            if (mode != null) {
                TextView proContentView = (TextView) dialog.findViewById(R.id.subscription_content_pro);
                if (proContentView != null) {
                    proContentView.setText(builder.toString());
                }
            } else {
                TextView contentView = (TextView) dialog.findViewById(R.id.subscription_content);
                if (contentView != null) {
                    contentView.setText(builder.toString());
                }
                View proContentView = (TextView) dialog.findViewById(R.id.subscription_content_pro);
                if (proContentView != null) {
                    proContentView.setVisibility(8);
                }
            }
        }
        TextView subscribeView = (TextView) dialog.findViewById(R.id.pro_subscribe);
        // Either subscription replaces the heading with the subscribed title.
        if (subscribeView != null && (monthly || weekly)) {
            subscribeView.setText(R.string.subscriptions_title_subscribed);
        }
        View manageSubscriptionView = dialog.findViewById(R.id.manage_subscription);
        if (manageSubscriptionView != null) {
            manageSubscriptionView.setOnClickListener(new SubscriptionClickListener(setup, 2));
        }
        lib3c_button weeklyButton = (lib3c_button) dialog.findViewById(R.id.weekly_subscription);
        if (weeklyButton != null) {
            String[] details = LicenseCheck.getPermissionsForPackage("enable_all_weekly");
            // An array of three empty strings is used when no details are found, so reading
            // element 1 cannot fail. If element 1 is 1.99, the label reads "<weekly label> (1.99
            // <per week label>)".
            String[] weeklyDetails = details == null ? new String[]{"", "", ""} : details;
            weeklyButton.setText(context.getString(R.string.weekly_subscriptions) + " (" + weeklyDetails[1] + " "
                    + context.getString(R.string.per_week) + ")");
            // A monthly subscriber never sees the weekly button. Otherwise its listener gets the
            // weekly flag and index 0, so a current weekly subscriber's click is told so.
            if (monthly) {
                weeklyButton.setVisibility(8);
            } else {
                weeklyButton.setOnClickListener(new SubscriptionClickListener(setup, weekly, 0));
            }
        }
        lib3c_button monthlyButton = (lib3c_button) dialog.findViewById(R.id.monthly_subscription);
        if (monthlyButton != null) {
            String[] details = LicenseCheck.getPermissionsForPackage("enable_all_monthly");
            String[] monthlyDetails = details == null ? new String[]{"", "", ""} : details;
            monthlyButton.setText(context.getString(R.string.monthly_subscriptions) + " (" + monthlyDetails[1] + " "
                    + context.getString(R.string.per_month) + ")");
            // Mirrors the weekly case: hidden for weekly subscribers, otherwise wired with the
            // monthly flag and index 1.
            if (weekly) {
                monthlyButton.setVisibility(8);
            } else {
                monthlyButton.setOnClickListener(new SubscriptionClickListener(setup, monthly, 1));
            }
        }
        View proKeyView = (lib3c_button) dialog.findViewById(R.id.pro_key);
        if (proKeyView != null) {
            // Pro licensees see the unlocked banner, the pro subscription view and the pro title;
            // the key button is left unchanged for them.
            if (LicenseCheck.isProLicensed(context)) {
                View unlockedView = dialog.findViewById(R.id.pro_unlocked);
                if (unlockedView != null) {
                    unlockedView.setVisibility(0);
                }
                View proSubscriptionView = dialog.findViewById(R.id.sb_subscription_pro);
                if (proSubscriptionView != null) {
                    proSubscriptionView.setVisibility(0);
                }
                TextView proSubscribeView = (TextView) dialog.findViewById(R.id.pro_subscribe);
                if (proSubscribeView != null) {
                    proSubscribeView.setText(R.string.subscriptions_title_pro);
                }
            } else {
                // Without a license the key button is shown only when a mode is given, and it is
                // wired in both cases.
                proKeyView.setVisibility(mode != null ? 0 : 8);
                proKeyView.setOnClickListener(new MultiClickListener(1, setup, mode));
            }
        }
    }

    @Override // PermissionCallback
    public final void onResult(Object obj, boolean z) {
        // The inner loop sets started as soon as any key differs from the current feature. With
        // keys {"a","b"} and feature "a", "a" matches and "b" then sets it. Nothing here resets it
        // to false.
        Iterator it = LicenseCheck.enabledFeatures.iterator();
        while (it.hasNext()) {
            String feature = (String) it.next();
            SubscriptionLoadingDialog subscriptionLoadingDialog = this.owner;
            for (String key : subscriptionLoadingDialog.subscriptionKeys) {
                if (!feature.equals(key)) {
                    subscriptionLoadingDialog.started = true;
                    break;
                }
            }
        }
        // The rebuild is posted to the main looper so that views are updated on the UI thread.
        new Handler(Looper.getMainLooper()).post(new PostRunnable(this, this.purchaseLines, this.manageLines, this.mode, 1));
    }
}
