/*
 * A plain preference whose row follows its enabled state in every child except title and summary.
 * Its text is sized from AppHelper's font size, and it reads storage from AppHelper's preferences
 * when available. The static applyTextSize is shared by the edit, list and seek bar preferences.
 */
package lib3c.ui.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.core.AppHelper;

public class lib3c_preference extends Preference {

    public lib3c_preference(Context context) {
        super(context);
    }

    public lib3c_preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onBindViewHolder(@NonNull PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        setEnabledRecursive(view.itemView, isEnabled());
        applyTextSize(view.itemView);
    }

    /**
     * Title and summary children are not recursed into, so they keep what the base binding set.
     */
    public final void setEnabledRecursive(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                int id = vg.getChildAt(i).getId();
                if ((id != android.R.id.title) && (id != android.R.id.summary))
                    setEnabledRecursive(vg.getChildAt(i), enabled);
            }
        }
    }

    /**
     * For example, a font size of 16 gives a 16 title and a 12.8 summary.
     */
    public static void applyTextSize(View view) {
        if (!(view instanceof ViewGroup)) return;

        ViewGroup group = (ViewGroup) view;
        // Both the title and the summary must be present in the row, because each lookup is used
        // without a null check.
        TextView tv = group.findViewById(android.R.id.title);
        tv.setTextSize(AppHelper.getFontSize());
        tv = group.findViewById(android.R.id.summary);
        tv.setTextSize(AppHelper.getFontSize() * 0.8f);
    }

    @NonNull
    @Override
    public final SharedPreferences getSharedPreferences() {
        return (AppHelper.getPreferences() != null) ? AppHelper.getPreferences() : super.getSharedPreferences();
    }

    @Override
    public void setTitle(CharSequence title) {
        // The framework skips the update when the new title equals the old one. Clearing it first
        // forces a refresh, even when only the spans differ.
        super.setTitle(null);
        super.setTitle(title);
    }

    @Override
    public void setSummary(CharSequence summary) {
        // Same forced refresh for the summary, which matters for colored summaries with unchanged
        // text.
        super.setSummary(null);
        super.setSummary(summary);
    }
}
