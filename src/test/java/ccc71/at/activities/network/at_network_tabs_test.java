package ccc71.at.activities.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.ExpandableListView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import app.core.AppHelper;
import app.core.DrawerHelper;
import app.core.SettingsItem;
import ccc71.nm.R;
import app.core.FragmentInfo;
import app.core.NetworkTabsAdapter;

@RunWith(RobolectricTestRunner.class)
public class at_network_tabs_test {

    private ActivityController<at_network_tabs> controller;

    @After
    public void close() {
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    @Before
    public void firstStart() {
        AppHelper.putStringPref("ui.hidden.tabs.net", null);
        AppHelper.putStringPref("lastNetScreen", null);
    }

    private at_network_tabs start(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(at_network_tabs.class, intent).setup();
        settle();
        return controller.get();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void drainStarted() {
        while (nextStarted() != null) { }
    }

    private static boolean listed(ExpandableListView list, int group, int id) {
        DrawerHelper drawer = (DrawerHelper) list.getExpandableListAdapter();
        for (SettingsItem child : (SettingsItem[]) drawer.childrenMap.get(drawer.groups[group])) {
            if (child.id == id) return true;
        }
        return false;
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

    @Test
    public void newIntentSwitchesToTheRequestedTab() throws Exception {
        at_network_tabs activity = start(new Intent());
        assertEquals("info", current(activity));
        controller.newIntent(new Intent().putExtra("ccc71.at.net_id", "graphics"));
        settle();
        assertEquals("graphics", current(activity));
    }

    @Test
    public void resumeWithoutUsageAccessAsksForItUntilDismissed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        start(new Intent());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.text_requires_usage_stats), shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted().getAction());

        // asked again on the next resume; once cancelled it stays quiet
        controller.pause().resume();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != prompt && again.isShowing());
        again.cancel();
        settle();
        controller.pause().resume();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == again);

        // granting access forgets the dismissal
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        controller.pause().resume();
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        controller.pause().resume();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != again);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        controller.pause().resume();
    }

    @Test
    public void toolbarHelpOpensTheCurrentTabsPageAndHomeOpensTheDrawer() throws Exception {
        at_network_tabs activity = start(new Intent());
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_help) != null);
        drainStarted();
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help)));
        Intent help = nextStarted();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertTrue(help.getDataString(), help.getDataString().startsWith("https://help.example/wp/?page_id=268&utm_source="));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ArrayList<Integer> states = new ArrayList<>();
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) { states.add(state); }
        });
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        settle();
        assertTrue(drawer.isDrawerVisible(activity.findViewById(R.id.left_drawer)) || states.contains(DrawerLayout.STATE_SETTLING));
    }

    @Test
    public void drawerListsTheScreensOpensThemAndShowsHiddenOnesAgain() throws Exception {
        at_network_tabs activity = start(new Intent());
        ExpandableListView list = activity.findViewById(R.id.left_drawer);
        DrawerHelper drawer = (DrawerHelper) list.getExpandableListAdapter();
        int group = 0;
        while (((SettingsItem[]) drawer.childrenMap.get(drawer.groups[group])).length == 0) group++;
        SettingsItem item = ((SettingsItem[]) drawer.childrenMap.get(drawer.groups[group]))[0];

        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        drainStarted();
        list.performItemClick(drawer.getChildView(group, 0, false, null, list), flat, 0);
        assertEquals(item.activityClass.getName(), nextStarted().getComponent().getClassName());

        // hiding an entry needs the in-app unlock; showing all brings hidden entries back
        activity.contextItem = item;
        activity.onContextItemSelected(new RoboMenuItem(R.id.menu_hide_item));
        assertEquals("", AppHelper.getStringPref("PREFS.NAV.BAR.HIDDEN.ITEMS", ""));
        AppHelper.putStringPref("PREFS.NAV.BAR.HIDDEN.ITEMS", String.valueOf(-item.id));
        activity.drawerToggle = DrawerHelper.setupDrawer(activity);
        settle();
        assertFalse(listed(list, group, item.id));
        activity.onContextItemSelected(new RoboMenuItem(R.id.menu_show_all_items));
        settle();
        assertEquals("", AppHelper.getStringPref("PREFS.NAV.BAR.HIDDEN.ITEMS", ""));
        assertTrue(listed(list, group, item.id));
    }

    @Test
    public void eachTabGetsItsOwnLayoutParams() throws Exception {
        at_network_tabs activity = start(new Intent());
        android.widget.LinearLayout tabs = activity.tabStrip.tabContainer;
        assertTrue(tabs.getChildCount() > 1);
        org.junit.Assert.assertNotSame(tabs.getChildAt(0).getLayoutParams(), tabs.getChildAt(1).getLayoutParams());
    }
}
