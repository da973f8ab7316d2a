/*
 * Horizontal value picker built from a hidden text readout, a minus icon, a seek bar, a plus icon
 * and a value button, plus an optional reset button. Values map to seek positions as (value −
 * minValue) / step. The buttons, dragging and the reset button all go through updateValue. That
 * method hands the value to SetValueTask when a Sentinel listener is set, and otherwise calls
 * setValue directly. The value button opens a number-entry dialog, but only after setDialogContext
 * has supplied an Activity.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import app.core.AlertBuilder;
import app.core.AppHelper;
import app.core.ColorPickerDialog;
import app.core.Listener;
import app.core.OnValueChangedBackgroundListener;
import app.core.Sentinel;
import app.core.SetValueTask;
import app.core.StyleableAttrs;
import app.core.UiHelper;
import app.core.ValueDialogClickListener;

import ccc71.nm.R;

import java.lang.ref.WeakReference;

/**
 * The type Lib 3 c seek value bar.
 */
@SuppressWarnings({"JavaDoc", "unused"})
public class lib3c_seek_value_bar extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	public static final int DEFAULT_STATE = 0;
	// currentValue is what is displayed. trackingValue holds the last dragged value and is
	// committed when the touch is released.
	public int currentValue, trackingValue;
	// user settables
	public int minValue = 0;
	public int maxValue = 100;
	public String unit = "ms";

	public Listener onValueChangingListener;

	// Size of one seek position. The XML path defaults it to 100, not 25.
	public int step = 25;
	// When the value equals naValue or disabledValue, text replaces the number; disabledValue is
	// checked first.
	public int naValue = -1;
	public int disabledValue = Integer.MAX_VALUE;
	public int defaultValue;

	public final boolean lightTheme;

	public final AppCompatImageView minusButton;
	public final AppCompatImageView plusButton;
	public final lib3c_text_view valueText;
	public final lib3c_button valueButton;
	public final lib3c_seek_bar seekBar;

	public Sentinel onValueChangedListener;

	// Weak, so the view does not keep the dialog's Activity alive.
	public WeakReference dialogContext;

	/**
	 * Instantiates a new Lib 3 c seek value bar.
	 *
	 * @param context the context
	 */
	public lib3c_seek_value_bar(Context context) {
		this(context, null);
	}

	/**
	 * Instantiates a new Lib 3 c seek value bar.
	 *
	 * @param context the context
	 * @param attrs   the attrs
	 */
	public lib3c_seek_value_bar(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (attrs != null) {
			// Attribute indices used below: 0 max, 1 min, 2 naValue, 3 step, 4 unit.
			TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.SEEK_VALUE_BAR, 0, 0);
			String tmp = (String) array.getText(4);
			if (tmp != null) {
				unit = tmp;
			}

			minValue = array.getInt(1, 0);
			maxValue = array.getInt(0, 100);
			step = array.getInt(3, 100);
			naValue = array.getInt(2, -1);

			array.recycle();
		}

		// Read once; it picks between light and dark icons for every button.
		lightTheme = !isInEditMode() && AppHelper.isLightTheme();

		setOrientation(HORIZONTAL);

		/**
		 * Text view for value readout
		 */
		valueText = new lib3c_text_view(context);
		// Hidden by default, but setValue still keeps its text in step with the button.
		valueText.setVisibility(GONE);
		valueText.setGravity(Gravity.CENTER);
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		params.setMargins(5, 0, 2, 0);
		addView(valueText, params);

		/**
		 * Image view for minus button
		 */
		minusButton = new AppCompatImageView(context);
		minusButton.setId(R.id.button_minus);
		minusButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		minusButton.setContentDescription("-");
		if (lightTheme) {
			minusButton.setImageResource(R.drawable.holo_minus_light);
		} else {
			minusButton.setImageResource(R.drawable.holo_minus);
		}
		minusButton.setOnClickListener(this);
		LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 5dp in pixels. The same params object is reused for the plus button.
		int padding = (int) (5 * getResources().getDisplayMetrics().density);
		buttonParams.setMargins(padding, padding, padding, padding);
		buttonParams.gravity = Gravity.CENTER;
		addView(minusButton, buttonParams);

		seekBar = new lib3c_seek_bar(context);
		seekBar.setPadding(0, 0, 0, 0);
		seekBar.setKeyProgressIncrement(step);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setContentDescription(context.getString(R.string.text_seek));
		// Weight 1 lets the seek bar take all the width the other children leave.
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		params.setMargins(4, 0, 4, 0);
		params.gravity = Gravity.CENTER;
		addView(seekBar, params);

		plusButton = new AppCompatImageView(context);
		plusButton.setId(R.id.button_plus);
		plusButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		plusButton.setContentDescription("+");
		if (lightTheme) {
			plusButton.setImageResource(R.drawable.holo_plus_light);
		} else {
			plusButton.setImageResource(R.drawable.holo_plus);
		}
		plusButton.setOnClickListener(this);
		addView(plusButton, buttonParams);

		/// Button text
		valueButton = new lib3c_button(context);
		valueButton.setGravity(Gravity.CENTER);
		valueButton.setOnClickListener(this);
		// onClick treats any id other than reset, minus and plus as this button, which opens the
		// value dialog.
		valueButton.setId(0);
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addView(valueButton, params);

		// default value to middle of the range
		if (isInEditMode()) {
			// Previews show the midpoint; for example, a range of 0 to 100 gives 50.
			setValue((maxValue + minValue)/2);
		}
	}

	/**
	 * Sets dialog context.
	 *
	 * @param context the context
	 */
	public void setDialogContext(Activity context) {
		// Only the first live Activity is kept; a new one replaces it only after the old one is
		// collected.
		if (dialogContext == null || dialogContext.get() == null) {
			this.dialogContext = new WeakReference<>(context);
		}
	}

	/**
	 * Gets value.
	 *
	 * @return the value
	 */
	public int getValue() {
		return currentValue;
	}

	/**
	 * Sets value.
	 *
	 * @param v the v
	 */
	@SuppressLint("SetTextI18n")
	public void setValue(int v) {
		// The value is stored even if it falls outside the range; for example, 250 with unit "ms"
		// shows as "250ms".
		currentValue = v;
		TextView tv = valueButton;
		TextView dv = valueText;

		if (currentValue == disabledValue) {
			tv.setText(getContext().getString(R.string.text_disabled));
			dv.setText(getContext().getString(R.string.text_disabled));
		} else if (currentValue == naValue) {
			tv.setText(getContext().getString(R.string.text_n_a));
			dv.setText(getContext().getString(R.string.text_n_a));
		} else {
			tv.setText(currentValue + unit);
			dv.setText(currentValue + unit);
		}

		// A 0..0 range means no range is set, and values below minValue change only the text. For
		// example, min 100, max 1000, step 100 and value 350 give max 9 and progress 2, because
		// integer division truncates.
		if (minValue != 0 || maxValue != 0) {
			if (currentValue >= minValue) {
				seekBar.setMax((maxValue - minValue) / step);
				seekBar.setProgress((currentValue - minValue) / step);
			}
		}
	}

	/**
	 * Sets the displayed text.
	 *
	 * @param text the text
	 */
	public void setValue(String text) {
		// Changes only the displayed text; currentValue and the seek bar stay the same.
		valueButton.setText(text);
		valueText.setText(text);
	}

	public final void updateValue(int newValue) {
		Sentinel onValueChanged = onValueChangedListener;
		if (onValueChanged != null) {
			// With a listener set, the value goes to SetValueTask instead of being shown here
			// directly.
			new SetValueTask(this, newValue).execute(new Void[0]);
		} else {
			setValue(newValue);
		}
	}

	// interface
	@Override
	@SuppressWarnings("all")
	public final void onClick(View v) {
		int newValue = currentValue;
		int id = v.getId();
		// Reset shows the default at once and then still passes through updateValue.
		if (id == R.id.button_reset) {
			newValue = defaultValue;
			setValue(newValue);
		} else if (id == R.id.button_minus) {
			// Clamped to the range; for example, current 90 with step 25 and max 100 gives 100 on
			// plus.
			newValue = currentValue - step;
			if (newValue < minValue) {
				newValue = minValue;
			}
		} else if (id == R.id.button_plus) {
			newValue = currentValue + step;
			if (newValue > maxValue) {
				newValue = maxValue;
			}
		} else {
			// The value button opens a numeric dialog, and ValueDialogClickListener takes the OK
			// result. return skips updateValue, but without a dialog context the unchanged value
			// falls through to it.
			if (dialogContext != null) {
				Activity parent = (Activity) dialogContext.get();
				if (parent != null) {
					final lib3c_edit_text input = new lib3c_edit_text(parent);
					input.setInputType(InputType.TYPE_CLASS_NUMBER);
					input.setText(String.valueOf(newValue));

					// Display dialog with the edit text
					AlertBuilder builder = new AlertBuilder(parent);
					builder.setTitle(R.string.text_select_value);
					builder.setCancelable(true);
					builder.setView(input);
					builder.setPositiveButton(android.R.string.ok,
							new ValueDialogClickListener(this, input, 0));
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.show(true);
					UiHelper.focusAndSelectText(getContext(), input);
				}
				return;
			}
		}
		updateValue(newValue);
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress set from code is not user input, so setValue calling setProgress does not loop
		// back here.
		if (fromUser) {
			// progress × step / step rounds back to progress, so the value is minValue + progress
			// × step. For example, min 100, step 50 and progress 3 give 250.
			progress = minValue + Math.round((float) (progress * step) / step) * step;
			trackingValue = progress;
			setValue(progress);
			Listener listener = onValueChangingListener;
			// Any changing-listener is expected to be a ColorPickerDialog.
			if (listener != null) {
				((ColorPickerDialog) listener).updateColorFromBars();
			}
		}
	}

	/**
	 * On start tracking touch.
	 *
	 * @param seekBar the seek bar
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		trackingValue = currentValue;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// The drag is committed only on release, through the same path as the buttons.
		updateValue(trackingValue);
	}

	/**
	 * Sets range.
	 *
	 * @param min the min
	 * @param max the max
	 */
	public void setValueRange(int min, int max) {
		minValue = min;
		maxValue = max;
		// Unlike setValue, this does not check whether currentValue is at or above minValue.
		if (minValue != 0 || maxValue != 0) {
			seekBar.setMax((maxValue - minValue) / step);
			seekBar.setProgress((currentValue - minValue) / step);
		}
	}

	// change step value
	/**
	 * Sets step.
	 *
	 * @param s the s
	 */
	public void setStep(int s) {
		// 0 is rejected because the progress math divides by step. The seek bar max is not
		// recomputed, so call this before setValueRange or setValue.
		if (s != 0) {
			step = s;
		}
	}

	/**
	 * Sets unit.
	 *
	 * @param u the u
	 */
	public void setUnit(String u) {
		unit = u;
	}

	/**
	 * Sets disabled value.
	 *
	 * @param v the v
	 */
	public void setDisabledValue(int v) {
		disabledValue = v;
	}

	/**
	 * Sets na value.
	 *
	 * @param v the v
	 */
	public void setNAValue(int v) {
		naValue = v;
	}

	/**
	 * Sets default value.
	 *
	 * @param v the v
	 */
	public void setDefaultValue(int v) {
		// add the reset button only once
		if (getChildCount() != 0 && getChildAt(getChildCount() - 1) instanceof AppCompatImageButton) {
			// If the reset button is already the last child, later calls return here and keep the
			// first default value.
			return;
		}

		defaultValue = v;
		AppCompatImageButton b = new AppCompatImageButton(getContext());

		if (lightTheme) {
			b.setImageResource(R.drawable.content_undo_light);
		} else {
			b.setImageResource(R.drawable.content_undo);
		}
		b.setOnClickListener(this);
		b.setId(R.id.button_reset);
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addView(b, params);

		// Runs after the reset button is added, so the new child is scaled too.
		UiHelper.scaleViewGroup(getContext(), this);
	}

	/**
	 * Sets on value changed.
	 *
	 * @param listener the listener
	 */
	public void setOnValueChanged(Sentinel listener) {
		onValueChangedListener = listener;
	}

	/**
	 * Sets on value changed background.
	 *
	 * @param listener the listener
	 */
	public void setOnValueChangedBackground(OnValueChangedBackgroundListener listener) {
		// ignored
	}

	/**
	 * Sets on value changing.
	 *
	 * @param listener the listener
	 */
	public void setOnValueChanging(Listener listener) {
		onValueChangingListener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The hidden text readout and the reset button are not enabled or disabled here.
		minusButton.setEnabled(enabled);
		plusButton.setEnabled(enabled);
		seekBar.setEnabled(enabled);
		valueButton.setEnabled(enabled);
	}
}
