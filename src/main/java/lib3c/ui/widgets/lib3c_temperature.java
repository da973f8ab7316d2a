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
import app.core.TemperatureListener;

import ccc71.nm.R;

/**
 * A seek bar with minus and plus buttons and a label to choose a temperature
 *
 */
public class lib3c_temperature extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener
{
    /**
     * The currently displayed temperature value
     */
    public float temperature;

    /**
     * The temperature selected while the user drags the seek bar
     */
    public float pendingTemperature;

    /**
     * Whether the user is currently setting the temperature
     */
    public boolean tracking = false;

    /**
     * The step (divider) applied to the temperature for display
     */
    public int step = 1;

	/**
	 * The button to decrease the temperature
	 */
	public final AppCompatImageView minusButton;

	/**
	 * The button to increase the temperature
	 */
	public final AppCompatImageView plusButton;

	/**
	 * The temperature value text
	 */
	public final lib3c_text_view label;

	/**
	 * The seekbar view to select the temperature
	 */
	public final lib3c_seek_bar seekBar;

	/**
	 * The minimum value for the seek bar
	 */
	public int minimum = 0;

	/**
	 * The maximum value for the seek bar
	 */
	public int maximum = 100;

    /**
     * Create a temperature seek bar
     *
     * @param context the context
     */
    @SuppressWarnings("WeakerAccess")
    public lib3c_temperature(Context context)
    {
        this(context, null);
    }

	/**
	 * Create a temperature seek bar
	 * 
	 * @param context the context
	 * @param attrs the attributes
	 */
	@SuppressWarnings("WeakerAccess")
	public lib3c_temperature(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Resolved once here because the layout editor has no AppHelper state; in edit mode the
		// dark drawables are always used.
		boolean isLight = !isInEditMode() && AppHelper.isLightTheme();

		// Set the default layout
		setOrientation(LinearLayout.HORIZONTAL);
		
        // Create the label that displays current temperature
		label = new lib3c_text_view(context);
		label.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				   							LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(5, 0, 2, 0);
		addView(label, params);

		// Add the - button to decrease the temperature
		minusButton = new AppCompatImageView(context);
		minusButton.setId(R.id.button_minus);
		minusButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (isLight) {
			minusButton.setImageResource(R.drawable.holo_minus_light);
		}
		else {
			minusButton.setImageResource(R.drawable.holo_minus);
		}
		minusButton.setOnClickListener(this);
		LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				   					LayoutParams.MATCH_PARENT);
		// Converts 5 dp to pixels, e.g. density 2.0 gives a 10 px margin on each side.
		int buttons_margin = (int) (getResources().getDisplayMetrics().density*5);
		buttonParams.setMargins(buttons_margin, buttons_margin, buttons_margin, buttons_margin);
		buttonParams.gravity = Gravity.CENTER;
		addView(minusButton, buttonParams);

		// Add the bar graph
		seekBar = new lib3c_seek_bar(context);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setPadding(0, 0, 0, 0);
		// The bar counts from zero, so its max is the width of the range; with the defaults 0..100
		// that is 100.
		seekBar.setMax(maximum-minimum);
		params = new LayoutParams(LayoutParams.MATCH_PARENT,
				   LayoutParams.WRAP_CONTENT, 1.0f);
        params.setMargins(4, 0, 4, 0);
		params.gravity = Gravity.CENTER;
		addView(seekBar, params);

		// Add the + button to increase the temperature
		plusButton = new AppCompatImageView(context);
		plusButton.setId(R.id.button_plus);
        plusButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (isLight) {
			plusButton.setImageResource(R.drawable.holo_plus_light);
		}
		else {
			plusButton.setImageResource(R.drawable.holo_plus);
		}
		plusButton.setOnClickListener(this);
		// The same LayoutParams object is shared by both buttons, so changing it for one changes
		// it for the other.
		addView(plusButton, buttonParams);

		// Make sure buttons are visible by default
		minusButton.setVisibility(View.VISIBLE);
		plusButton.setVisibility(View.VISIBLE);
		
		// Layout in preview mode for the layout editor
		if (isInEditMode()) {
			// Only the layout preview gets a sample value; at runtime the label stays empty until
			// setTemperature is called.
			setTemperature(32.5f);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		label.setEnabled(enabled);
		minusButton.setEnabled(enabled);
		plusButton.setEnabled(enabled);
		seekBar.setEnabled(enabled);
	}
	
