/*
 * Abstract click-handling dialog base for donations, holding five donation product keys and
 * passing null to AppDialog.
 */
package app.core;

import android.view.View;

public abstract class DonationActivityBase extends AppDialog implements View.OnClickListener {
    public static final String[] DONATE_KEYS = new String[]{
            "donate_1",
            "donate_2",
            "donate_5",
            "donate_10",
            "donate_20"
    };

    protected DonationActivityBase() {
        super(null);
    }
}
