package app.core;

import android.view.View;

import lib3c.ui.widgets.lib3c_switch_button;

public final class FocusListener implements View.OnFocusChangeListener
{
    @Override
    public final void onFocusChange(View v, boolean hasFocus)
    {
        int defaultColor = lib3c_switch_button.DEFAULT_CHECKED;

        if (!hasFocus)
            v.setPressed(false);
    }
}
