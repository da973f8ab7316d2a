/*
 * Shows the installed apps in a list of check boxes and returns the user's choice to the caller as
 * a result intent. Each entry in apps is a StateHolder whose enabled flag is its check state. The
 * filter and select-all controls change those flags or the filter, then call applyFilter, which
 * rebuilds the list adapter. Confirming reads the checked entries from that adapter, so only apps
 * visible under the current filter are returned. onCreate reads the options from the starting
 * intent before it starts the background task.
 */
package lib3c.ui.select_apps;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import app.core.AppHelper;
import app.core.AppSelectionAdapter;
import app.core.BackgroundTask3;
import app.core.AppDatabase;
import app.core.NoTitleDialogActivity;
import app.core.DateFormats;
import app.core.FilterType;
import app.core.StateHolder;

import ccc71.nm.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import lib3c.ui.widgets.lib3c_check_box;

/**
 * Activity letting the user select one or more apps
 */
public class apps_selection extends NoTitleDialogActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * applyFilter dereferences listView and apps, so both must be set before any filter or
     * check-box callback runs.
     */
    public ListView listView;
    /**
     * Raw list, but every loop here casts its entries to StateHolder.
     */
    public ArrayList apps;
    /**
     * Replaced on every applyFilter; onClick takes the checked items from whichever adapter is
     * current.
     */
    public AppSelectionAdapter adapter = null;
    public AppDatabase helper = null;

    /**
     * These flags are read from intent extras in onCreate and stay false when an extra is absent.
     */
    public boolean multiSelect = false;
    public boolean excludeSelf = false;
    public boolean emptyOk = false;

    /**
     * Starts as the "selection" string array and is replaced by the split package-name extra when
     * that extra is present.
     */
    public String[] selection;
    public FilterType filter = FilterType.All;

    /**
     * Apply specific filter
     */
    public final void applyFilter() {
        // Filter apps
        ArrayList filtered;
        // User keeps only non-system apps and System keeps only system apps; any other filter
        // hands the apps list itself to the adapter.
        if (this.filter == FilterType.User) {
            filtered = new ArrayList();
            for (Object obj : this.apps) {
                StateHolder app = (StateHolder) obj;
                if (!app.systemApp)
                    filtered.add(app);
            }
        }
        else if (this.filter == FilterType.System) {
            filtered = new ArrayList();
            for (Object obj : this.apps) {
                StateHolder app = (StateHolder) obj;
                if (app.systemApp)
                    filtered.add(app);
            }
        }
        else {
            filtered = this.apps;
        }
        // A fresh adapter is built so the list shows the enabled flags as they are now.
        this.adapter = new AppSelectionAdapter(this, filtered, this.helper);
        this.listView.setAdapter(this.adapter);
    }

    /**
     * cb_select_all sets only non-system apps and cb_select_all_system sets only system apps,
     * whichever filter is shown; any other id changes no flag but still refreshes the list.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // switch all boxes appropriate app states
        int id = buttonView.getId();

        for (Object obj : this.apps) {
            StateHolder app = (StateHolder) obj;
            if (!app.systemApp) {
                if (id == R.id.cb_select_all) {
                    app.enabled = isChecked;
                }
            }
            else {
                if (id == R.id.cb_select_all_system) {
                    app.enabled = isChecked;
                }
            }
        }

        applyFilter();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        // button1 confirms; button2 finishes without setResult, so the caller gets the activity's
        // default result.
        if (id == android.R.id.button1) {
            Intent intent = new Intent();
            // Built selection

            // Collect selected apps
            AppSelectionAdapter adapter1 = this.adapter;
            ArrayList selected = new ArrayList();
            // Only items of the current filtered list are scanned, so a checked system app is
            // skipped while the User filter is on.
            ArrayList items = adapter1.items;
            int count = items.size();
            for (int i = 0; i < count; i++) {
                if (((StateHolder) items.get(i)).enabled) {
                    selected.add(items.get(i));
                }
            }
            // With nothing checked and emptyOk false the dialog just closes. With emptyOk true an
            // empty selection takes the multi-app branch: a size of 0 yields an empty package
            // string and this app's own icon.
            if (selected.isEmpty() && !this.emptyOk) {
                finish();
                return;
            }

            // Built resulting intent
            Drawable icon;
            // A single app returns its label, its package name and its own icon.
            if (selected.size() == 1) {
                intent.putExtra("ccc71.at.app.name", ((StateHolder) selected.get(0)).label);
                intent.putExtra("ccc71.at.packagename", ((StateHolder) selected.get(0)).packageName);
                // Get the icon too
                icon = ((StateHolder) selected.get(0)).icon;
            }
            else {
                intent.putExtra("ccc71.at.app.name", getString(R.string.text_multi_apps));
                // Generate concatenated packages
                int size = selected.size();
                StringBuilder builder = new StringBuilder();
                // The separator goes only between names: packages a, b and c give "a|b|c", and one
                // name gives just that name.
                for (int i = 0; i < size; i++) {
                    StateHolder holder = (StateHolder) selected.get(i);
                    builder.append(holder.packageName);
                    if (i < size - 1)
                        builder.append("|");
                }
                intent.putExtra("ccc71.at.packagename", builder.toString());
                // Get our icon too
                icon = getPackageManager().getApplicationIcon(getApplicationInfo());
            }
            // Only bitmap icons are PNG-encoded into the extra; any other drawable type leaves the
            // icon extra out.
            if (icon instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                ByteArrayOutputStream imageInByte = new ByteArrayOutputStream();
                bitmapDrawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, imageInByte);
                intent.putExtra("ccc71.at.icon", imageInByte.toByteArray());
            }

            this.setResult(RESULT_OK, intent);
            finish();
        }
        else if (id == android.R.id.button2) {
            finish();
        }
        else if (id == R.id.iv_filter) {
            // The filter is advanced by ordinal: 0 becomes User, 1 becomes System and 2 becomes
            // All. Each step shows only the select-all box that applies to the new filter.
            lib3c_check_box sUser;
            lib3c_check_box sSystem;
            sUser = findViewById(R.id.cb_select_all);
            sSystem = findViewById(R.id.cb_select_all_system);

            // Next in cycle
            int filterOrdinal = this.filter.ordinal();
            if (filterOrdinal == 0) {
                this.filter = FilterType.User;
                sUser.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the hidden box's layout space, so the title row does not shift
                // as the filter cycles.
                sSystem.setVisibility(View.INVISIBLE);
            }
            else if (filterOrdinal == 1) {
                this.filter = FilterType.System;
                sUser.setVisibility(View.INVISIBLE);
                sSystem.setVisibility(View.VISIBLE);
            }
            else if (filterOrdinal == 2) {
                this.filter = FilterType.All;
                sUser.setVisibility(View.VISIBLE);
                sSystem.setVisibility(View.VISIBLE);
            }

            ImageView icon = (ImageView) v;
            filterOrdinal = this.filter.ordinal();
            // The tint marks the new filter: ordinal 0 is black or white to match the theme, 1 is
            // the highlight colour and 2 is the accent colour. The single empty state set matches
            // every state.
            if (filterOrdinal == 0) {
                ColorStateList colors = new ColorStateList(
                        new int[][]{new int[]{}},
                        new int[]{
                                AppHelper.isLightTheme() ? Color.BLACK : Color.WHITE
                        }
                );
                icon.setImageTintList(colors);
            }
            else if (filterOrdinal == 1) {
                ColorStateList colors = new ColorStateList(
                        new int[][]{new int[]{}},
                        new int[]{
                                AppHelper.getHighlightColor()
                        }
                );
                icon.setImageTintList(colors);
            }
            else if (filterOrdinal == 2) {
                ColorStateList colors = new ColorStateList(
                        new int[][]{new int[]{}},
                        new int[]{
                                AppHelper.getAccentColor()
                        }
                );
                icon.setImageTintList(colors);
            }

            applyFilter();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The loading layout is shown first; the helper uses the application context and is closed
        // in onDestroy.
        super.onCreate(savedInstanceState);

        // Build view
        setContentView(R.layout.at_loading);

        // Get helper
        this.helper = new AppDatabase(getApplicationContext());

        // Read options
        Intent intent = getIntent();
        if (intent != null) {
            this.multiSelect = intent.getBooleanExtra("ccc71.at.multi.select", false);
            this.excludeSelf = intent.getBooleanExtra("ccc71.at.exclude.self", false);
            this.emptyOk = intent.getBooleanExtra("empty_ok", false);
            this.selection = intent.getStringArrayExtra("selection");
            // A package name extra overrides the selection array
            String packageName = intent.getStringExtra("ccc71.at.packagename");
            // A package-name extra, split by DateFormats.split, overrides any selection array.
            if (packageName != null) {
                this.selection = DateFormats.split(packageName);
            }
        }

        setTitleView(R.layout.apps_selection_title);

        // Started last, so the background work sees the options already read from the intent.
        new BackgroundTask3(this, 9).executeUI();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Releases the database opened in onCreate.
        this.helper.close();
        this.helper = null;
    }

}
