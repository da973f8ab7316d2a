/*
 * Lets the user pick one value from a list of frequencies in ascending order, using a drop-down, a
 * seek bar and minus/plus buttons. setFrequencies fills the drop-down labels and sets the seek
 * range. setFrequency moves the seek bar and the label and stores currentFrequency. The seek bar
 * is offset by the first entry, so progress 0 means frequencies[0]. During a drag, tracking makes
 * outside setFrequency and setFrequencies calls return at once. The drag snaps to the nearest
 * listed value and commits it on release.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;

import app.core.AppHelper;
import core.BackgroundFrequencyListener;
import app.core.DateFormats;
import app.core.DropDownListener;
import core.FrequencyListener;

import ccc71.nm.R;

import lib3c.lib3c_root;

public class lib3c_frequency extends LinearLayout
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        DropDownListener {
    /**
     * Treated as ascending: the seek range, clamping and button steps use the first entry as the
     * lowest and the last as the highest.
     */
    public int[] frequencies;
    public int currentFrequency = -1;
    public boolean showNotApplicable;
    public boolean tracking = false;
    /**
     * Snapped value shown during a drag; it becomes currentFrequency only in onStopTrackingTouch.
     */
    public int trackingFrequency;
    public final LinearLayout container;
    public final AppCompatImageView plusButton;
    public final AppCompatImageView minusButton;
    public final lib3c_seek_bar seekBar;
    public final lib3c_drop_down dropDown;

    public lib3c_frequency(Context context) {
        this(context, null);
    }

    public lib3c_frequency(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Edit mode skips AppHelper, so the layout preview never touches app settings.
        boolean light = !isInEditMode() && AppHelper.isLightTheme();
        boolean reduced = false;
        boolean rtl = false;

        // The raw android:tag and android:layoutDirection strings are read. A tag of "reduced"
        // hides the buttons and seek bar and lets the drop-down fill the width. A direction of
        // "rtl" puts the drop-down after the container.
        if (attrs != null) {
            String tag = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");
            reduced = tag != null && tag.equals("reduced");
            String dir = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layoutDirection");
            rtl = dir != null && dir.equals("rtl");
        }
        dropDown = new lib3c_drop_down(context);
        dropDown.setGravity(Gravity.CENTER);
        dropDown.setId(0);
        dropDown.setOnItemSelectedListener(this);
        LayoutParams param = new LayoutParams(reduced ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        if (!rtl)
            addView(dropDown, param);

        // Add the button and the seek bar
        container = new LinearLayout(context);
        LayoutParams paramh;
        paramh = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        paramh.gravity = Gravity.CENTER;
        addView(container, paramh);
        float scale = context.getResources().getDisplayMetrics().density;
        // The controls row is at least 48dp tall; for example, at density 2.0 this is 96 pixels.
        int minHeight = (int) (48 * scale);
        container.setMinimumHeight(minHeight);
        if (rtl)
            addView(dropDown, param);

        minusButton = new AppCompatImageView(context);
        minusButton.setId(R.id.button_minus);
        minusButton.setContentDescription("-");
        minusButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (light)
            minusButton.setImageResource(R.drawable.holo_minus_light);
        else
            minusButton.setImageResource(R.drawable.holo_minus);
        minusButton.setOnClickListener(this);
        LinearLayout.LayoutParams paramsb = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        int margin = (int) (5 * getResources().getDisplayMetrics().density);
        paramsb.setMargins(margin, margin, margin, margin);
        container.addView(minusButton, paramsb);

        seekBar = new lib3c_seek_bar(context);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setPadding(0, 0, 0, 0);
        seekBar.setContentDescription(context.getString(R.string.text_seek));
        LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        paramss.setMargins(margin, margin, margin, margin);
        paramss.gravity = Gravity.CENTER;
        container.addView(seekBar, paramss);

        plusButton = new AppCompatImageView(context);
        plusButton.setId(R.id.button_plus);
        plusButton.setContentDescription("+");
        plusButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (light)
            plusButton.setImageResource(R.drawable.holo_plus_light);
        else
            plusButton.setImageResource(R.drawable.holo_plus);
        plusButton.setOnClickListener(this);
        container.addView(plusButton, paramsb);

        // do we show the container or not
        if (reduced) {
            container.setVisibility(GONE);
        }
        // Starts disabled; setFrequencies enables it only when root is available.
        setEnabled(false);
        if (isInEditMode()) {
            int[] f = new int[4];
            f[0] = 102000;
            f[1] = 512000;
            f[2] = 1012000;
            f[3] = 1524000;
            setFrequencies(f);
            setFrequency(1012000);
        }
    }

    public void setOnFrequencyChanged(FrequencyListener listener) {
    }

    public void setOnFrequencyChangedBackground(BackgroundFrequencyListener listener) {
    }

    /**
     * Passes the state to every child control, since disabling the LinearLayout alone would not
     * stop them taking input.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        dropDown.setEnabled(enabled);
        minusButton.setEnabled(enabled);
        plusButton.setEnabled(enabled);
        seekBar.setEnabled(enabled);
    }

    /**
     * With the "n/a" entry shown, positions shift by one. Position 0 sets frequency 0, and
     * position 3 maps to frequencies[2]. Positions out of range are ignored. tracking is cleared
     * first so setFrequency is not skipped.
     */
    @Override
    public final void onSelected(lib3c_drop_down spinner, int position) {
        int frequency;

        if (showNotApplicable) {
            if (position == 0) {
                tracking = false;
                setFrequency(0);
            }
            if (position > 0 && position < frequencies.length + 1) {
                frequency = frequencies[position - 1];
                tracking = false;
                setFrequency(frequency);
            }

        } else {
            if (position >= 0 && position < frequencies.length) {
                frequency = frequencies[position];
                tracking = false;
                setFrequency(frequency);
            }
        }
    }

    public void setFrequencies(int[] values) {
        setFrequencies(values, false);
    }

    public int[] getFrequencies() {
        return frequencies;
    }

    public int getFrequency() {
        return currentFrequency;
    }

    /**
     * Values above the top entry are divided by 1000 and, if still out of range, clamped to the
     * top entry. With entries 102000..1524000, an input of 1012000000 becomes 1012000 and gives
     * progress 910000. Labels below 10000 are multiplied by 1000 before formatting.
     */
    public void setFrequency(int frequency) {
        if (tracking) {
            return;
        }
        if (frequencies == null) {
            return;
        }

        if (frequencies.length > 0) {
            if (frequency > frequencies[frequencies.length - 1]) {
                frequency = frequency / 1000;
                if (frequency > frequencies[frequencies.length - 1] || frequency < frequencies[0])
                    frequency = frequencies[frequencies.length - 1];
            }
            seekBar.setProgress(frequency - frequencies[0]);
        }
        currentFrequency = frequency;
        if (frequency < 10000)
            dropDown.setText(DateFormats.formatFrequency(frequency * 1000));
        else
            dropDown.setText(DateFormats.formatFrequency(frequency));
    }

    /**
     * Re-adds the drop-down at the end for right-to-left or at index 0 otherwise. It fills the
     * width when the plus button is not shown.
     */
    public void setRTL(boolean isRTL) {
        LayoutParams param = new LayoutParams(plusButton.isShown() ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        removeView(dropDown);
        if (isRTL)
            addView(dropDown, param);
        else
            addView(dropDown, 0, param);
    }

    public void setReduced(boolean isReduced) {
        if (container != null)
            container.setVisibility(isReduced ? GONE : VISIBLE);
    }

    public void setTextSize(float value) {
        dropDown.setTextSize(value);
    }

    /**
     * Does nothing while a drag is active or when given the same array instance. An empty array is
     * stored but leaves the labels, seek range and showNotApplicable unchanged.
     */
    public void setFrequencies(int[] values, boolean showNA) {
        if (tracking) {
            return;
        }

        if (frequencies == values)
            return;
        frequencies = values;
        if (frequencies.length == 0)
            return;

        String[] entries = new String[showNA ? (1 + frequencies.length) : frequencies.length];
        showNotApplicable = showNA;
        if (showNA)
            entries[0] = getContext().getString(R.string.text_n_a);
        for (int i = 0; i < frequencies.length; i++) {
            int value = showNA ? (i + 1) : i;
            if (frequencies[i] < 10000)
                entries[value] = DateFormats.formatFrequency(frequencies[i] * 1000);
            else
                entries[value] = DateFormats.formatFrequency(frequencies[i]);
        }
        dropDown.setEntries(entries);
        // Progress runs from 0 to (last - first), so adding frequencies[0] gives back a frequency.
        seekBar.setMax(frequencies[frequencies.length - 1] - frequencies[0]);
        if (lib3c_root.rootAvailable) setEnabled(true);
    }

    /**
     * Plus picks the first entry above the current value. Minus picks the entry just before the
     * first one at or above it. With entries {102000, 512000, 1012000, 1524000} and current
     * 1012000, plus gives 1524000 and minus gives 512000. If there is no such entry, the value is
     * unchanged.
     */
    @Override
    public final void onClick(View v) {
        // In case there is no change.
        int frequency = currentFrequency;
        int id = v.getId();

        if (id == R.id.button_plus) {
            if (frequencies != null) {
                for (int freq : frequencies) {
                    if (freq > frequency) {
                        frequency = freq;
                        break;
                    }
                }
            }

        } else if (id == R.id.button_minus) {
            if (frequencies != null) {
                int size = frequencies.length;
                for (int i = 1; i < size; i++) {
                    if (frequencies[i] >= frequency) {
                        frequency = frequencies[i - 1];
                        break;
                    }
                }
            }
        }
        tracking = false;
        setFrequency(frequency);
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (frequencies == null || frequencies.length <= 0)
            return;
        progress += frequencies[0];
        if (progress == trackingFrequency) {
            return;
        }

        if (fromUser) {
            // Find closest frequency.
            trackingFrequency = 0;
            int size = frequencies.length;
            if (size > 0) {
                int delta = Math.abs(frequencies[0] - progress);
                int idx = 0;
                for (int c = 1; c < size; c++) {
                    int newDelta = Math.abs(frequencies[c] - progress);
                    if (newDelta < delta) {
                        idx = c;
                        delta = newDelta;
                    }
                }
                trackingFrequency = frequencies[idx];
            }
            seekBar.setProgress(trackingFrequency - frequencies[0]);
            if (trackingFrequency < 10000)
                dropDown.setText(DateFormats.formatFrequency(trackingFrequency * 1000));
            else
                dropDown.setText(DateFormats.formatFrequency(trackingFrequency));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        if (frequencies == null || frequencies.length <= 0)
            return;
        // Starts at the current value, so releasing without any movement keeps it.
        trackingFrequency = currentFrequency;
        tracking = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int frequency = trackingFrequency;
        tracking = false;
        setFrequency(frequency);
    }
}
