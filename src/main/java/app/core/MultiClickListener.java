package app.core;

import android.view.View;

/**
 * Click on the pro key of the subscription screen (kind 1): opens the pro version's store page.
 */
public final class MultiClickListener implements View.OnClickListener {
    public final int kind;
    public final SubscriptionsSetup setup;
    public final String url;

    public MultiClickListener(int kind, SubscriptionsSetup setup, String url) {
        this.kind = kind;
        this.setup = setup;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        if (url != null)
            UiHelper.openUrl(setup.owner.activity, url);
    }
}
