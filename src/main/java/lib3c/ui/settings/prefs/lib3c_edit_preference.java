/*
 * A text-entry preference that stores its value through AppHelper's preference editor rather than
 * the framework's default store. It also shows its own AlertBuilder dialog. A click inflates the
 * edit layout, keeps the EditText in a field and opens the dialog. The dialog's OK button then
 * reads that field, asks the change listener and calls setText, which persists through
 * persistString. If building the dialog throws, the stock EditTextPreference dialog is used
 * instead.
 */
package lib3c.ui.settings.prefs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceViewHolder;

import app.core.AlertBuilder;
import app.core.AppHelper;
import app.core.PreferenceEditor;
import app.core.UiHelper;

import ccc71.nm.R;

public class lib3c_edit_preference extends EditTextPreference implements DialogInterface.OnClickListener {
    /**
     * Set anew by each onClick. The button callback reads it, so it is only valid once a dialog
     * has been opened.
     */
    public EditText editText;

    public lib3c_edit_preference(Context context) {
        super(context);
    }

    public lib3c_edit_preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onBindViewHolder(@NonNull PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        // The row's children follow the preference's enabled state. Title and summary are skipped
        // by the recursion, so they keep what the base binding set.
        setEnabledRecursive(view.itemView, isEnabled());
        lib3c_preference.applyTextSize(view.itemView);
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public final boolean persistString(String value) {
        // A value equal to the stored one is not written again. The value must be non-null, since
        // equals is called on it.
        if (value.equals(this.getPersistedString(null)))
            return true;

        // Returning true after the cached write tells the framework the value was stored.
        PreferenceEditor e = AppHelper.newEditor();
        e.putCached(getKey(), value);
        e.apply();
        return true;
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public final String getPersistedString(String defaultReturnValue) {
        return AppHelper.getPreferences().getCachedString(getKey(), defaultReturnValue, false);
    }

    @Override
    public final SharedPreferences getSharedPreferences() {
        // Falls back to the framework's own preferences when AppHelper has none.
        return (AppHelper.getPreferences() != null) ? AppHelper.getPreferences() : super.getSharedPreferences();
    }

    public final void setEnabledRecursive(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                int id = vg.getChildAt(i).getId();
                // Any views nested inside the title or summary are not visited either.
                if ((id != android.R.id.title) && (id != android.R.id.summary))
                    setEnabledRecursive(vg.getChildAt(i), enabled);
            }
        }
    }

    @Override
    public final void onClick() {
        try {
            AlertBuilder dialog = new AlertBuilder(getContext());
            dialog.setTitle(getTitle());
            dialog.setPositiveButton(android.R.string.ok, this);
            dialog.setNegativeButton(android.R.string.cancel, this);
            final LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.lib3c_edit_text, null, false);
            editText = layout.findViewById(R.id.et_text);
            // Renumbering to android.R.id.edit lets the lookup on the shown dialog below find this
            // same view.
            editText.setId(android.R.id.edit);
            editText.setText(this.getText());
            dialog.setView(layout);
            Dialog display = dialog.show(true);
            View edit = display.findViewById(android.R.id.edit);
            if (edit instanceof EditText) {
                UiHelper.focusAndSelectText(getContext(), (EditText)edit);
                edit.setContentDescription(getContext().getString(R.string.menu_edit));
            }
        } catch (Exception e) {
            // Any failure while building the custom dialog is logged with the key, and the
            // library's dialog is shown instead.
            Log.w("app.ui", "Failed opening dialog for key " + getKey(), e);
            super.onClick();
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // -1 is DialogInterface.BUTTON_POSITIVE. Cancel sends -2 and leaves the value untouched.
        if (which == -1) {
            String value = editText.getText().toString();
            // setText runs only when the change listener accepts the new text.
            if (callChangeListener(value)) {
                setText(value);
            }
        }
    }

}
