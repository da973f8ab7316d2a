/*
 * A seek bar preference that stores ints and strings through AppHelper's preferences. On each bind
 * it uses reflection to read the base class's private seek bar listener, then installs itself on
 * the seek bar in that listener's place. Events are passed on to both the saved base listener and
 * an optional external listener. Progress changes reach the base listener first. Start and stop of
 * tracking reach the external listener first.
 */
package lib3c.ui.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SeekBarPreference;

import app.core.AppHelper;
import app.core.PreferenceEditor;

import java.lang.reflect.Field;

@SuppressWarnings({"NullableProblems", "SameReturnValue"})
public class lib3c_seek_bar_preference extends SeekBarPreference implements SeekBar.OnSeekBarChangeListener {
    // Set through setOnSeekBarChangeListener. It only receives events after a bind has installed
    // this object on the seek bar.
    public SeekBar.OnSeekBarChangeListener externalListener;
    // Re-read on every bind.
    public SeekBar.OnSeekBarChangeListener oldListener;
    // The title view from the last bind, or null before any bind.
    public TextView titleView;

    public lib3c_seek_bar_preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public lib3c_seek_bar_preference(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public final SharedPreferences getSharedPreferences() {
        return (AppHelper.getPreferences() != null) ? AppHelper.getPreferences() : super.getSharedPreferences();
    }

    @Override
    public final boolean persistInt(int value) {
        // Compares with a default that differs from the value, so a missing key is always written.
        if (value == this.getPersistedInt(~value))
            return true;

        // Ints are written with putInt, while strings go through putCached.
        PreferenceEditor e = AppHelper.newEditor();
        e.putInt(getKey(), value);
        e.apply();
        return true;
    }

    @Override
    public final boolean persistString(String value) {
        // This is a reference comparison, so only the same String object skips the write.
        if (value == this.getPersistedString(null))
            return true;

        PreferenceEditor e = AppHelper.newEditor();
        e.putCached(getKey(), value);
        e.apply();
        return true;
    }

    @Override
    public final int getPersistedInt(int defaultReturnValue) {
        if (AppHelper.getPreferences() != null)
            return AppHelper.getPreferences().getInt(getKey(),defaultReturnValue);

        return super.getPersistedInt(defaultReturnValue);
    }

    @Override
    public final String getPersistedString(String defaultReturnValue) {
        if (AppHelper.getPreferences() != null)
            return AppHelper.getPreferences().getCachedString(getKey(),defaultReturnValue, false);

        return super.getPersistedString(defaultReturnValue);
    }

    // A depth-first search that returns the first SeekBar found, cast to AppCompatSeekBar. It
    // returns null when the view is not a group or holds no seek bar.
    public static AppCompatSeekBar findSeekBar(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++ ) {
                View child = vg.getChildAt(i);
                if (child instanceof SeekBar) {
                    return (AppCompatSeekBar) child;
                }
                if (child instanceof ViewGroup) {
                    AppCompatSeekBar seek = findSeekBar(child);
                    if (seek != null) {
                        return seek;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final void onBindViewHolder(@NonNull PreferenceViewHolder view) {
        super.onBindViewHolder(view);

        titleView = view.itemView.findViewById(android.R.id.title);

        AppCompatSeekBar seek = findSeekBar(view.itemView);
        if (seek != null) {
            try {
                // The field name must match the private field in androidx SeekBarPreference. If
                // the lookup throws, the error is logged and this object is not installed, so the
                // external listener gets no events.
                Field f = SeekBarPreference.class.getDeclaredField("mSeekBarChangeListener");
                f.setAccessible(true);
                oldListener = (SeekBar.OnSeekBarChangeListener) f.get(this);
                seek.setOnSeekBarChangeListener(this);
            } catch (Exception e) {
                Log.e("app.ui", "Failed to get old seek bar listener", e);
            }
        }

        lib3c_preference.applyTextSize(view.itemView);
    }

    // This changes only the bound view, not the stored title, so the next bind shows the stored
    // title again.
    public void setInternalTitle(CharSequence title) {
        if (titleView != null)
            titleView.setText(title);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        externalListener = l;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The saved base listener runs first, so the base class reacts before any external code.
        if (oldListener != null) {
            oldListener.onProgressChanged(seekBar, progress, fromUser);
        }
        if (externalListener != null) {
            externalListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // For start and stop of tracking, the external listener runs before the saved base
        // listener.
        if (externalListener != null) {
            externalListener.onStartTrackingTouch(seekBar);
        }
        if (oldListener != null) {
            oldListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (externalListener != null) {
            externalListener.onStopTrackingTouch(seekBar);
        }
        if (oldListener != null) {
            oldListener.onStopTrackingTouch(seekBar);
        }
    }
}
