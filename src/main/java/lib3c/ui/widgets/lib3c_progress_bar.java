/*
 * Draws a horizontal progress bar that always measures 6dp tall. Its progress drawable is always
 * rebuilt as two start-anchored, horizontally clipped rounded layers in one color: the primary
 * layer at full opacity and the secondary layer at half. The built layer set is cached in layers.
 * setColor clears that cache and re-runs setProgressDrawable, so a new color takes effect at once.
 * Indeterminate mode is ignored.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import app.core.AppHelper;
import app.core.DrawableUtils;

@SuppressWarnings("JavaDoc")
public class lib3c_progress_bar extends ProgressBar {

	/**
	 * Cached progress drawable; null means setProgressDrawable builds it again on its next call.
	 */
	public LayerDrawable layers;
	/**
	 * 0 means no color was chosen, so the next build falls back to the usage color.
	 */
	public int           color;

	/**
	 * Instantiates a new Lib 3 c progress bar.
	 *
	 * @param context the context
	 */
	public lib3c_progress_bar(Context context) {
		this(context, null);
	}

	/**
	 * Instantiates a new Lib 3 c progress bar.
	 *
	 * @param context the context
	 * @param attrs   the attrs
	 */
	public lib3c_progress_bar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width comes from the normal measure pass; only the height is replaced, for example 6
		// × 2.0 density = 12 px.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// fixed height of 6dp
		setMeasuredDimension(getMeasuredWidth(), (int) (6 * getContext().getResources().getDisplayMetrics().density));
	}

	/**
	 * Sets color.
	 *
	 * @param color the color
	 */
	public void setColor(int color) {
		if (this.color != color) {
			this.color = color;
			// Clearing the cache and passing the current drawable back in forces the layers to be
			// rebuilt in the new color.
			layers = null;
			setProgressDrawable(getProgressDrawable());
		}
	}

	@Override
	public synchronized void setIndeterminate(boolean indeterminate) {
		// indeterminate mode is ignored
	}

	@Override
	@SuppressLint("InlinedApi")
	public void setProgressDrawable(Drawable d) {
		if (!isInEditMode()) {
			if (color == 0) {
				color = AppHelper.getUsageColor();
			}
			if (layers == null) {
				// One dp in pixels, passed as the last argument to both rounded layers.
				int h = (int) (1 * getContext().getResources().getDisplayMetrics().density);
				ClipDrawable layer1 = new ClipDrawable(DrawableUtils.createRoundedLayer(color, 255, h), Gravity.START, ClipDrawable.HORIZONTAL);
				ClipDrawable layer2 = new ClipDrawable(DrawableUtils.createRoundedLayer(color, 128, h), Gravity.START, ClipDrawable.HORIZONTAL);

				layers = new LayerDrawable(new Drawable[]{layer1, layer2});
				// These ids tell ProgressBar which layer to clip for primary progress and which
				// for secondary progress.
				layers.setId(0, android.R.id.progress);
				layers.setId(1, android.R.id.secondaryProgress);
			}
		}
		// In edit mode no layers are built, so the drawable passed in is used unchanged.
		super.setProgressDrawable(layers != null ? layers : d);
	}
}
