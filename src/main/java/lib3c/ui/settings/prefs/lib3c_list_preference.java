/*
 * A list preference that reads extra per-entry resource IDs from a custom styled attribute and
 * stores its value through AppHelper's preferences. It shows its own list dialog built on
 * ListDialogAdapter. The constructor resolves each array item either as a direct resource
 * reference or as a "?name" theme attribute looked up in the current theme. Picking a row runs the
 * change listener, sets the value and closes the dialog. The font-size subclasses reuse this row
 * handling with a different adapter.
 */
package lib3c.ui.settings.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import app.core.AlertBuilder;
import app.core.AppHelper;
import app.core.DateFormats;
import app.core.ListDialogAdapter;
import app.core.PreferenceEditor;
import app.core.StyleableAttrs;

@SuppressWarnings("NullableProblems")
public class lib3c_list_preference extends ListPreference implements DialogInterface.OnClickListener {
    /**
     * Holds the dialog from the last successful onClick.
     */
    public AlertDialog dialog;
    /**
     * One slot per item of the referenced array, where 0 means the item could not be resolved.
     * This stays null when there are no attributes or no array.
     */
    public int[] resourceIds;

    public lib3c_list_preference(Context context) {
        super(context);
    }

    public lib3c_list_preference(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.listPreference);
            // Index 0 of StyleableAttrs.listPreference. A result of 0 means the attribute is
            // absent, so resourceIds stays null.
            int rId = a.getResourceId(0, 0);
            if (rId != 0) {
                TypedArray array = getContext().getResources().obtainTypedArray(rId);
                int length = array.length();
                resourceIds = new int[length];
                for (int i = 0; i < length; i++) {
                    resourceIds[i] = array.getResourceId(i, 0);
                    // 0 here means the item is not a plain resource reference, so a theme
                    // attribute is tried next.
                    if (resourceIds[i] == 0) {
                    	// Accept a theme attribute reference such as "?attr_name" in place of a resource id
                    	String resourceAttrStr = array.getString(i);
                    	if (resourceAttrStr != null && resourceAttrStr.startsWith("?")) {
                    		// For "?foo" the name "foo" is looked up. A null result leaves the
                    		// slot at 0.
                    		Integer resourceAttr = DateFormats.getAttributeId(resourceAttrStr.substring(1));
                    		if (resourceAttr != null) {
			            	    TypedValue typedvalueattr = new TypedValue();
			            	    // Passing true resolves references, and the resulting resourceId
			            	    // is 0 if the attribute resolves to a plain value.
			            	    getContext().getTheme().resolveAttribute(resourceAttr, typedvalueattr, true);
			            	    resourceIds[i] = typedvalueattr.resourceId;
                    		}
                    	}
                    }
                }
                // Both typed arrays are recycled once read, as the framework requires.
                array.recycle();
            }
            a.recycle();
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        setEnabledRecursive(view.itemView, isEnabled());
        lib3c_preference.applyTextSize(view.itemView);
    }

    @Override
    public final boolean persistString(String value) {
        // This compares references, so only the very same String object skips the write, while an
        // equal but distinct string is written again.
        if (value == this.getPersistedString(null))
            return true;
        PreferenceEditor e = AppHelper.newEditor();
        e.putCached(getKey(), value);
        e.apply();
        return true;
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public final String getPersistedString(String defaultReturnValue) {
        // Uses AppHelper's cached store when present, otherwise the framework's own storage.
        if (AppHelper.getPreferences() != null)
            return AppHelper.getPreferences().getCachedString(getKey(), defaultReturnValue, false);

        return super.getPersistedString(defaultReturnValue);
    }

    @NonNull
    @Override
    public final SharedPreferences getSharedPreferences() {
        return (AppHelper.getPreferences() != null) ? AppHelper.getPreferences() : super.getSharedPreferences();
    }

    /**
     * Static, unlike the instance versions in the other preference classes. The same title and
     * summary skip applies.
     */
    public static void setEnabledRecursive(View view, boolean enabled) {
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

    @Override
    public void onClick() {
        try {
            AlertBuilder dialog = new AlertBuilder(getContext());
            dialog.setTitle(getTitle());
            // A null listener means cancel just closes the dialog.
            dialog.setNegativeButton(android.R.string.cancel, null);
            // The adapter gets the entries, the per-entry resource IDs (possibly null) and the
            // current entry. This object handles row taps.
            dialog.setAdapter(new ListDialogAdapter(this, getEntries(), resourceIds, getEntry()), this);
            this.dialog = dialog.show(true);
        } catch (Exception e) {
            super.onClick();
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the tapped row index into the entry values. The dialog closes whether or not
        // the listener accepts.
        if (callChangeListener(getEntryValues()[which].toString()))
            setValue(getEntryValues()[which].toString());
        dialog.dismiss();
    }
}