	public void setRange(int min, int max) {
		minimum = min;
		maximum = max;
		seekBar.setMax(maximum-minimum);
		// Re-applies the stored temperature so the bar position follows the new minimum.
		setTemperature(temperature);
	}

    /**
     * Only the stored divider changes; nothing is redrawn until the next setTemperature or user
     * change.
     */
    public void setDisplayDivider(int divider) {
        if (step != divider) {
        	step = divider;
        }
    }

	/**
	 * Set the label text size to the provided size
	 */
	public void setTextSize(float size) {
		label.setTextSize(size);
	}

	/**
	 * Get the current temperature
	 * @return the temperature
	 */
	public float getTemperature() {
		return temperature;
	}

    /**
     * Set the current temperature value
     * @param temp the temperature - single value
     */
	public void setTemperature(float temp) {
		// While the user drags the bar, outside updates are dropped so they do not move the thumb
		// under the finger.
		if (!tracking) {
            // save current temperature
            temperature = temp;
            // update bar graph state
            seekBar.setProgress((int) (temp/step - (float) minimum));
            // update label text
            if (isInEditMode()) {
                // The preview has no preferences, so unit 0 is passed directly.
                label.setText(AppHelper.formatTemperature(0, (int) (temp/step)));
            }
            else {
                // The unit is read from preferences on every call, so a changed preference shows
                // on the next update.
                label.setText(AppHelper.formatTemperature(getPreferredUnit(getContext()), (int) (temp/step)));
            }
		}
	}

    /**
     * Set a temperature change listener; ignored by this widget
     */
    public void setOnTemperatureChanged(TemperatureListener listener) {
    	// nothing to do in lib3c interface
    }

    /**
     * Get the preferred temperature unit
     * @return the unit value stored in the preferences
     */
	private static int getPreferredUnit(Context context) {
		// check user preference
        return Integer.parseInt(AppHelper.getPreferences().getString(context.getString(R.string.PREFSKEY_TEMPERATURE), "0", false));
    }

    /**
     * Handle changes in temperature
     *
     * @param v the button
     */
	@Override
	public final void onClick(View v) {
		// Starts from the last committed temperature, not the pending drag value.
		float temp = temperature;
		int buttonId = v.getId();
        // A click from any other view leaves temp unchanged but still truncates and redraws it.
        if (buttonId == R.id.button_plus) {
            temp = temp + step;
        }
		else if (buttonId == R.id.button_minus) {
			temp = temp - step;
		}
        // Truncate to a multiple of the step
        int step2 = step;
        // Cleared so setTemperature is not skipped when a click arrives in the middle of a drag.
        tracking = false;
		// The int cast truncates toward zero, e.g. 37 with step 5 gives 35, and -7 gives -5.
		setTemperature(((int)(temp/step2))*step2);
	}

	/**
	 * Convert provided progress step based on current min and step values
	 * 
	 * @param progress the slider progress
	 * @return the temperature
	 */
    private float getTemperature(int progress) {
    	// Inverse of the progress mapping in setTemperature.
    	return (progress + minimum) * step;
    }

    /**
     * Handle display update when changing (displayed) temperature
     *
     * @param seekBar the bar
     * @param progress the currently selected value
     * @param fromUser true if manual progress|false for callback changes
     */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
        float pending = getTemperature(progress);
        // Only user drags update the label; programmatic progress changes are already labelled by
        // setTemperature.
        if (pending != pendingTemperature && fromUser) {
            pendingTemperature = pending;
            // change display
            label.setText(AppHelper.formatTemperature(getPreferredUnit(getContext()), (int) (pendingTemperature/step)));
        }
	}

    /**
     * Start tracking a manual temperature change
     *
     * @param seekBar the bar
     */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
        // Seeds the pending value so a touch without movement commits the current temperature
        // again.
        pendingTemperature = temperature;
        tracking = true;
	}

    /**
     * Apply the temperature selected by the user
     *
     * @param seekBar the bar
     */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Truncate to a multiple of the step
        float pending = pendingTemperature;
    	int step2 = step;
        tracking = false;
		// Commits the dragged value truncated to a multiple of the step, e.g. 23 with step 10
		// gives 20.
		setTemperature(((int)(pending/step2))*step2);
	}
}
