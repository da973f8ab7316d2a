/*
 * Shows a progress dialog on top of an otherwise empty, animation-free activity while bound to a
 * progress service. onCreate reads title, messages, icon and flags from the intent, builds the
 * dialog, then binds through a ProgressServiceConnection that holds a weak reference back to this
 * activity. The public fields hold the state on display, and refreshDialog copies them into the
 * views, formatting counts as plain numbers, as sizes with speed, or as durations with speed.
 * Every live instance is listed in activeInstances, newest first, and onDestroy unbinds and
 * dismisses the dialog.
 */
package lib3c.ui.progress;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.core.AlertBuilder;
import app.core.AppHelper;
import app.core.ButtonListener;
import app.core.DateFormats;
import app.core.IconHelper;
import app.core.ProgressServiceConnection;
import app.core.SplitCompatInstaller;
import app.core.UiHelper;

import ccc71.nm.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import lib3c.ui.graphs.widgets.lib3c_multi_graph_view;
import lib3c.ui.widgets.lib3c_progress_bar;

public class lib3c_ui_progress extends Activity {
    /**
     * Live instances, newest at index 0; onCreate adds to it and onDestroy removes from it.
     */
    public final static ArrayList activeInstances = new ArrayList();

    public AlertDialog dialog = null;
    public ProgressServiceConnection connection;

    public String message;
    public String message2;
    public String title;

    public int iconRes;
    /**
     * Icon resource last applied to the dialog header; it starts at 0 so the first refresh with a
     * dialog applies iconRes.
     */
    public int shownIcon;
    public boolean cancellable;

    public int max1;
    public int progress1;
    /**
     * lastTime1 and lastProgress1 are the baseline for speed1; a lastTime1 of 0 means no baseline
     * yet.
     */
    public long lastTime1;
    public int lastProgress1;
    public int speed1;
    /**
     * Count format: 1 gives plain numbers, 2 gives sizes with a per-second speed, 3 gives
     * durations with a per-second speed; other values leave the count text unchanged.
     */
    public int type1 = 1;

    public int max2;
    public int progress2;
    public long lastTime2;
    public int lastProgress2;
    public int speed2;
    public int type2 = 1;

    public boolean indeterminate;

    public final void updateSpeed1() {
        long time = new Date().getTime();
        // A backward step or a missing baseline resets the baseline, so that call leaves speed1 at
        // 0 because time equals lastTime1.
        if (lastProgress1 > progress1 || lastTime1 == 0) {
            lastProgress1 = progress1;
            lastTime1 = time;
            speed1 = 0;
        }
        // Speed is the average units per second since the baseline, which is never moved forward:
        // going from 1000 to 3000 in 500 ms gives 1000 * 2000 / 500 = 4000.
        if (time != lastTime1) speed1 = (int) (1000L * (progress1 - lastProgress1) / (time - lastTime1));
    }

    public final void updateSpeed2() {
        long time = new Date().getTime();
        // Same baseline and averaging rules as updateSpeed1, applied to the second bar.
        if (lastProgress2 > progress2 || lastTime2 == 0) {
            lastProgress2 = progress2;
            lastTime2 = time;
            speed2 = 0;
        }
        if (time != lastTime2) speed2 = (int) (1000L * (progress2 - lastProgress2) / (time - lastTime2));
    }

