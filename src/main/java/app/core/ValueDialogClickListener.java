package app.core;

import android.content.DialogInterface;

import lib3c.ui.widgets.lib3c_edit_text;
import lib3c.ui.widgets.lib3c_seek_value_bar;

/**
 * OK of the number-entry dialog of a seek value bar: the typed number becomes the bar's value.
 */
public final class ValueDialogClickListener implements DialogInterface.OnClickListener {
    public final lib3c_seek_value_bar bar;
    public final lib3c_edit_text input;
    public final int mode;

    public ValueDialogClickListener(lib3c_seek_value_bar bar, lib3c_edit_text input, int mode) {
        this.bar = bar;
        this.input = input;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int value;
        try {
            value = Integer.parseInt(input.getText().toString().trim());
        } catch (NumberFormatException e) {
            return;
        }
        bar.updateValue(value);
    }
}
