/*
 * Lists translatable strings, showing each one's original next to its current translation. order
 * maps row positions to indices in keys, originals and translations, and these arrays are read
 * with the same index. Rows are recycled; on reuse, the text in the old row's EditText is saved
 * back into translations at the data index in its tag before the row is rebound. Tapping a row
 * opens a dialog editing a copy of its text, and SaveWidgetListener receives both the row's
 * EditText and the dialog's EditText.
 */
package app.core;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import ccc71.nm.R;

import java.lang.ref.WeakReference;

import lib3c.ui.settings.activities.lib3c_translate;

public final class TranslationAdapter extends BaseAdapter implements View.OnClickListener {
    public static final int NONE = 0;

    /**
     * Held weakly: once it is cleared, getView returns a blank or unbound view and onClick does
     * nothing.
     */
    public WeakReference<lib3c_translate> activityRef;
    public ColorStateList defaultTextColors;
    public String[] keys;
    public String[] originals;
    public String[] translations;
    /**
     * Maps row position to data index; for example, order[0] = 5 shows keys[5] in the first row.
     */
    public int[] order;

 // BaseAdapter
    @Override
    public int getCount() {
        return keys.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final lib3c_translate activity = activityRef.get();
        if (activity == null) {
            if (convertView == null && parent != null)
                return new View(parent.getContext());
            return convertView;
        }

        EditText translation;
        TextView original;
        if (convertView == null) {
            // first time we get this view
            final LayoutInflater vi = activity.getLayoutInflater();
            convertView = vi.inflate(R.layout.at_translate_item, parent, false);
            translation = convertView.findViewById(R.id.translation);
            // The inline EditText cannot take focus, so taps reach onClick and editing happens in
            // the dialog instead.
            translation.setFocusable(false);
            translation.setFocusableInTouchMode(false);
            // The EditText is stored as the row's tag, so a recycled row finds it without a
            // lookup.
            convertView.setTag(translation);

            // Captured once, from the first row ever inflated.
            if (defaultTextColors == null)
                defaultTextColors = translation.getTextColors();

            original = convertView.findViewById(R.id.original);
            original.setTextColor(AppHelper.getUsageColor());
        }
        else {
            translation = (EditText) convertView.getTag();
            original = convertView.findViewById(R.id.original);

            // keep the translation of the row previously shown
            int pos = (int) translation.getTag();
            if (pos > NONE && pos < keys.length)
                translations[pos] = translation.getText().toString();
        }
        translation.setTag(order[position]);

        // Get resource id from key

        int id = activity.getResources().getIdentifier(
                keys[order[position]], "string", activity.getPackageName());

        // extract text
        if (id != 0) {
            // This is reached only when getIdentifier found a string resource named by the key;
            // otherwise the row's texts are left as they were.
            String o = originals[order[position]];
            String t;
            // If reading the resource fails, t falls back to an empty string.
            try {
                t = activity.getString(id);
            }
            catch (Exception ignored) {
                t = "";
            }
            original.setText(o);

            // An empty stored translation means none has been entered: the row shows, in gray, the
            // app's current string, or a blank field when that string equals the original.
            if (translations[order[position]].length() == 0) {
                translation.setTextColor(Color.GRAY);
                if (t.equals(o)) {
                    translation.setText("");
                    translation.setContentDescription(o);
                }
                else {
                    translation.setText(t);
                    translation.setContentDescription(t);
                }
            }
            else {
                translation.setText(translations[order[position]]);
                translation.setContentDescription(translations[order[position]]);
                // A stored translation that equals the current resource string is gray; one that
                // differs is black or white depending on the theme.
                if (t.equals(translations[order[position]])) {
                    translation.setTextColor(Color.GRAY);
                }
                else if (AppHelper.isLightTheme()) {
                    translation.setTextColor(Color.BLACK);
                }
                else {
                    translation.setTextColor(Color.WHITE);
                }
            }
        }

        // register listener for edit
        convertView.setOnClickListener(this);
        // Both the row and its EditText get the listener, because the non-focusable EditText still
        // receives its own taps.
        translation.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(final View v) {
        final lib3c_translate activity = activityRef.get();
        if (activity == null)
            return;

        final View edit = activity.getLayoutInflater().inflate(R.layout.at_translate_item_edit, null, false);
        // A tap on the EditText itself is mapped to its parent view, which is then treated as the
        // row.
        final View clicked = v instanceof EditText ? (View) v.getParent() : v;

        // original text
        final EditText translation = clicked.findViewById(R.id.translation);
        final TextView original = clicked.findViewById(R.id.original);
        original.setTextColor(AppHelper.getUsageColor());

        // get new edit text
        final EditText edit_txt = edit.findViewById(R.id.translation);
        edit_txt.setFocusable(true);
        final TextView edit_orig = edit.findViewById(R.id.original);

        String updatedTxt = translation.getText().toString();
        // With no translation yet, the dialog starts from the original text.
        if (updatedTxt.length() == 0)
            edit_txt.setText(original.getText());
        else
            edit_txt.setText(updatedTxt);
        edit_orig.setText(original.getText());
        edit_orig.setTextColor(AppHelper.getUsageColor());

        final AlertBuilder dlgAlert = new AlertBuilder(activity);
        dlgAlert.setView(edit);
        dlgAlert.setPositiveButton(android.R.string.ok, new SaveWidgetListener(this, translation, edit_txt, 3));
        dlgAlert.setNegativeButton(android.R.string.cancel, null);
        dlgAlert.show(true);
    }
}
