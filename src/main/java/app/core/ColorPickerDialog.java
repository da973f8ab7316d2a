/*
 * Shows a colour picker dialog in which a wheel, a gradient, an alpha strip and four 0–255 ARGB
 * seek bars edit one currentColor, and reports the chosen value through an IntResultCallback.
 * onCreate inflates the layout and assigns every widget field, so setColor and updateColorFromBars
 * rely on it having run. updateColorFromBars packs the bar values into a colour, seeds the
 * graphical pickers with it and passes it to setColor, which refreshes the bars and the OK swatch.
 * OK, the wheel or the optional middle button returns a colour and closes the dialog; cancel
 * closes it without a result.
 */
package app.core;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import ccc71.nm.R;

import lib3c.ui.widgets.lib3c_color_alpha;
import lib3c.ui.widgets.lib3c_color_gradient;
import lib3c.ui.widgets.lib3c_color_view;
import lib3c.ui.widgets.lib3c_seek_value_bar;

public final class ColorPickerDialog extends AppDialog implements View.OnClickListener, Sentinel, Listener {
    public final int initialColor;
    public final app.core.IntResultCallback listener;
    public lib3c_color_view colorWheel;
    public lib3c_color_gradient colorGradient;
    public lib3c_color_alpha alphaPicker;
    public lib3c_seek_value_bar redSeek;
    public lib3c_seek_value_bar greenSeek;
    public lib3c_seek_value_bar blueSeek;
    public lib3c_seek_value_bar alphaSeek;
	public int currentColor;
    /**
     * Stays null until setMiddleColor is called with a non-zero text id; while it is null, the
     * middle button returns nothing.
     */
    public Integer middleColor;

    public ColorPickerDialog(Activity parent, app.core.IntResultCallback listener, int color) {
        super(parent);
        this.listener = listener;
        initialColor = color;
    }

	public final void setColor(int color, boolean force) {
		// The change check stops needless widget updates; force bypasses it when the bars must be
		// filled even though the colour matches.
		if (currentColor != color || force) {
			currentColor = color;
			redSeek.setValue(Color.red(color));
			greenSeek.setValue(Color.green(color));
			blueSeek.setValue(Color.blue(color));
			alphaSeek.setValue(Color.alpha(color));
			findViewById(R.id.color_ok).setBackgroundColor(color);
		}
	}

	public final void updateColorFromBars() {
		try {
			int r = redSeek.getValue();
			int g = greenSeek.getValue();
			int b = blueSeek.getValue();
			int a = alphaSeek.getValue();
			// A fully transparent current colour is made opaque before setColor compares it with
			// the new value.
			if (Color.alpha(currentColor) == 0) {
				currentColor = currentColor | 0xFF000000;
			}
			// Each channel is within 0–255, so adding the shifted values equals ORing them; for
			// example a=255, r=16, g=32, b=48 gives 0xFF102030.
			int color = (a << 24) + (r << 16) + (g << 8) + b;
			colorGradient.setInitialColor(color);
			colorWheel.setInitialColor(color);
			alphaPicker.setInitialColor(color);
			setColor(color, false);
		} catch (Exception ignored) {
		}
	}

    public final void setTitleAndColor(int textId, int color) {
        setMiddleColor(textId, color);
    }

