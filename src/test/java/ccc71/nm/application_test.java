package ccc71.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.core.AppHelper;
import ccc71.at.activities.network.at_network_tabs;
import lib3c.app.network.receivers.at_connection_receiver;
import lib3c.notifications.lib3c_notification_receiver;
import lib3c.overlay.widget.service.lib3c_overlay_widget_receiver;
import lib3c.widgets.lib3c_widgets_receiver;

@RunWith(RobolectricTestRunner.class)
public class application_test {

    private static application app() throws InterruptedException {
        application app = (application) RuntimeEnvironment.getApplication();
        // the start-up task (language, theme, then refreshUi) runs on its own thread
        for (int i = 0; i < 100 && app.language == null; i++) Thread.sleep(50);
        return app;
    }

    private ActivityController<at_network_tabs> controller;

    @After
    public void restoreLanguageAndTheme() {
        // the main screen is closed first, so that its timers stop before the next test
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        application app = (application) RuntimeEnvironment.getApplication();
        AppHelper.putStringPref(app.getString(R.string.PREFSKEY_LANGUAGE), null);
        AppHelper.language = null;
        AppHelper.applyColorTheme(app, true);
        AppHelper.lightTheme = null;
        AppHelper.userColor = null;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startUpRefreshesWidgetsNotificationsConnectionAndOverlay() throws Exception {
        application app = app();
        PackageManager pm = app.getPackageManager();
        Class<?>[] parts = {lib3c_widgets_receiver.class, lib3c_notification_receiver.class,
                at_connection_receiver.class, lib3c_overlay_widget_receiver.class};
        for (Class<?> part : parts) {
            ComponentName name = new ComponentName(app, part);
            for (int i = 0; i < 100 && pm.getComponentEnabledSetting(name) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT; i++) Thread.sleep(50);
            // nothing asks for them on a fresh install, so refreshUi switched each one off
            assertEquals(part.getName(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(name));
        }
    }

    @Test
    public void languageChangeRefreshesTheLocaleAndRecreatesActivities() throws Exception {
        application app = app();
        controller = Robolectric.buildActivity(at_network_tabs.class, new Intent()).setup();
        settle();
        at_network_tabs first = controller.get();
        AppHelper.putStringPref(app.getString(R.string.PREFSKEY_LANGUAGE), "fr");
        app.onConfigurationChanged(app.getResources().getConfiguration());
        settle();
        assertEquals("fr", app.language);
        assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
        assertNotSame(first, controller.get());
    }

    @Test
    public void systemNightModeReappliesTheColourThemeWhenNoneWasChosen() throws Exception {
        application app = app();
        assertEquals(true, AppHelper.isLightTheme());
        controller = Robolectric.buildActivity(at_network_tabs.class, new Intent()).setup();
        settle();
        at_network_tabs first = controller.get();
        RuntimeEnvironment.setQualifiers("+night");
        app.onConfigurationChanged(app.getResources().getConfiguration());
        for (int i = 0; i < 40 && controller.get() == first; i++) settle();
        // the restart also redraws the widgets 100 ms later
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(0xFF539DFF, AppHelper.getUserColor());
        assertNotSame(first, controller.get());
    }
}
