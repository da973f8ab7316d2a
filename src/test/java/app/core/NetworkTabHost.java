package app.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ccc71.at.activities.network.at_network_tabs;

/** Opens the main screen on a tab the way the launcher or a tab shortcut does (extra ccc71.at.net_id). */
final class NetworkTabHost {
    /** The platform's tethering query waits for a tethering service that Robolectric never starts: nothing is tethered here. */
    @Implements(className = "android.net.TetheringManager")
    public static class NoTethering {
        @Implementation
        protected String[] getTetheredIfaces() {
            return new String[0];
        }
    }


    private static ActivityController<at_network_tabs> opened;

    static at_network_tabs open(Intent intent) throws InterruptedException {
        opened = Robolectric.buildActivity(at_network_tabs.class, intent).setup();
        settle();
        return opened.get();
    }

    /** Closes the screen so that its timers stop before the next test. */
    static void close() {
        if (opened != null && !opened.get().isDestroyed()) opened.pause().stop().destroy();
        opened = null;
    }

    static at_network_tabs open(String tag) throws InterruptedException {
        return open(new Intent().putExtra("ccc71.at.net_id", tag));
    }

    static <T extends TabContent> T tab(at_network_tabs activity, String tag) {
        for (Object tab : activity.tabs) {
            if (((FragmentInfo) tab).tag.equals(tag)) return (T) ((FragmentInfo) tab).fragment;
        }
        return null;
    }

    /** Lets the tasks of the screen finish and their results reach the main thread. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the condition holds (background root work may take some seconds), at most 60 s. */
    static void settleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) settle();
    }
}