    public final void setMiddleColor(int textId, int color) {
        // A text id of 0 leaves the middle button hidden and middleColor unset. middleColor is
        // stored even when the layout has no color_middle view.
        if (textId != 0) {
            View middle = findViewById(R.id.color_middle);
			if (middle != null) {
				middle.setVisibility(View.VISIBLE);
				middle.setBackgroundColor(color);
				Button button = (Button) findViewById(R.id.button_middle);
				button.setVisibility(View.VISIBLE);
				button.setText(textId);
			}
            middleColor = color;
        }
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.button_ok) {
            if (listener != null)
				listener.onResult(currentColor);
            dismiss();
        } else if (v.getId() == R.id.button_cancel) {
			dismiss();
        } else if (v.getId() == R.id.color_wheel) {
            if (listener != null)
				listener.onResult(currentColor);
            dismiss();
		} else if (v.getId() == R.id.button_middle) {
			if (middleColor != null && listener != null)
				listener.onResult(middleColor);
			dismiss();
		}
    }

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each ColorChannelListener gets the dialog and an index from 0 to 3. The index tells
		// apart the source it is wired to below: the wheel's colour-selected event, the gradient,
		// the wheel's change updates, and the alpha strip.
		ColorChannelListener onSelectorsChange = new ColorChannelListener(this, 0);
		ColorChannelListener onGradientChange = new ColorChannelListener(this, 1);
		ColorChannelListener onWheelChange = new ColorChannelListener(this, 2);
		ColorChannelListener onAlphaChange = new ColorChannelListener(this, 3);

        setContentView(R.layout.color_dialog);
        View view = findViewById(R.id.color_dialog);
        // The grandparent container is set to WRAP_CONTENT width, so the dialog is sized to its
        // content rather than to its default width.
        ViewParent parent = view.getParent().getParent();
		if (parent instanceof ViewGroup) {
			ViewGroup.LayoutParams params = ((ViewGroup) parent).getLayoutParams();
			if (params != null) {
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		}

        /* color wheel and gradient */
        colorWheel = findViewById(R.id.color_wheel);
        colorGradient = findViewById(R.id.color_gradient);
        alphaPicker = findViewById(R.id.color_alpha);
        redSeek = findViewById(R.id.color_red);
        greenSeek = findViewById(R.id.color_green);
        blueSeek = findViewById(R.id.color_blue);
        alphaSeek = findViewById(R.id.color_a);

        redSeek.setDialogContext(activity);
        greenSeek.setDialogContext(activity);
        blueSeek.setDialogContext(activity);
        alphaSeek.setDialogContext(activity);

        // Each bar gets the same setup: -1 as its not-available value, no unit, and whole steps
        // over 0–255, the range of one ARGB channel.
        redSeek.setNAValue(-1);
        greenSeek.setNAValue(-1);
        blueSeek.setNAValue(-1);
        alphaSeek.setNAValue(-1);

        redSeek.setUnit("");
        redSeek.setValueRange(0, 255);
        redSeek.setStep(1);
        greenSeek.setUnit("");
        greenSeek.setValueRange(0, 255);
        greenSeek.setStep(1);
        blueSeek.setUnit("");
        blueSeek.setValueRange(0, 255);
        blueSeek.setStep(1);
        alphaSeek.setUnit("");
        alphaSeek.setValueRange(0, 255);
        alphaSeek.setStep(1);

        colorWheel.setOnColorSelectedListener(onSelectorsChange);
        colorWheel.setOnColorChangeUpdater(onWheelChange);

        colorGradient.setOnColorChangeUpdater(onGradientChange);

        alphaPicker.setOnColorChangeUpdater(onAlphaChange);

        colorGradient.setInitialColor(initialColor);
        colorWheel.setInitialColor(initialColor);
        alphaPicker.setInitialColor(initialColor);
        // The cancel swatch keeps the original colour, while setColor keeps the OK swatch at the
        // current one, so the two can be compared side by side.
        findViewById(R.id.color_cancel).setBackgroundColor(initialColor);

        /* OK/Cancel buttons */
        findViewById(R.id.button_cancel).setOnClickListener(this);
        findViewById(R.id.button_ok).setOnClickListener(this);
        findViewById(R.id.button_middle).setOnClickListener(this);

        redSeek.setOnValueChanged(this);
        greenSeek.setOnValueChanged(this);
        blueSeek.setOnValueChanged(this);
        alphaSeek.setOnValueChanged(this);

        redSeek.setOnValueChanging(this);
        greenSeek.setOnValueChanging(this);
        blueSeek.setOnValueChanging(this);
        alphaSeek.setOnValueChanging(this);

        setTitle(R.string.text_pick_color);
		// Forced because currentColor starts at 0. An initial colour of 0 would otherwise pass the
		// change check in setColor, and the bars would never be filled.
		setColor(initialColor, true);
	}
}
