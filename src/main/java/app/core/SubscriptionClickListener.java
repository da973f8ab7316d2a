package app.core;

import android.view.View;

/**
 * Subscription related click listeners
 */
public final class SubscriptionClickListener implements View.OnClickListener {
  public final int subscription;
  public final SubscriptionsSetup owner;
  public final boolean enabled;

  public SubscriptionClickListener(final SubscriptionsSetup owner, final boolean is_enabled, final int subscription) {

    this.subscription = subscription;
    this.owner = owner;
    enabled = is_enabled;
  }

  @Override
  public final void onClick(View v) {
    switch (subscription) {
      case 0:
        if (enabled)
          UiHelper.openUrl(owner.owner.context, "https://play.google.com/store/account/subscriptions");
        else
          LicenseCheck.showMessage(owner.owner.activity, "enable_all_weekly");
        break;
      default:
        if (enabled)
          UiHelper.openUrl(owner.owner.context, "https://play.google.com/store/account/subscriptions");
        else
          LicenseCheck.showMessage(owner.owner.activity, "enable_all_monthly");
        break;
    }
  }

}
