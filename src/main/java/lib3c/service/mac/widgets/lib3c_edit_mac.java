package lib3c.service.mac.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import app.core.MacChangeListener;
import app.core.DelayedCallback;

import java.util.Date;

import lib3c.ui.widgets.lib3c_edit_text;

/**
 * EditText subclass that keeps a MAC address string and moves the selection so it always covers a
 * single hex digit.
 */
@SuppressLint("AppCompatCustomView")
public class lib3c_edit_mac extends lib3c_edit_text
{
    public static final int STATE_NONE = 0;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public String mac;

    public String previousMac;

    public long lastChangeTime;

    public MacChangeListener listener;

    public lib3c_edit_mac(Context context)
    {
        this(context, null);
    }

    public lib3c_edit_mac(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Moves the caret onto one hex character; in "AA:BB:..." every third position (2, 5, 8...) is
     * a separator, so 2 is shifted to 3. Past the end it falls back to the last character.
     */
    public final void adjustSelection(int start)
    {
        if ((start % 3) == 2) start++;
        if (start >= mac.length()) start--;
        if (start < mac.length())
            setSelection(start, start + 1);
        else
            setSelection(start - 1, start);
    }

    @Override
    public final void onSelectionChanged(int selStart, int selEnd)
    {
        if (mac != null) {
            // Only once a valid MAC has been accepted; before that the selection is left as the
            // user placed it.
            adjustSelection(selStart);
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (text.length() == 0) return;
        // Accepts six colon- or dash-separated byte pairs, or three dot-separated groups of four
        // hex digits.
        if (text.toString().matches("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})|([0-9a-fA-F]{4}\\.[0-9a-fA-F]{4}\\.[0-9a-fA-F]{4})$")) {
            mac = text.toString();
            if (listener != null) {
                if (!mac.equals(previousMac)) {
                    lastChangeTime = new Date().getTime();
                    // Listener notification is deferred by 500 ms; lastChangeTime records when
                    // this edit happened.
                    handler.postDelayed(new DelayedCallback(10, this, text), 500L);
                }
            }
        }
        else {
            // Any text that is not a valid MAC is replaced with the last accepted value, keeping
            // the field always a valid address.
            if (mac != null && !mac.equals(text.toString())) {
                setText(mac);
                setSelection(start);
            }
        }
    }

    /**
     * Sets both the current and previous value, so the onTextChanged fired by setText sees no
     * change and posts no callback.
     */
    public void setMAC(CharSequence mac)
    {
        this.mac = mac.toString();
        previousMac = mac.toString();
        super.setText(mac);
    }

    @Override
    public void setSelection(int index)
    {
        if (mac != null) {
            adjustSelection(index);
        }
        else {
            super.setSelection(index);
        }
    }
}
