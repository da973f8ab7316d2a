package app.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import lib3c.ads.AdsEnabler;

/**
 * Click handler shared by small image buttons; the mode picks the action.
 * Mode 2: copy the host (or address) of a connection end shown by the IP information dialog to
 * the clipboard.
 */
public final class AdImageClickListener implements View.OnClickListener {
    public final Object owner;
    public final int mode;

    public AdImageClickListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 1:
                // ad placeholder: open the help settings
                AdsEnabler.openHelpSettings((Activity) owner);
                break;
            case 2: {
                Connection2.Endpoint remote = (Connection2.Endpoint) owner;
                String text = remote.first != null ? remote.first : remote.second;
                ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
                }
                break;
            }
        }
    }
}
