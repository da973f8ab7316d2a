package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lib3c.lib3c_root;

@RunWith(RobolectricTestRunner.class)
public class WifiOffDbHelper_test {

    @Test
    public void wifiOffAndSearchHistoryRows() {
        Context context = RuntimeEnvironment.getApplication();
        WifiOffDbHelper db = new WifiOffDbHelper(context, 0);
        for (int id : new int[] { 3, 7 }) {
            ContentValues v = new ContentValues();
            v.put("id", id);
            db.getDB().insert("wifi_off", null, v);
        }
        assertEquals("[3, 7]", db.getNetworkIds().toString());
        db.close();

        db = new WifiOffDbHelper(context);
        assertTrue(db.addHistory("app_filter", "mail"));
        assertTrue(db.addHistory("app_filter", "maps"));
        assertFalse("already in the history", db.addHistory("app_filter", "mail"));
        assertTrue(db.addHistory("other", "x"));
        Cursor c = db.getHistory("app_filter");
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) sb.append(c.getString(c.getColumnIndex("search_string"))).append(' ');
        c.close();
        assertEquals("maps mail ", sb.toString());
        db.close();
    }

    @Test
    public void profileRows() {
        Context context = RuntimeEnvironment.getApplication();
        lib3c_root.init(context);
        WifiOffDbHelper db = new WifiOffDbHelper(context, 1);
        assertNull(db.getProfile());
        PackEntry watch = new PackEntry((String) null);
        watch.nextRunTime = WifiOffDbHelper.TYPE_WATCH;
        assertTrue(db.save(watch));
        PackEntry boot = new PackEntry((String) null);
        boot.nextRunTime = WifiOffDbHelper.TYPE_BOOT | 0x4000;
        assertTrue(db.save(boot));
        assertTrue(boot.lastRunTime != watch.lastRunTime);
        assertEquals(boot.lastRunTime, db.getProfile().lastRunTime);
        assertEquals(0x4001, db.getProfile().nextRunTime);
        assertEquals(watch.lastRunTime, db.getWatch().lastRunTime);
        assertEquals(WifiOffDbHelper.TYPE_WATCH, db.loadProfile(watch.lastRunTime).nextRunTime);
        assertNull(db.loadProfile(999));
        db.close();
    }
}
