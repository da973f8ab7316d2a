/*
 * Builds the on-boot options-menu entry as a bitmap and advances the boot state when the entry is
 * tapped. The bitmap is the replay glyph, tinted for the current state, with the state label
 * printed over it. Background tasks are started from inflateLayout, applyFilter, reloadState,
 * onCreate and the item handler. onCreateOptionsMenu reads the shared fields bootState, hasUpdate,
 * themeColor and textSize to pick the tint, label and title. textSize is measured once, on the
 * first menu build, and reused after that. Each rebuild recycles the bitmap made by the previous
 * build.
 */
package app.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import ccc71.nm.R;

import java.util.Locale;

import lib3c.lib3c_root;

/** Fragment with an on-boot menu entry whose icon shows the current boot state
 *  (off, on, init.d or update) drawn over the replay glyph. */
public abstract class BootToggleFragment extends TabContent {

    public static final int STATE_UPDATE_BOT = 0;

    public boolean hasUpdate;
    /**
     * Bitmap currently set as the menu icon, kept so that the next menu build can recycle it once
     * the item holds its replacement.
     */
    public Bitmap menuIconBitmap;
    public int themeColor;
    /**
     * Starts at -1; the menu treats any value other than 1 or 2, including -1, as off.
     */
    public int bootState = -1;
    /**
     * 0 means not yet measured; the first menu build sets it from the widest label, and every
     * later build reuses that value.
     */
    public float textSize = 0;
    public final boolean hasMenu;
    /**
     * When true a tap cycles through states 0, 1 and 2; otherwise it cycles through 0 and 1.
     */
    public boolean threeStates;
    public boolean paused;
    public boolean busy;

    public BootToggleFragment() {
        hasMenu = true;
        threeStates = false;
    }

    public final boolean isBusy() {
        return busy;
    }

    public abstract int getStateCount();

    public abstract int getStateLabel(int state);

    @Override
    public void applyFilter() {
        // While paused no probe is started, but the superclass still applies the filter.
        if (!paused) {
            BackgroundTask4 task = new ProbeTask(this, 1).executeUI();
            // The new Exception is stored as the map value next to the task and records the stack
            // at the point the task was started.
            runningTasks.put(task, new Exception());
        }
        super.applyFilter();
    }

    @Override
    public final void inflateLayout(ViewGroup parent, LayoutInflater inflater, int root_id) {
        super.inflateLayout(parent, inflater, root_id);
        BackgroundTask4 task = new ProbeTask(this, 1).executeUI();
        runningTasks.put(task, new Exception());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeColor = AppHelper.getUsageColor();
        setHasOptionsMenu(true);

        // When ScriptStatus.finished is set, the callback runs at once with the cached
        // scriptExists; otherwise BackgroundTask3 is started in parallel with the same callback.
        BooleanCallback2 callback = new BooleanCallback2(this, 0);
        if (!ScriptStatus.finished) {
            new BackgroundTask3(callback, 5).executeParallel();
        } else {
            callback.onResult(ScriptStatus.scriptExists);
        }
    }