    public final void refreshDialog() {
        // Nothing to do before the dialog exists or after onDestroy cleared it.
        if (dialog == null) return;

        dialog.setTitle(title);
        // The message line shows only when it adds text beyond the title, or in indeterminate
        // mode, where a null message falls back to the title.
        if ((message != null && !message.equals(title)) || indeterminate) {
            TextView text = dialog.findViewById(R.id.message);
            if (text != null) {
                if (message == null) text.setText(title);
                else text.setText(message);
                text.setVisibility(View.VISIBLE);
            }
        }
        else {
            View view = dialog.findViewById(R.id.message);
            if (view != null) view.setVisibility(View.GONE);
        }
        if (message2 != null) {
            TextView view = dialog.findViewById(R.id.message2);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.setText(message2);
            }
        }
        else {
            View view = dialog.findViewById(R.id.message2);
            if (view != null) view.setVisibility(View.GONE);
        }
        lib3c_progress_bar bar1 = dialog.findViewById(R.id.progress1);
        bar1.setMax(max1);
        bar1.setProgress(progress1);
        TextView text1 = dialog.findViewById(R.id.percent1);
        // A max of 0 shows 0% to avoid dividing by zero. progress1*100 is long math so large
        // byte counts stay in range.
        if (max1 != 0) text1.setText((progress1 * 100L / max1)   + "%");
        else text1.setText("0%");
        text1 = dialog.findViewById(R.id.count1);
        switch (type1) {
            case 1:
                text1.setText(progress1   + " / " + max1);
                break;
            case 2:
                updateSpeed1();
                if (speed1 != 0) text1.setText(DateFormats.formatSize(0, 2, progress1) + " / " + DateFormats.formatSize(0, 2, max1) + " (" + DateFormats.formatSize(0, 2, speed1) + "/s)");
                else text1.setText(DateFormats.formatSize(0, 2, progress1) + " / " + DateFormats.formatSize(0, 2, max1));
                break;
            case 3:
                updateSpeed1();
                if (speed1 != 0) text1.setText(lib3c_multi_graph_view.formatDuration(progress1)   + " / " + lib3c_multi_graph_view.formatDuration(max1) + " (" + lib3c_multi_graph_view.formatDuration(speed1) + "/s)");
                else text1.setText(lib3c_multi_graph_view.formatDuration(progress1)   + " / " + lib3c_multi_graph_view.formatDuration(max1));
                break;
            default:
        }
        // The second bar appears only for max2 above 1, which also keeps the percent division
        // below from dividing by zero.
        if (max2 > 1) {
            lib3c_progress_bar bar2 = dialog.findViewById(R.id.progress2);
            bar2.setMax(max2);
            bar2.setProgress(progress2);

            dialog.findViewById(R.id.ll_progress2).setVisibility(View.VISIBLE);

            TextView text2 = dialog.findViewById(R.id.percent2);
            text2.setText(((100L * progress2) / max2) + "%");

            text2 = dialog.findViewById(R.id.count2);
            switch (type2) {
                case 1:
                    text2.setText(progress2  + " / " + max2);
                    break;
                case 2:
                    updateSpeed2();
                    if (speed2 != 0) text2.setText(DateFormats.formatSize(0, 2, progress2)   + " / " + DateFormats.formatSize(0, 2, max2) + " (" + DateFormats.formatSize(0, 2, speed2) + "/s)");
                    else text2.setText(DateFormats.formatSize(0, 2, progress2)   + " / " + DateFormats.formatSize(0, 2, max2));
                    break;
                case 3:
                    updateSpeed2();
                    if (speed2 != 0) text2.setText(lib3c_multi_graph_view.formatDuration(progress2)   + " / " + lib3c_multi_graph_view.formatDuration(max2) + " (" + lib3c_multi_graph_view.formatDuration(speed2) + "/s)");
                    else text2.setText(lib3c_multi_graph_view.formatDuration(progress2)   + " / " + lib3c_multi_graph_view.formatDuration(max2));
                    break;
                default:
            }
        }
        else {
            dialog.findViewById(R.id.ll_progress2).setVisibility(View.GONE);
        }
        // The header icon is re-applied only when iconRes changed, and shownIcon is updated only
        // when the header view is an AppCompatImageView, so other views are retried on each
        // refresh.
        if (shownIcon != iconRes) {
            View decorView = dialog.getWindow().getDecorView();
            View iconView = decorView.findViewById(android.R.id.icon);
            if (iconView instanceof AppCompatImageView) {
                // The icon theme checks choose between a shortcut icon, tinted with the usage
                // color when both checks pass, a hue applied by IconHelper, or the raw resource.
                if (AppHelper.usesIconThemeSetTwo()) {
                    if (AppHelper.usesIconThemeSetOne()) {
                        ((AppCompatImageView) iconView).setImageResource(UiHelper.findShortcutIcon(getApplicationContext(), iconRes, AppHelper.isLightTheme()));
                        ((AppCompatImageView) iconView).setColorFilter(AppHelper.getUsageColor());
                    }
                    else {
                        IconHelper.applyHueToView(iconRes, 0, getApplicationContext(), (AppCompatImageView) iconView);
                    }
                }
                else if (AppHelper.usesIconThemeSetOne()) {
                    ((AppCompatImageView) iconView).setImageResource(UiHelper.findShortcutIcon(getApplicationContext(), iconRes, AppHelper.isLightTheme()));
                }
                else {
                    ((AppCompatImageView) iconView).setImageResource(iconRes);
                }
                shownIcon = iconRes;
            }
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // The app locale is applied to the base context before super so resources resolve in it.
        super.attachBaseContext(UiHelper.withAppLocale(newBase));
        UiHelper.refreshLocale(this);

        SplitCompatInstaller.installSplits(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activeInstances.add(0, this);

        // no transition animation
        overridePendingTransition(0, 0);

        // An empty layout backs the activity, leaving the dialog as the visible content.
        setContentView(R.layout.lib3c_activity_empty);

        Intent intent = getIntent();
        message = intent.getStringExtra("ccc71.progress.msg");
        message2 = intent.getStringExtra("ccc71.progress.msg2");
        title = intent.getStringExtra("android.intent.extra.TITLE");
        iconRes = intent.getIntExtra("ccc71.progress.icon", R.drawable.ic_information);
        cancellable = intent.getBooleanExtra("ccc71.progress.cancellable", true);
        indeterminate = intent.getBooleanExtra("ccc71.progress.indeterminate", false);
        // Selects which progress service class is bound further down.
        boolean useUI = intent.getBooleanExtra("ccc71.progress.ui", false);

        // no dialog when the activity is already finishing
        if (isFinishing()) {
            Log.e("3c.ui.progress", "Activity already finishing!!!");
        }
        else {
            setTheme(UiHelper.getAppTheme());

            LayoutInflater layoutInflater = getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.lib3c_progress_dialog, null, false);
            // The second bar starts hidden; refreshDialog shows it once max2 exceeds 1.
            view.findViewById(R.id.ll_progress2).setVisibility(View.GONE);

            int icon = 0;
            if (AppHelper.usesIconThemeSetOne()) {
                icon = UiHelper.findShortcutIcon(getApplicationContext(), iconRes, AppHelper.isLightTheme());
            }
            else {
                icon = iconRes;
            }
            AlertBuilder builder = new AlertBuilder(this);
            // A zero icon id falls back to an empty drawable.
            builder.setIcon(icon == 0 ? R.drawable.empty : icon);
            builder.setView(view);
            // The dialog cannot be dismissed by back or outside touches, and onBackPressed is
            // ignored too, so leaving goes through the buttons or onPause.
            builder.setCancelable(false);

            // Indeterminate mode shows a spinner with the title as message, hides the first bar
            // and offers no background button; otherwise the title goes in the header and the
            // message starts as a preparing text that refreshDialog may replace or hide.
            if (indeterminate) {
                view.findViewById(R.id.spinner).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.message)).setText(title);
                view.findViewById(R.id.ll_progress1).setVisibility(View.GONE);
            }
            else {
                builder.setTitle(title);
                ((TextView)view.findViewById(R.id.message)).setText(R.string.text_preparing);
                builder.setPositiveButton(getString(R.string.text_op_background), new ButtonListener(this, 0));
            }

