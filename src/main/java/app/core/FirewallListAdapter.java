/*
 * Supplies the rows of a per-app firewall list, each showing an app's icon, name, summary line and
 * a Wi-Fi and a mobile-data check box. The adapter keeps its own copy of the entries and reaches
 * its owning fragment only through a weak reference, so it does not keep that fragment alive.
 * getView binds an entry to a new or recycled row, cancels any icon load still pending for that
 * row, and starts a new one when the entry has no icon yet. Check box changes come back through
 * onCheckChanged, which stores them on the entry and forwards them to the fragment.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ccc71.nm.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import lib3c.lib3c_root;
import lib3c.ui.widgets.lib3c_firewall_check_box;
import lib3c.ui.widgets.lib3c_manage_overflow;

public final class FirewallListAdapter extends BaseAdapter implements FirewallCheckListener {
    /**
     * Entries shown by position; a separate list from the caller's, so later changes to the source
     * list do not change what getCount and getItem report.
     */
    public final ArrayList items;
    public final WeakReference activityRef;
    /**
     * Maps each row view to the icon load last started for it, so a recycled row can cancel a load
     * meant for the entry it showed before.
     */
    public final HashMap pendingLoaders = new HashMap(10);
    /**
     * Both typefaces are created lazily from the first row's name view and then shared by every
     * row.
     */
    public Typeface regularTypeface;
    public Typeface boldTypeface;
    public final int primaryColor;
    public final int secondaryColor;
    public final int fallbackColor;
    /**
     * Read once from the fragment's check boxes at construction; they pick the mark style of every
     * row's boxes, not whether a box is checked.
     */
    public boolean wifiCheckMode;
    public boolean apnCheckMode;

    /**
     * The check modes and the three name colours are fixed here, so a new adapter is needed for
     * changes to them to show.
     */
    public FirewallListAdapter(FirewallFragment owner, ArrayList source) {
        this.activityRef = new WeakReference(owner);
        this.items = new ArrayList(source.size());
        this.items.addAll(source);
        Context ctx = owner.getAppContext();
        AppHelper.getFontSize();
        Resources res = ctx.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        float density = dm.density;
        this.wifiCheckMode = owner.wifiCheckBox.checked;
        this.apnCheckMode = owner.apnCheckBox.checked;
        this.primaryColor = AppHelper.getSystemColor();
        this.secondaryColor = AppHelper.getUserColor();
        this.fallbackColor = AppHelper.getKernelColor();
    }

    @Override
    public final void finalize() throws Throwable {
        // Cancels every outstanding icon load and empties the map through the iterator, which
        // avoids a ConcurrentModificationException while removing during iteration.
        HashMap pl = this.pendingLoaders;
        Set keys = pl.keySet();
        Iterator iterator = keys.iterator();

        while (iterator.hasNext()) {
            View view = (View) iterator.next();
            Object value = pl.get(view);
            BackgroundTask4 task = (BackgroundTask4) value;
            if (task != null) {
                task.cancel(false);
            }

            iterator.remove();
        }

        this.items.clear();
        super.finalize();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = null;
        WeakReference rf = this.activityRef;
        FirewallFragment owner = (FirewallFragment) this.activityRef.get();
        // Once the fragment has been collected, a bare View is built only when there is no row to
        // recycle and a parent context exists.
        if (owner == null) {
            if (convertView == null && parent != null) {
                Context parentContext = parent.getContext();
                row = new View(parentContext);
            } else {
                row = null;
            }

            return row;
        } else {
            FragmentActivity activity = owner.getActivity();
            FirewallAppEntry appEntry = (FirewallAppEntry) this.items.get(position);
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                int layoutId = R.layout.network_firewall_item;
                row = (LinearLayout) inflater.inflate(layoutId, parent, false);
            } else {
                row = (LinearLayout) convertView;
            }

            View child = row.findViewById(R.id.app_icon);
            AppCompatImageView icon = (AppCompatImageView) child;
            child = row.findViewById(R.id.tv_name);
            TextView name = (TextView) child;
            child = row.findViewById(R.id.info_name);
            TextView info = (TextView) child;
            child = row.findViewById(R.id.iv_manage);
            lib3c_manage_overflow manage = (lib3c_manage_overflow) child;
            child = row.findViewById(R.id.firewall_wifi);
            lib3c_firewall_check_box wifi = (lib3c_firewall_check_box) child;
            child = row.findViewById(R.id.firewall_apn);
            lib3c_firewall_check_box apn = (lib3c_firewall_check_box) child;
            // 0 is View.VISIBLE and 8 is View.GONE, so the mobile column takes no space where
            // mobile rules are not supported.
            int visibility = owner.apnSupported ? 0 : 8;
            if (apn != null) {
                apn.setVisibility(visibility);
            }
            HashMap pl = this.pendingLoaders;
            // A recycled row may still have a load running for its previous entry; cancelling it
            // keeps that load from replacing the icon for the new entry.
            Object pending = pl.get(row);
            BackgroundTask4 pendingLoader = (BackgroundTask4) pending;
            if (pendingLoader != null) {
                pendingLoader.cancel(false);
            }

            String appTitle = null;
            // Entries without application info get no manage menu; INVISIBLE (4) keeps the column
            // width so rows stay aligned.
            if (appEntry.appInfo != null) {
                manage.setVisibility(0);
                appTitle = appEntry.sortName;
                String appPackage = appEntry.appInfo.packageName;
                StatsRecord record = new StatsRecord(appTitle, appPackage);
                Object fragment = rf.get();
                String appData = record.toString();
                manage.setAppData((Fragment) fragment, appData);
            } else {
                manage.setVisibility(4);
                manage.setTag(null);
            }

            row.setTag(appEntry);
            if (this.wifiCheckMode) {
                CheckMark wc = CheckMark.CHECK;
                wifi.setType(wc);
            } else {
                CheckMark wc = CheckMark.CROSS;
                wifi.setType(wc);
            }

            if (apn != null) {
                if (this.apnCheckMode) {
                    CheckMark ac = CheckMark.CHECK;
                    apn.setType(ac);
                } else {
                    CheckMark ac = CheckMark.CROSS;
                    apn.setType(ac);
                }
            }

            int loadingId = R.drawable.loading;
            icon.setImageResource(loadingId);
            String title = appEntry.sortName;
            name.setText(title);
            String entryPackage = appEntry.summary;
            StringBuilder sb = (new StringBuilder()).append(entryPackage);
            String separator = " - uid: ";
            StringBuilder builder = sb.append(separator);
            int entryCount = appEntry.count;
            String uidText;
            // The number after "uid:" is the app's uid when count is zero, otherwise the count
            // itself, e.g. a count of 3 shows "pkg - uid: 3".
            if (entryCount == 0) {
                uidText = String.valueOf(appEntry.appInfo.uid);
            } else {
                uidText = String.valueOf(appEntry.count);
            }

            String infoText = builder.append(uidText).toString();
            info.setText(infoText);
            // Name colour is chosen in order: enabled entries use primaryColor, other entries with
            // application info use secondaryColor, and the rest use fallbackColor.
            if (appEntry.enabled) {
                boolean highlighted = appEntry.checked;
                int color = this.primaryColor;
                if (highlighted) {
                    // Masking with 0xa0ffffff caps alpha at 0xa0 and keeps the RGB, e.g.
                    // 0xff336699 becomes 0xa0336699, dimming checked entries.
                    color &= 0xa0ffffff;
                }

                name.setTextColor(color);
                color = this.primaryColor;
                wifi.setGreyFallback(color);
                if (apn != null) {
                    color = this.primaryColor;
                    apn.setGreyFallback(color);
                }
            } else if (appEntry.appInfo != null) {
                boolean highlighted = appEntry.checked;
                int color = this.secondaryColor;
                if (highlighted) {
                    color &= 0xa0ffffff;
                }

                name.setTextColor(color);
                color = this.secondaryColor;
                wifi.setGreyFallback(color);
                if (apn != null) {
                    color = this.secondaryColor;
                    apn.setGreyFallback(color);
                }
            } else {
                int color = this.fallbackColor;
                name.setTextColor(color);
                color = this.fallbackColor;
                wifi.setGreyFallback(color);
                if (apn != null) {
                    color = this.fallbackColor;
                    apn.setGreyFallback(color);
                }
            }

            Typeface typeface;
            Drawable drawable;
            // Checked entries get their icon at alpha 160 of 255, matching the dimmed name colour,
            // and the style-2 typeface; the alpha is set on the shared drawable each bind, so it
            // always reflects the current state.
            if (appEntry.checked) {
                drawable = appEntry.icon;
                if (drawable != null) {
                    drawable.setAlpha(160);
                    drawable = appEntry.icon;
                    icon.setImageDrawable(drawable);
                }

                typeface = this.regularTypeface;
                if (typeface == null) {
                    typeface = name.getTypeface();
                    // Style 0 is Typeface.NORMAL and style 2 is Typeface.ITALIC; both are derived
                    // from the layout's own font so size and family stay unchanged.
                    typeface = Typeface.create(typeface, 0);
                    this.regularTypeface = typeface;
                    typeface = Typeface.create(this.regularTypeface, 2);
                    this.boldTypeface = typeface;
                }

                typeface = this.boldTypeface;
                name.setTypeface(typeface);
            } else {
                drawable = appEntry.icon;
                if (drawable != null) {
                    drawable.setAlpha(255);
                    drawable = appEntry.icon;
                    icon.setImageDrawable(drawable);
                }

                typeface = this.regularTypeface;
                if (typeface == null) {
                    typeface = name.getTypeface();
                    typeface = Typeface.create(typeface, 0);
                    this.regularTypeface = typeface;
                    typeface = Typeface.create(this.regularTypeface, 2);
                    this.boldTypeface = typeface;
                }

                typeface = this.regularTypeface;
                name.setTypeface(typeface);
            }

            String packageName = appEntry.summary;
            // Entries whose summary starts with this prefix keep their boxes disabled, as do all
            // entries when root is unavailable.
            String ownPrefix = "ccc71.";
            boolean isOwnApp = packageName.startsWith(ownPrefix);
            wifi.setTag(appEntry);
            // The listener is detached while the stored state is applied and reattached
            // afterwards, so any notification from setChecked is not routed to this adapter as a
            // user change.
            wifi.setOnCheckChangeListener((FirewallCheckListener) null);
            boolean wifiChecked = appEntry.wifiChecked;
            wifi.setChecked(wifiChecked);
            wifi.setOnCheckChangeListener(this);
            wifi.setEnabled(lib3c_root.rootAvailable && !isOwnApp);
            wifi.setFocusable(false);
            if (apn != null && owner.apnSupported) {
                apn.setTag(appEntry);
                apn.setOnCheckChangeListener((FirewallCheckListener) null);
                boolean apnChecked = appEntry.mobileChecked;
                apn.setChecked(apnChecked);
                apn.setOnCheckChangeListener(this);
                apn.setEnabled(lib3c_root.rootAvailable && !isOwnApp);
                apn.setFocusable(false);
            }

            // While the fragment reports busy, both boxes are disabled after the rules above,
            // overriding any enabling done for this row.
            boolean busy = owner.busy;
            if (busy) {
                wifi.setEnabled(false);
                if (apn != null) {
                    apn.setEnabled(false);
                }
            }

            // The loading placeholder set earlier stays until this task delivers the icon; the
            // handle is stored under the row so the next bind of that row can cancel it.
            if (appEntry.icon == null) {
                IconLoaderTask loader = new IconLoaderTask(this, 0);
                pl.put(row, loader.executeUI(appEntry, row, icon));
            }

            return row;
        }
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they are not stable across changes to the list.
        return (long) position;
    }

    @Override
    public final void onCheckChanged(lib3c_firewall_check_box checkBox, boolean checked) {
        // The tag was set to the row's entry in getView, so the change is written to the entry the
        // box currently shows.
        Object tag = checkBox.getTag();
        FirewallAppEntry appEntry = (FirewallAppEntry) tag;
        int id = checkBox.getId();
        int checkBoxId = R.id.firewall_wifi;
        // Boxes are told apart by view id; a box with neither id updates nothing on the entry but
        // is still forwarded.
        if (id == checkBoxId) {
            appEntry.wifiChecked = checked;
        } else {
            checkBoxId = R.id.firewall_apn;
            if (id == checkBoxId) {
                appEntry.mobileChecked = checked;
            }
        }

        WeakReference rf = this.activityRef;
        Object owner = rf.get();
        FirewallFragment fragment = (FirewallFragment) owner;
        // Forwarding is skipped once the fragment has been collected; the entry still keeps the
        // new state.
        if (fragment != null) {
            fragment.onCheckChanged(checkBox, checked);
        }
    }
}
