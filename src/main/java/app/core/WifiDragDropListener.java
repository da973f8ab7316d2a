package app.core;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;

import com.terlici.dragndroplist.DragNDropListView;

import java.util.ArrayList;

/**
 * Saves the Wi-Fi priorities after a row of the priority list was dragged: the top row gets the
 * highest priority.
 */
public final class WifiDragDropListener implements DragNDropListView.OnItemDragNDropListener {
    public final WifiNetworkTask task;
    public final Context context;

    public WifiDragDropListener(WifiNetworkTask task, Context context) {
        this.task = task;
        this.context = context;
    }

    @Override
    public void onItemDrag(DragNDropListView parent, View view, int position, long id) {
    }

    @Override
    public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {
        if (startPosition == endPosition) {
            return;
        }
        final ArrayList networks = task.networks;
        networks.add(endPosition, networks.remove(startPosition));
        final WifiManager wifiManager = task.fragment.wifiManager;
        new Thread(() -> {
            int count = networks.size();
            for (int i = 0; i < count; i++) {
                WifiConfiguration config = (WifiConfiguration) networks.get(i);
                config.priority = count - i;
                wifiManager.updateNetwork(config);
            }
            wifiManager.saveConfiguration();
        }).start();
    }
}