            if (cancellable) builder.setNegativeButton(getString(android.R.string.cancel), new ButtonListener(this, 1));

            try {
                // Button colors can only be set once show has created the buttons; the null checks
                // cover a missing negative button when not cancellable and a missing positive one
                // in indeterminate mode.
                this.dialog = builder.show(false);
                Button neg = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (neg != null)
                    neg.setTextColor(AppHelper.getUsageColor());
                Button pos = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (pos != null)
                    pos.setTextColor(AppHelper.getUsageColor());
            }
            catch (Exception e) {
                // dialog could not be shown, close the activity
                finish();
                overridePendingTransition(0, 0);
                if (this.connection != null) this.connection.sendMessage(2);
            }
        }
        // Fills the views from the intent values right away; it returns at once when no dialog was
        // made.
        refreshDialog();

        // create the service connections
        int clientId = getIntent().getIntExtra("ccc71.background.activity_id", -1);
        // The connection keeps only a weak reference to this activity, so a lingering binding does
        // not hold it in memory; clientId is -1 when the intent has no id.
        ProgressServiceConnection newConnection = new ProgressServiceConnection();
        newConnection.service = null;
        newConnection.replyMessenger = null;
        newConnection.progressRef = new WeakReference<>(this);
        newConnection.clientId = clientId;
        this.connection = newConnection;

        // bind to the service
        Intent newIntent = new Intent();
        newIntent.setComponent(new ComponentName(getPackageName(), useUI ? lib3c_ui_progress_service.class.getName() : lib3c_progress_service.class.getName()));
        // Binding goes through the application context, which onDestroy also uses to unbind; on
        // failure the activity closes and connection is cleared so onDestroy skips the unbind.
        if (!getApplicationContext().bindService(newIntent, this.connection, Context.BIND_AUTO_CREATE)) {
            Log.w("3c.ui.progress", "Failed to bind to progress service");
            finish();
            overridePendingTransition(0, 0);
            this.connection = null;
        }
    }

    @Override
    public final void onBackPressed() {
        // back is ignored while the progress is shown
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        activeInstances.remove(this);

        if (this.connection != null) {
            try {
                // Unbind errors are ignored so the dialog below is still dismissed.
                getApplicationContext().unbindService(this.connection);
            } catch (Exception ignored) {
                
            }
            this.connection = null;
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pausing does nothing for indeterminate or non-cancellable progress, or when no dialog is
        // shown.
        if (indeterminate || !cancellable || dialog == null) return;
        Intent intent = getIntent();
        // only cancel if new window
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK) {
            // When launched as a new task, leaving the screen closes it and sends code 2 over the
            // connection, as the failed-show path does.
            finish();
            overridePendingTransition(0, 0);
            if (this.connection != null) this.connection.sendMessage(2);
        }
    }

}
