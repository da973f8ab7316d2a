/*
 * Runnable that fills the helper's in-app list view. It hides the progress indicator, builds an
 * InAppAdapter of names with a detail array for each name, and attaches that adapter with the
 * helper as the item click listener. When the helper's product id is an empty string, the names
 * are the enabled features that have permission details. Otherwise they are the given id array,
 * preceded by the given product when that is not null. If any detail lookup fails, the adapter
 * collapses to the single given product.
 */
package app.core;

import android.view.View;
import android.widget.ListView;

import ccc71.nm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public final class InAppListLoader implements Runnable {
    public final InAppListCallback owner;
    public final String[] productIds;
    public final String productId;

    public InAppListLoader(final InAppListCallback owner, final String[] apps, final String product) {
        this.owner = owner;
        productIds = apps;
        productId = product;
    }

    @Override
    public final void run() {
        SortPermissionHelper helper = owner.helper;
        // hide progress bar
        View progress = helper.findViewById(R.id.progress_indicator);
        if (progress != null) progress.setVisibility(View.GONE);

        // set list
        final ListView lv = (ListView) helper.findViewById(R.id.lv_inapps);
        if (lv != null) {
            InAppAdapter na = new InAppAdapter();
            na.context = helper.activity;
            na.selectedItem = helper.productId;
            na.highlightSelected = helper.extraFlag;

            String[] packages;
            String selected = productId;
            if (helper.productId != null && helper.productId.isEmpty()) {
                Set<String> info = LicenseCheck.enabledFeatures;
                String[] apps = info.toArray(new String[0]);
                List<String> packageList = new ArrayList<>();
                for (String app : apps) {
                    String[] details = LicenseCheck.getPermissionsForPackage(app);
                    if (details != null)
                        packageList.add(app);
                }
                packages = packageList.toArray(new String[0]);
                selected = null;
            }
            else {
                packages = productIds;
            }
            // The offset is 1 when a selected entry is put at index 0. That entry gets no details
            // lookup, so details[0] stays null.
            final int offset = selected == null ? 0 : 1;

            if (selected != null) {
                na.names = new String[packages.length + 1];
                na.names[0] = selected;
                System.arraycopy(packages, 0, na.names, 1, packages.length);
            }
            else
                na.names = packages;

            // With a non-empty helper product id and extraFlag off, the list is cut to offset+1
            // entries and the last one is replaced. For example, {sel, a, b} with offset 1 becomes
            // {sel, helperId}.
            if (helper.productId != null && !helper.productId.isEmpty() && ! helper.extraFlag) {
                na.names = Arrays.copyOfRange(na.names, 0, offset + 1);
                na.names[offset] = helper.productId;
            }
            int nb_app = na.names.length;

            // parse permissions to filter out
            na.details = new String[nb_app][];
            boolean app_not_found = false;
            for (int i = offset; i < nb_app; i++) {
                na.details[i] = LicenseCheck.getPermissionsForPackage(na.names[i]);
                // An entry counts as not found when it has no details, or when its first detail
                // equals the name with underscores turned into spaces.
                if (na.details[i] == null || na.details[i][0].equals(na.names[i].replace("_", " "))) app_not_found = true;
            }
            // Any not-found entry reduces the adapter to one name, the product passed in, with a
            // single null details slot.
            if (app_not_found) {
                na.details = new String[1][];
                na.names = new String[1];
                na.names[0] = productId;
            }
            lv.setAdapter(na);
            lv.setOnItemClickListener(helper);
        }
    }
}
