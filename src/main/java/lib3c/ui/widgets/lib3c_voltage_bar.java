/*
 * Horizontal voltage editor made of a value button, a minus button, a column holding a label above
 * a seek bar, and a plus button. Plus and minus move the voltage by stepSize, and the value button
 * opens a numeric dialog when an activity has been set. Dragging the seek bar moves anchorVoltage.
 * Each of these paths ends in setMV, which stores the voltage and resets the anchor, then updates
 * the button text, the seek position and the title label. The seek bar counts from minVoltage, so
 * it only follows the voltage once setMVRange has supplied non-zero bounds.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import app.core.AlertBuilder;
import app.core.AppHelper;
import app.core.DateFormats;
import app.core.EditTextDialogListener;
import app.core.UiHelper;
import app.core.VoltageChangedListener;

import ccc71.nm.R;

import lib3c.lib3c_root;

public class lib3c_voltage_bar extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	/**
	 * Static, so setMicroV on any bar changes it for every bar; onProgressChanged multiplies it by
	 * 1000 to cap a single drag change.
	 */
	public static int 	voltageStep = 25;

	public final AppCompatImageView plusButton;
	public final AppCompatImageView minusButton;
	public final AppCompatButton valueButton;
	public final lib3c_seek_bar seekBar;
	public final lib3c_label label;
	/**
	 * Used both for plus/minus clicks and for snapping seek progress; it is 25, or 12500 after
	 * setMicroV(true).
	 */
	public int stepSize = 25;

	public int maxVoltage;
	public int minVoltage;
    public int baseVoltage;
    /**
     * Reference point a drag is measured from; setMV resets it to the committed voltage.
     */
    public int anchorVoltage;
	public int voltage;
	public int titleRes;
    public Activity activity;

	public lib3c_voltage_bar(Context context) {
		this(context, null);
	}
	
	public lib3c_voltage_bar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		boolean lightTheme = AppHelper.isLightTheme();
		
		setOrientation(LinearLayout.HORIZONTAL);

		// textView to display label and current voltage diff
		LinearLayout seekContents = new LinearLayout(context);	
		seekContents.setOrientation(LinearLayout.VERTICAL);
		label = new lib3c_label(context);
		label.setGravity(Gravity.CENTER);
		LayoutParams params91 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		seekContents.addView(label, params91);
		// sub view to hold the seek bar
		LinearLayout subView = new LinearLayout(context);
		subView.setOrientation(LinearLayout.HORIZONTAL);
		// minus button
		float scale = getResources().getDisplayMetrics().density;
		int five = (int) (5 * scale);
		minusButton = new AppCompatImageView(context);
		minusButton.setId(R.id.button_minus);
		minusButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (lightTheme)
			minusButton.setImageResource(R.drawable.holo_minus_light);
		else
			minusButton.setImageResource(R.drawable.holo_minus);

		minusButton.setOnClickListener(this);
		LayoutParams params98 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params98.setMargins(five, five, five, five);
		params98.gravity = Gravity.CENTER;
		// seek bar himself.
		seekBar = new lib3c_seek_bar(context);
		if (!lib3c_root.rootAvailable) {
			seekBar.setEnabled(false);
		}
		seekBar.setPadding(0,0,0,0);
		seekBar.setKeyProgressIncrement(stepSize);
		seekBar.setOnSeekBarChangeListener(this);
		LayoutParams params93 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1.0f);
		params93.setMargins(4, 0, 4, 0);
		params93.gravity = Gravity.CENTER;
		subView.addView(seekBar, params93);
		// plusButton
		plusButton = new AppCompatImageView(context);
		plusButton.setId(R.id.button_plus);
		plusButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (lightTheme)
			plusButton.setImageResource(R.drawable.holo_plus_light);
		else 
			plusButton.setImageResource(R.drawable.holo_plus);
		plusButton.setOnClickListener(this);
		// add the subview to set of views
		LayoutParams params56 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params56.setMargins(10, 0, 10, 10);
		seekContents.addView(subView, params56);
		
		// Set up valueButton.
		valueButton = new AppCompatButton(context);
		valueButton.setGravity(Gravity.CENTER);
		valueButton.setOnClickListener(this);
		// This id matches neither step button, so onClick sends this button to the dialog branch.
		valueButton.setId(0);
		
		// Without root the bar is read-only, with the step buttons hidden and the value dialog
		// unreachable.
		if (!lib3c_root.rootAvailable) {
			plusButton.setVisibility(GONE);
			minusButton.setVisibility(GONE);
			seekBar.setEnabled(false);
			valueButton.setEnabled(false);
		}
		
		LayoutParams params95 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params95.gravity = Gravity.CENTER;
		// Child order sets the row layout: value button, minus, the weighted label/seek column,
		// then plus.
		addView(valueButton, params95);
		
		addView(minusButton, params98);
		addView(seekContents,
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		addView(plusButton, params98);
	}
	
	public int getVoltage() {
		return voltage;
	}

	@Override
	public void onClick(View view) {
        // This local shadows the static voltageStep and holds the current voltage, not a step.
        int voltageStep = this.voltage;
		int newVoltageStep = 0;
        int id = view.getId();
        if (id == R.id.button_plus) {
                newVoltageStep = voltageStep + stepSize;
        } else if (id == R.id.button_minus) {
                newVoltageStep = voltageStep - stepSize;
        } else {
				// With no activity set, a click on the value button does nothing.
				if (activity != null) {
					final lib3c_edit_text value = new lib3c_edit_text(activity);
					value.setInputType(InputType.TYPE_CLASS_NUMBER);
					value.setText(String.valueOf(voltageStep));
					
					AlertBuilder dlg = new AlertBuilder(activity);
					dlg.setTitle(R.string.text_select_voltage);
					dlg.setCancelable(true);
					dlg.setView(value);
					dlg.setPositiveButton(android.R.string.ok, new EditTextDialogListener(this, value, 1));
					dlg.setNegativeButton(android.R.string.cancel, null);
					dlg.show(true);
					UiHelper.focusAndSelectText(getContext(), value);
				}
				return;
		}
		setMV(newVoltageStep);
	}

    @Override
	public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
		// setMV calls setProgress itself, so programmatic changes arrive with fromUser false and
		// are ignored here, which keeps the handler from looping.
		if (fromUser) {
			// Snaps seek progress to a multiple of stepSize, e.g.
			// progress 130 with step 25 gives round(130/25)*25 = 125.
			int voltageDiff = (int) Math.round(1f * progress / stepSize) * stepSize;
			// Progress is an offset from minVoltage, so this turns it into a change from the
			// anchor. For example, min 600, anchor 800 and progress 130 snap to 125, and 125 + 600
			// − 800 gives −75, so the anchor becomes 725.
			voltageDiff += minVoltage - anchorVoltage;
			// Limit how far a single change can move the voltage.
			if (Math.abs(voltageDiff) > voltageStep * 1000) {
				if (voltageDiff < 0) voltageDiff = -voltageStep * 1000;
				else voltageDiff = voltageStep * 1000;
			}
			// Unless the clamp applied, the anchor ends up equal to minVoltage plus the snapped
			// progress.
			anchorVoltage += voltageDiff;
			setMV(anchorVoltage);
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seek) { }
	
	@Override
	public void onStopTrackingTouch(SeekBar seek) {
		// Commits the final anchor when the finger lifts, even if the last move was ignored.
		setMV(anchorVoltage);
	}
	
	public void setActivityContext(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		label.setEnabled(enabled);
		minusButton.setEnabled(enabled);
		plusButton.setEnabled(enabled);
		seekBar.setEnabled(enabled);
		valueButton.setEnabled(enabled);
	}
	
	public void setMV(int voltage) {
		this.voltage = voltage;
		this.anchorVoltage = voltage;

		String sv = DateFormats.formatVoltage(voltage);
		valueButton.setText(sv);
		
		// A zero bound means the range is not known yet, so the seek bar is left alone.
		if (minVoltage != 0 && maxVoltage != 0) {
			// initialize in case we don't have the voltage range yet
			if (voltage >= minVoltage) {
				seekBar.setMax(maxVoltage-minVoltage);
				// Skipping an equal value avoids another onProgressChanged callback.
				if (seekBar.getProgress() != voltage-minVoltage) {
					seekBar.setProgress(voltage-minVoltage);
				}
			}
		}
		// The title is only redrawn after setTitle has stored a non-zero base voltage.
		if (baseVoltage != 0) {
			setTitle(titleRes, baseVoltage, voltage);
		}
	}

	public void setMVRange(int minVoltage, int maxVoltage) {
		this.minVoltage = minVoltage;
		this.maxVoltage = maxVoltage;
		if (minVoltage != 0 && maxVoltage != 0) {
			// initialize in case we don't have the voltage yet
			if (voltage >= minVoltage) {
				seekBar.setMax(maxVoltage - minVoltage);
				seekBar.setProgress(voltage - minVoltage);
			}
		}
	}
	
	public void setMicroV(boolean microV) {
		stepSize = microV ? 12500 : 25;
		voltageStep = stepSize;
	}

	/**
	 * Lists entries from index 1 onward, skipping index 0, and brackets the one whose index equals
	 * currentValue. With four entries and currentValue 2, entries 1 to 3 are shown and entry 2 is
	 * wrapped in brackets.
	 */
	public void setMulti(int currentValue, int[] arrTmp) {
		StringBuilder sTxt = new StringBuilder();
		for (int i = 1; i < arrTmp.length; i++) {
			if (i == currentValue) {
				sTxt.append("[");
				sTxt.append(DateFormats.formatVoltage(arrTmp[i]));
				sTxt.append("] ");
			} else {
				sTxt.append(DateFormats.formatVoltage(arrTmp[i]));
				sTxt.append(" ");
			}
		}
		valueButton.setText(sTxt.toString());
	}

	@SuppressLint("SetTextI18n")
	public void setTitle(int stringId, int baseMV, int currentMV) {
        TextView labelText = this.label;
		// A zero base shows the bare title and leaves the stored baseVoltage and titleRes
		// unchanged.
		if (baseMV == 0) {
			labelText.setText(DateFormats.getString(stringId));
		} else {
			this.baseVoltage = baseMV;
			this.titleRes = stringId;
			String label;
			if (currentMV == 0 || currentMV == baseMV) {
				label = DateFormats.getString(stringId) + " ("
						+ DateFormats.formatVoltage(baseVoltage)
						+ ")";
			} else {
                // The sign picks the operator and the absolute value is printed. Base 1000 and
                // current 950 give a diff of −50, so the label shows the base, then " - ", then 50
                // formatted.
                int voltageDiff = currentMV - baseMV;
				if (voltageDiff < 0) {
					label = DateFormats.getString(stringId) + " ("
							+ DateFormats.formatVoltage(baseVoltage)
							+ " - "
							+ DateFormats.formatVoltage(-voltageDiff) + ")";
				} else {
					label = DateFormats.getString(stringId) + " ("
							+ DateFormats.formatVoltage(baseVoltage)
							+ " + "
							+ DateFormats.formatVoltage(voltageDiff) + ")";
				}
			}
			labelText.setText(label);
		}
	}

	public void setOnVoltageChanged(VoltageChangedListener listener) {
	}

	public void setTextSize(float i) {
		label.setTextSize(i);
	}

	
	/**
	 * Passes 0 as the current value, so the label shows only the base voltage in parentheses.
	 */
	public void setTitle(int stringId, int baseMV) {
		setTitle(stringId, baseMV, 0);
	}
}
