/*
 * Clears a view's pressed state whenever it loses focus.
 */
package app.core;

import android.view.View;


public final class FocusListener implements View.OnFocusChangeListener
{
    @Override
    public final void onFocusChange(View v, boolean hasFocus)
    {

        if (!hasFocus)
            v.setPressed(false);
    }
}