    public final void reloadState() {
        // Unlike the other probes, this one uses execute rather than executeUI and is not recorded
        // in runningTasks.
        new ProbeTask(this, 0).execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Without root access, or when hasMenu is false, no on-boot entry is added at all.
        if (!lib3c_root.rootAvailable || !hasMenu) return;

        inflater.inflate(R.menu.at_menu_on_boot, menu);
        final boolean alt = AppHelper.isLightTheme();

        final MenuItem menuItem = menu.findItem(R.id.menu_on_boot);
        final Resources res = getResources();
        Drawable icon = DrawableUtils.getDrawableSafe(getAppContext(), alt ? R.drawable.av_replay_light : R.drawable.av_replay);
        final int iconWidth = icon.getIntrinsicWidth();
        final int iconHeight = icon.getIntrinsicHeight();
        icon.setBounds(0, 0, iconWidth, iconHeight);
        
        if (textSize == 0) {
            // compute max string width at size 16
            int [] lbl = {R.string.text_off, R.string.text_on, R.string.text_initd, R.string.ab_apply_tap_update};
            Paint textPaint = new Paint();
            textPaint.setTextSize(16);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            float max = 0;
            for (int i=0; i<lbl.length; i++) {
                String text = getString(lbl[i]).toUpperCase(Locale.getDefault());
                float width = textPaint.measureText(text);
                if (max < width)
                    max = width;
            }
            
            // adjust size so the widest label fills half the icon width
            float coef = max / (iconWidth * 0.5f);
            // For example, a widest label of 60 px at size 16 on a 48 px icon gives coef 60 / 24 =
            // 2.5 and textSize 6.4, so that label then spans 24 px, half the icon.
            textSize = 16 / coef;
        }

        Bitmap mIconBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
        Canvas mIconCanvas = new Canvas(mIconBitmap);
        final String stateString;
        Paint textPaint = new Paint();
        // States 1 and 2 draw their label 20% larger than textSize; the default branch sets it
        // back to the plain size.
        textPaint.setTextSize(textSize * 1.2f);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        switch (bootState) {
            case 2:
                // With an update pending, states 1 and 2 look the same: a fixed tint, the update
                // label and the update title.
                if (hasUpdate) {
                    icon.setColorFilter(alt ? 0x96cc0000 : 0xc8ff3333, PorterDuff.Mode.SRC_ATOP);
                    stateString = getString(R.string.ab_apply_tap_update);
                    textPaint.setColor(alt ? 0x96cc0000 : 0xc8ff3333);
                    menuItem.setTitle(R.string.ab_apply_boot_update);
                } else {
                    icon.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                    stateString = getString(R.string.text_initd);
                    textPaint.setColor(themeColor);
                    menuItem.setTitle(R.string.ab_apply_boot_init);
                }
                break;
            case 1:
                if (hasUpdate) {
                    icon.setColorFilter(alt ? 0x96cc0000 : 0xc8ff3333, PorterDuff.Mode.SRC_ATOP);
                    stateString = getString(R.string.ab_apply_tap_update);
                    textPaint.setColor(alt ? 0x96cc0000 : 0xc8ff3333);
                    menuItem.setTitle(R.string.ab_apply_boot_update);
                } else {
                    icon.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                    textPaint.setColor(themeColor);
                    stateString = getString(R.string.text_on);
                    menuItem.setTitle(R.string.ab_apply_boot_on);
                }
                break;
            default:
                // Off and unknown states draw the glyph without a tint and use a fixed label
                // colour that depends on the theme.
                icon.setColorFilter(null);
                textPaint.setColor(alt ? 0x96333333 : 0x96dddddd);
                textPaint.setTextSize(textSize);
                stateString = getString(R.string.text_off);
                menuItem.setTitle(R.string.ab_apply_boot);
                break;
        }

        icon.draw(mIconCanvas);
        // The tint is cleared right after drawing, so the drawable is left with no filter once the
        // bitmap holds the tinted copy.
        icon.setColorFilter(null);
        final String text = stateString.toUpperCase(Locale.getDefault());
        final float textWidth = textPaint.measureText(text);
        
        mIconCanvas.clipRect(0,  0, iconWidth, iconHeight);
        // The label is centred horizontally. The baseline is half the height minus ascent and
        // descent: a 48 px icon with ascent -10 and descent 3 gives 24 + 10 - 3 = 31.
        mIconCanvas.drawText(text, (iconWidth - textWidth) / 2, iconHeight / 2.0f - textPaint.ascent() - textPaint.descent(), textPaint);

        menuItem.setIcon(new BitmapDrawable(res, mIconBitmap));

        // The previous bitmap is recycled only after the item has been given the new one.
        if (menuIconBitmap != null && !menuIconBitmap.isRecycled()) {
            menuIconBitmap.recycle();
        }
        menuIconBitmap = mIconBitmap;

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_on_boot) {
            int newState = 0;
            if (hasUpdate) {
                // With an update pending, the current state is applied again instead of advancing
                // to the next one.
                newState = bootState;
            } else {
                // For example, bootState -1 gives 0 and 0 gives 1; state 1 gives 0 with two
                // states, or 2 with three.
                newState = (bootState + 1) % (threeStates ? 3 : 2);
            }
            new OnBootTask(this, newState).execute();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
