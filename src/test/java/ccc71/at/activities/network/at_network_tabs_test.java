package ccc71.at.activities.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import app.core.AppHelper;
import app.core.FragmentInfo;
import app.core.NetworkTabsAdapter;

@RunWith(RobolectricTestRunner.class)
public class at_network_tabs_test {

    private static at_network_tabs start(Intent intent) throws InterruptedException {
        ActivityController<at_network_tabs> controller = Robolectric.buildActivity(at_network_tabs.class, intent).setup();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static ArrayList<String> tags(at_network_tabs activity) {
        ArrayList<String> tags = new ArrayList<>();
        for (Object tab : activity.tabs) tags.add(((FragmentInfo) tab).tag);
        return tags;
    }

    private static String current(at_network_tabs activity) {
        NetworkTabsAdapter adapter = (NetworkTabsAdapter) activity.pager.getAdapter();
        int real = adapter.toRealPosition(activity.pager.getCurrentItem());
        return ((FragmentInfo) activity.tabs.get(real)).tag;
    }

    @Test
    public void withoutRootOnlyTheUnprivilegedTabsAreBuilt() throws Exception {
        at_network_tabs activity = start(new Intent());
        ArrayList<String> tags = tags(activity);
        assertEquals("info", tags.get(0));
        assertTrue(tags.contains("graphics"));
        assertTrue(tags.contains("details"));
        assertFalse(tags.contains("firewall"));
        assertFalse(tags.contains("running"));
    }

    @Test
    public void requestedTabIsSelectedAndUnhidden() throws Exception {
        AppHelper.putStringPref("ui.hidden.tabs.net", "graphics|details");
        at_network_tabs activity = start(new Intent().putExtra("ccc71.at.net_id", "details"));
        assertEquals("details", current(activity));
        assertEquals("graphics", AppHelper.getStringPref("ui.hidden.tabs.net", ""));
    }

    @Test
    public void lastTabIsRestored() throws Exception {
        AppHelper.putStringPref("lastNetScreen", "details");
        at_network_tabs activity = start(new Intent());
        assertEquals("details", current(activity));
    }
}
