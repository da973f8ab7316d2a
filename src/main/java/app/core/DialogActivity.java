/*
 * Base activity that shows its content inside a shared dialog frame with a title area and up to
 * three buttons. Subclasses first register button labels and listeners with setPositiveButton,
 * setNegativeButton or setNeutralButton. They then call one of the setContentView overloads, and
 * each overload funnels into the two-argument one. That method builds the frame, shows only
 * buttons whose label id is non-zero, and sizes the window as a centred wrap-content dialog.
 * Clicks come back through onClick, which runs the stored listener and closes the activity.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import ccc71.nm.R;

import lib3c.ui.widgets.lib3c_text_view;

public abstract class DialogActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Each button keeps a label resource id and a listener. A label id of 0 hides that button when
     * the frame is built, so the setters must run before setContentView.
     */
    private View.OnClickListener positiveOnClick;
    private int positive_id;
    private View.OnClickListener negativeOnClick;
    private int negative_id;
    private int neutral_id;
    private View.OnClickListener neutralOnClick;
    /**
     * The inflated dialog frame; it stays null until setContentView runs, so prepareAdjustDialog
     * and setTitleView do nothing useful before then.
     */
    private ViewGroup rootView;

    @Override
    public void attachBaseContext(Context base) {
        // The base context is wrapped with the app locale before super gets it, so resources
        // resolve in that locale from the first lookup.
        super.attachBaseContext(UiHelper.withAppLocale(base));
        UiHelper.refreshLocale(this);
        SplitCompatInstaller.installSplits(this);
    }

    /**
     * Returns the frame built by setContentView, or null if content has not been set yet.
     */
    public static ViewGroup getRootView(DialogActivity dialog) {
        return dialog.rootView;
    }

    /**
     * Each button runs its listener and then finishes the activity. A null listener makes the
     * button do nothing, not even close: setPositiveButton(id, null) shows an inert OK. Passing
     * this as the listener closes the dialog without calling back into onClick again, which would
     * otherwise recurse.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_ok) {
            if (positiveOnClick != null) {
                if (positiveOnClick != this)
                    positiveOnClick.onClick(view);
                finish();
            }
        } else if (id == R.id.button_cancel) {
            if (negativeOnClick != null) {
                if (negativeOnClick != this)
                    negativeOnClick.onClick(view);
                finish();
            }
        } else if (id == R.id.button_middle) {
            if (neutralOnClick != null) {
                if (neutralOnClick != this)
                    neutralOnClick.onClick(view);
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The window is re-centred and re-sized before super handles the change, so the new layout
        // uses the dialog sizing again.
        prepareAdjustDialog();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The NoTitleDialogActivity subclasses get their own no-title dialog theme that follows the light
        // or dark setting. The theme must be set before super.onCreate, or it does not apply.
        if (this instanceof NoTitleDialogActivity) {
            setTheme(AppHelper.isLightTheme() ? R.style.AT_Theme_Dialog_Light_NoTitle : R.style.AT_Theme_Dialog_Dark_NoTitle);
        } else {
            setTheme(UiHelper.getDialogThemeId());
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Centres the window, lets it wrap its content and adds a global layout listener to the decor
     * view. This only happens once the frame exists.
     */
    public void prepareAdjustDialog() {
        if (rootView != null) {
            Window w = this.getWindow();
            w.setGravity(Gravity.CENTER);
            w.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            w.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, 1));
        }
    }

    @Override
    public void setContentView(View view) {
        // Routes through the two-argument overload so plain views are also wrapped in the dialog
        // frame.
        setContentView(view, null);
    }

    public void setMessage(int message) {
        // The message view is built on the application context, and setMessage replaces any
        // content set before.
        lib3c_text_view msg = new lib3c_text_view(getApplicationContext());
        msg.setText(message);
        setContentView(msg, null);
    }

    public void setNegativeButton(int message, View.OnClickListener listener) {
        negative_id = message;
        negativeOnClick = listener;
    }

    public void setNeutralButton(int message, View.OnClickListener listener) {
        neutral_id = message;
        neutralOnClick = listener;
    }

    public void setPositiveButton(int message, View.OnClickListener listener) {
        positive_id = message;
        positiveOnClick = listener;
    }

    @Override
    public void setTitle(int title) {
        // Resolves the resource and uses the CharSequence overload.
        setTitle(getString(title));
    }

    /**
     * Inflates a custom title into the frame's custom_title holder and makes it and the title bar
     * visible. If the holder is not in the current content, the view is dropped.
     */
    public void setTitleView(int layoutID) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View inflatedLayout = layoutInflater.inflate(layoutID, null, false);
        ViewGroup tv = findViewById(R.id.custom_title);
        if (tv != null) {
            rootView.findViewById(R.id.gv_title).setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            tv.addView(inflatedLayout);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View inflatedLayout = layoutInflater.inflate(layoutResID, null, false);
        setContentView(inflatedLayout, null);
    }

    @Override
    @SuppressLint("InflateParams")
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Every overload ends here, so each content view gets a fresh frame and replaces the
        // previous one.
        View inflatedLayout = layoutInflater.inflate(R.layout.at_dialog_activity, null, false);
        rootView = (ViewGroup) inflatedLayout;
        ViewGroup customHolder = inflatedLayout.findViewById(R.id.custom);
        customHolder.addView(view);

        if (this instanceof NoTitleDialogActivity) {
            // hide our custom title
            inflatedLayout.findViewById(R.id.gv_title).setVisibility(View.GONE);
        }

        Button btn1 = inflatedLayout.findViewById(R.id.button_ok);
        // Button texts and visibility are read from the ids stored by the setters at this moment;
        // changing a setter afterwards has no effect until setContentView runs again.
        if (positive_id != 0) {
            btn1.setText(positive_id);
            btn1.setOnClickListener(this);
        } else {
            btn1.setVisibility(View.GONE);
        }

        Button btn2 = inflatedLayout.findViewById(R.id.button_cancel);
        if (negative_id != 0) {
            btn2.setText(negative_id);
            btn2.setOnClickListener(this);
        } else {
            btn2.setVisibility(View.GONE);
        }

        Button btn3 = inflatedLayout.findViewById(R.id.button_middle);
        if (neutral_id != 0) {
            btn3.setText(neutral_id);
            btn3.setOnClickListener(this);
            btn3.setVisibility(View.VISIBLE);
        } else {
            btn3.setVisibility(View.GONE);
        }

        // Null params use the one-argument platform call, so the frame keeps its own layout
        // parameters.
        if (params != null)
            super.setContentView(inflatedLayout, params);
        else
            super.setContentView(inflatedLayout);

        UiHelper.tintDialogTitle(this, inflatedLayout);

        try {
            // hide the platform title divider
            int id = getResources().getIdentifier("titleDivider", "id", "android");
            View title = getWindow().getDecorView().findViewById(id);
            if (title != null) {
                title.setBackgroundColor(Color.TRANSPARENT);
                // Height 0 collapses the divider, in addition to making it transparent.
                title.getLayoutParams().height = 0;
            }
        } catch (Exception e) {
            Log.w("3c.ui", "Failed to set title divider", e);
        }

        // Called last, after rootView is set, so the size and centring apply to the new frame.
        prepareAdjustDialog();
    }
}
