/*
 * Keeps the password field's has-text flag in step with its content. The flag is set to true on
 * any non-empty text and false once the text is cleared.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

import lib3c.ui.widgets.lib3c_password_edit_text;

public final class PasswordTextWatcher implements TextWatcher {
    public final lib3c_password_edit_text editText;

    public PasswordTextWatcher(final lib3c_password_edit_text editText) {
        this.editText = editText;
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // Runs on every edit, so pasting text or deleting everything updates the flag at once.
        editText.setHasText(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        // Do nothing.
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Do nothing.
    }
}
