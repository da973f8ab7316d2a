/*
 * Filter dialog that maps two tri-state check boxes, Wi-Fi and APN, to and from optional boolean
 * intent extras: checked means true, indeterminate means false, and unchecked means the extra is
 * left out. onCreate reads the extras from the launching intent and prepareResult writes them into
 * the result intent, using the same mapping in each direction.
 */
package lib3c.app.network.dialogs;

import android.content.Intent;
import android.os.Bundle;

import ccc71.nm.R;

import lib3c.ui.apps.lib3c_filter_dialog;
import lib3c.ui.widgets.lib3c_check_box;

public class filter_dialog extends lib3c_filter_dialog {
    @Override
    public final int getLayoutId() {
        return R.layout.manage_filter_network;
    }

    @Override
    public final void prepareResult(Intent data) {
        lib3c_check_box cb0 = findViewById(R.id.cb_wifi);
        // Indeterminate is tested before isChecked, so it wins; an unchecked box adds no extra,
        // which onCreate reads back as unchecked.
        if (cb0.indeterminate) data.putExtra("filterWiFiAllowed", false);
        else if (cb0.isChecked()) data.putExtra("filterWiFiAllowed", true);

        lib3c_check_box cb1 = findViewById(R.id.cb_apn);
        if (cb1.indeterminate) data.putExtra("filterAPNAllowed", false);
        else if (cb1.isChecked()) data.putExtra("filterAPNAllowed", true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        if (intent != null) {
            lib3c_check_box cb0 = findViewById(R.id.cb_wifi);
            if (intent.hasExtra("filterWiFiAllowed")) {
                if (intent.getBooleanExtra("filterWiFiAllowed", false)) cb0.setChecked(true);
                else cb0.setIndeterminate(true);
            } else cb0.setChecked(false);

            lib3c_check_box cb1 = findViewById(R.id.cb_apn);
            if (intent.hasExtra("filterAPNAllowed")) {
                if (intent.getBooleanExtra("filterAPNAllowed", false)) cb1.setChecked(true);
                else cb1.setIndeterminate(true);
            } else cb1.setChecked(false);
        }
    }
}
