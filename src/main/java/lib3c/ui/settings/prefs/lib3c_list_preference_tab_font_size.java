/*
 * A list preference for the tab font size. It shows its choices through a FontSizeChoiceListener
 * adapter with mode 1, and otherwise relies on the base class's row handling and storage.
 */
package lib3c.ui.settings.prefs;

import android.content.Context;
import android.util.AttributeSet;

import app.core.AlertBuilder;
import app.core.FontSizeChoiceListener;

public class lib3c_list_preference_tab_font_size extends lib3c_list_preference {
    public lib3c_list_preference_tab_font_size(Context context) {
        super(context);
    }

    public lib3c_list_preference_tab_font_size(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onClick() {
        try {
            AlertBuilder dialog = new AlertBuilder(getContext());
            dialog.setTitle(getTitle());
            dialog.setNegativeButton(android.R.string.cancel, null);
            // Identical to the main font-size dialog except for the final 1.
            dialog.setAdapter(new FontSizeChoiceListener(this, getEntries(), getEntryValues(), resourceIds, getEntry(), 1), this);
            this.dialog = dialog.show(true);
        } catch (Exception e) {
            // Any exception while building the dialog drops to the library's list dialog.
            super.onClick();
        }
    }
}
