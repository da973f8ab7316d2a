package app.core;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;

public final class NotificationTask extends BackgroundTask4 {



    public final TypedHolder owner;
    public final ArrayList items;
    public final Context context;
    public final String title;
    public final int interval;


    public NotificationTask(TypedHolder owner, ArrayList items, Context ctx, String title, int interval) {
        this.owner = owner;
        this.items = items;
        this.context = ctx;
        this.title = title;
        this.interval = interval;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        TypedHolder holder = this.owner;
        if (holder.target != null) {
            NetworkUsage target = (NetworkUsage) holder.target;
            target.readInterfaceTotals();
            ((NetworkUsage) holder.target).update();
        }
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            IconMapping appItem = (IconMapping) iterator.next();
            String targetKey = appItem.uri;
            if (targetKey == null) {
                SettingsItem shortcutIntent = UiHelper.findShortcutById(appItem.shortcutId);
                Context mapMemo = this.context;
                appItem.uri = UiHelper.createShortcutIntent(mapMemo, shortcutIntent).toUri(1);
            }
            Intent intent = new Intent();
            intent.putExtra("title", this.title);
            intent.putExtra("text", "");
            intent.putExtra("intent", appItem.uri);
            intent.putExtra("rate", this.interval / 1000);
            if (appItem.packageName.contains(".net.") || appItem.packageName.startsWith("net_")) {
                TypedHolder holder2 = this.owner;
                if (holder2.target == null) {
                    holder2.target = new NetworkUsage(this.context);
                }
                long txspeed = ((NetworkUsage) holder2.target).txSpeed;
                long rxspeed = ((NetworkUsage) holder2.target).rxSpeed;
                intent.putExtra("speed_send", txspeed);
                intent.putExtra("speed_receive", rxspeed);
            }
            intent.addFlags(268435456);

            publishProgress(new Object[]{appItem, intent});

        }
        return null;
    }

    @Override
    public final void onPostExecute(Object aVoid) {
        Void arg = (Void) aVoid;
    }

    @Override
    public final void onProgressUpdate(Object... values) {
        IconMapping item = (IconMapping) values[0];
        String sendKey = item.packageName;
        Intent it = (Intent) values[1];
        it.setClassName(sendKey, sendKey + ".pmw_notification");
        context.sendBroadcast(it);
    }
}
