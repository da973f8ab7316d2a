package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ccc71.nm.R;
import lib3c.app.network.services.at_connection_service;
import lib3c.ui.widgets.lib3c_switch;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DnsFragmentWip {

    private DnsFragment open() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DnsFragment fragment = new DnsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "dns").commitNow();
        fragment.applyFilter();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static void type(DnsFragment fragment, int id, String text) {
        ((EditText) fragment.rootView.findViewById(id)).setText(text);
    }

    @Test
    public void storedServersShowAndAnEditIsStoredAndApplied() {
        PreferenceEditor editor = AppHelper.newEditor();
        editor.putCached("dns", "false|8.8.8.8|8.8.4.4|1.1.1.1|1.0.0.1");
        AppHelper.commitEditor(editor);

        DnsFragment fragment = open();
        assertEquals("1", ((EditText) fragment.rootView.findViewById(R.id.wifi_dns1_1)).getText().toString());
        assertEquals("8", ((EditText) fragment.rootView.findViewById(R.id.mobile_dns1_1)).getText().toString());

        type(fragment, R.id.wifi_dns1_1, "9");
        type(fragment, R.id.wifi_dns1_4, "");
        ((lib3c_switch) fragment.rootView.findViewById(R.id.cb_enable)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();

        // the empty octet keeps its stored value; the edited one is stored with the switch state
        assertEquals("true|8.8.8.8|8.8.4.4|9.1.1.1|1.0.0.1", AppHelper.getPreferences().getString("dns", null, false));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(started != null && at_connection_service.class.getName().equals(started.getComponent().getClassName()));
    }
}
