/*
 * Click handler for the subscription screen with two modes set by the constructor: subscription
 * buttons and plain links. Each click opens a page, dialog or message on the activity reached
 * through owner.owner.
 */
package app.core;

import android.view.View;

/**
 * Subscription related click listeners
 */
public final class SubscriptionClickListener implements View.OnClickListener {
  public final int subscription;
  public final SubscriptionsSetup owner;
  public final boolean enabled;
  public final boolean subscribe;

  /**
   * Subscription-button mode: when enabled the click opens the store's subscriptions page,
   * otherwise subscription 0 shows the weekly message and any other value the monthly one.
   */
  public SubscriptionClickListener(final SubscriptionsSetup owner, final boolean is_enabled, final int subscription) {

    this.subscription = subscription;
    this.owner = owner;
    enabled = is_enabled;
    subscribe = true;
  }

  /**
   * Links of the subscription screen: 0 lists the in-app products to buy, 1 lists the ones bought,
   * 2 opens the store's subscriptions page.
   */
  public SubscriptionClickListener(final SubscriptionsSetup owner, final int link) {
    this.subscription = link;
    this.owner = owner;
    enabled = false;
    subscribe = false;
  }

  @Override
  public final void onClick(View v) {
    // Link mode: any value other than 0 and 1 opens the store's subscriptions page.
    if (!subscribe) {
      switch (subscription) {
        case 0:
          // Cases 0 and 1 differ only in passing null versus an empty string as the helper's
          // second argument.
          new SortPermissionHelper(owner.owner.activity, null).show();
          break;
        case 1:
          new SortPermissionHelper(owner.owner.activity, "").show();
          break;
        default:
          UiHelper.openUrl(owner.owner.activity, "https://play.google.com/store/account/subscriptions");
          break;
      }
      return;
    }
    switch (subscription) {
      case 0:
        if (enabled)
          UiHelper.openUrl(owner.owner.activity, "https://play.google.com/store/account/subscriptions");
        else
          LicenseCheck.showMessage(owner.owner.activity, "enable_all_weekly");
        break;
      default:
        if (enabled)
          UiHelper.openUrl(owner.owner.activity, "https://play.google.com/store/account/subscriptions");
        else
          LicenseCheck.showMessage(owner.owner.activity, "enable_all_monthly");
        break;
    }
  }

}
