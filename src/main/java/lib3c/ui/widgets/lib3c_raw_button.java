/*
 * Button whose compound drawables are loaded from resource ids, so they can be reloaded and tinted
 * with themeColor. All four drawables get a gray color filter while the button is disabled. Every
 * way of setting drawables ends in tintCompoundDrawables, which reads isEnabled to pick the
 * filter. Text colors are wrapped in a two-state list: gray when disabled, the given color when
 * enabled. The last resource ids used are kept in compoundDrawableIds, so setThemeColor can
 * rebuild the icons in a new color.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.core.AppHelper;
import app.core.DrawableUtils;
import app.core.IconHelper;

/**
 * Extends Button but tints icons with the theme color and greys them out when disabled
 */
public class lib3c_raw_button extends AppCompatButton {

	/**
	 * 0 means icons load untinted; it is set to the usage color only for icon theme set two,
	 * outside edit mode.
	 */
	public int   themeColor;
	/**
	 * Start, top, end and bottom resource ids; 0 means that side is empty. Stays null if no
	 * id-based setter has run and the attributes did not give an id for every drawable.
	 */
	public int[] compoundDrawableIds;

	/**
	 * Instantiates a new raw button.
	 *
	 * @param context Context
	 */
	public lib3c_raw_button(Context context) {
		super(context);

		// A button made in code has no attributes, so no drawable ids are read.
		loadAttributes(null);
	}

	/// Inherit constructor
	public lib3c_raw_button(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(attrs);
	}

	public final void loadAttributes(AttributeSet attrs) {
		if (!isInEditMode() && AppHelper.usesIconThemeSetTwo()) {
			this.themeColor = AppHelper.getUsageColor();
		}

		if (attrs != null) {
			// Each side's attribute is read as "@" followed by a decimal id, so "@123" gives 123.
			// Any form that fails to parse leaves that slot at 0.
			compoundDrawableIds = new int[4];

			String attr;

			attr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "drawableStart");
			if (attr != null && attr.startsWith("@")) {
				try {
					attr = attr.substring(1);
					compoundDrawableIds[0] = Integer.parseInt(attr);
				} catch (NumberFormatException e) {
					// Nothing
				}
			}
			attr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "drawableTop");
			if (attr != null && attr.startsWith("@")) {
				try {
					attr = attr.substring(1);
					compoundDrawableIds[1] = Integer.parseInt(attr);
				} catch (NumberFormatException e) {
					// Nothing
				}
			}
			attr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "drawableEnd");
			if (attr != null && attr.startsWith("@")) {
				try {
					attr = attr.substring(1);
					compoundDrawableIds[2] = Integer.parseInt(attr);
				} catch (NumberFormatException e) {
					// Nothing
				}
			}
			attr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "drawableBottom");
			if (attr != null && attr.startsWith("@")) {
				try {
					attr = attr.substring(1);
					compoundDrawableIds[3] = Integer.parseInt(attr);
				} catch (NumberFormatException e) {
					// Nothing
				}
			}

			// Goes through the id-based override below, which picks plain or tinted loading and
			// replaces compoundDrawableIds with a new array.
			Drawable[] loaded = getCompoundDrawablesRelative();
			boolean allIds = true;
			for (int x = 0; x < loaded.length; x++) {
				if (loaded[x] != null && compoundDrawableIds[x] == 0) {
					allIds = false;
				}
			}
			if (allIds) {
				setCompoundDrawablesRelativeWithIntrinsicBounds(compoundDrawableIds[0], compoundDrawableIds[1], compoundDrawableIds[2], compoundDrawableIds[3]);
			} else {
				// Drawables loaded by the parent without a readable id are kept as they are.
				compoundDrawableIds = null;
			}
		}
		// The enabled color is whatever default text color the button has at this point.
		int[] colors = new int[]{0xff888888, getTextColors().getDefaultColor()};

		int[][] states = new int[][]{
				new int[]{-android.R.attr.state_enabled}, // disabled
				new int[]{0} // enabled
		};
		setTextColor(new ColorStateList(states, colors));

		setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
	}

	public final void tintCompoundDrawables(boolean enabled) {
		// Relative order: start, top, end, bottom.
		Drawable[] draw = getCompoundDrawablesRelative();
		int x;
		for (x = 0; x < draw.length; x++) {
			if (draw[x] == null) {
				continue;
			}
			// mutate gives this button its own drawable state, so the color filter does not spread
			// to other users of the same resource.
			Drawable d = draw[x].mutate();
			if (enabled) {
				d.setColorFilter(null);
			} else {
				// SRC_ATOP paints gray over the icon's opaque pixels, while MULTIPLY darkens the
				// existing colors.
				if (AppHelper.isLightTheme() && AppHelper.usesIconThemeSetOne()) {
					d.setColorFilter(0xff888888, PorterDuff.Mode.SRC_ATOP);
				} else {
					d.setColorFilter(0xff888888, PorterDuff.Mode.MULTIPLY);
				}
			}
			draw[x] = d;
		}
		// Calls the parent setter directly, because this class's override would call
		// tintCompoundDrawables again and recurse forever.
		super.setCompoundDrawablesRelative(draw[0], draw[1], draw[2], draw[3]);
	}

	/**
	 * Call finalize() functions
	 *
	 * @throws Throwable if finalize fails
	 */
	@Override
	@SuppressWarnings("deprecation")
	public final void finalize() throws Throwable {
		super.finalize();
		// The parent setter is used so that releasing the drawables skips the tinting pass.
		super.setCompoundDrawables(null, null, null, null);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		super.setCompoundDrawables(left, top, right, bottom);
		// Any new drawables pick up the current enabled or disabled filter.
		tintCompoundDrawables(isEnabled());
	}

	@Override
	public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
		super.setCompoundDrawablesRelative(start, top, end, bottom);
		tintCompoundDrawables(isEnabled());
	}

	@Override
	public void setCompoundDrawablesRelativeWithIntrinsicBounds(int left, int top, int right, int bottom) {
		compoundDrawableIds = new int[]{left, top, right, bottom};

		// With no theme color, drawables load as is; an id of 0 leaves that side null.
		if (themeColor == 0) {
			// No tint
			Drawable[] drawables = new Drawable[4];
			if (left != 0) {
				drawables[0] = DrawableUtils.getDrawableSafe(getContext(), left);
			}
			if (top != 0) {
				drawables[1] = DrawableUtils.getDrawableSafe(getContext(), top);
			}
			if (right != 0) {
				drawables[2] = DrawableUtils.getDrawableSafe(getContext(), right);
			}
			if (bottom != 0) {
				drawables[3] = DrawableUtils.getDrawableSafe(getContext(), bottom);
			}
			super.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
		} else {
			// Tint drawables specially
			Drawable[] drawables = new Drawable[4];
			// Icon set one uses a tint; any other set uses a hue-shifted drawable.
			if (AppHelper.usesIconThemeSetOne()) {
				if (left != 0) {
					drawables[0] = DrawableUtils.getTintedDrawable(getContext(), left, themeColor);
				}
				if (top != 0) {
					drawables[1] = DrawableUtils.getTintedDrawable(getContext(), top, themeColor);
				}
				if (right != 0) {
					drawables[2] = DrawableUtils.getTintedDrawable(getContext(), right, themeColor);
				}
				if (bottom != 0) {
					drawables[3] = DrawableUtils.getTintedDrawable(getContext(), bottom, themeColor);
				}
			} else {
				if (left != 0) {
					drawables[0] = IconHelper.getHueDrawable(getContext(), left, themeColor);
				}
				if (top != 0) {
					drawables[1] = IconHelper.getHueDrawable(getContext(), top, themeColor);
				}
				if (right != 0) {
					drawables[2] = IconHelper.getHueDrawable(getContext(), right, themeColor);
				}
				if (bottom != 0) {
					drawables[3] = IconHelper.getHueDrawable(getContext(), bottom, themeColor);
				}
			}
			// The parent's Drawable overload ends in setCompoundDrawablesRelative, so the override
			// above applies the disabled filter.
			super.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
		}
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
		// The left and right ids are stored as start and end, and the drawables are placed through
		// the relative setter.
		compoundDrawableIds = new int[]{left, top, right, bottom};

		// Unlike the relative variant, this one also skips tinting in edit mode.
		if (isInEditMode() || themeColor == 0) {
			// No tint
			Drawable[] drawables = new Drawable[4];
			if (left != 0) {
				drawables[0] = DrawableUtils.getDrawableSafe(getContext(), left);
			}
			if (top != 0) {
				drawables[1] = DrawableUtils.getDrawableSafe(getContext(), top);
			}
			if (right != 0) {
				drawables[2] = DrawableUtils.getDrawableSafe(getContext(), right);
			}
			if (bottom != 0) {
				drawables[3] = DrawableUtils.getDrawableSafe(getContext(), bottom);
			}
			super.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
		} else {
			// Tint drawables specially
			Drawable[] drawables = new Drawable[4];
			if (AppHelper.usesIconThemeSetOne()) {
				if (left != 0) {
					drawables[0] = DrawableUtils.getTintedDrawable(getContext(), left, themeColor);
				}
				if (top != 0) {
					drawables[1] = DrawableUtils.getTintedDrawable(getContext(), top, themeColor);
				}
				if (right != 0) {
					drawables[2] = DrawableUtils.getTintedDrawable(getContext(), right, themeColor);
				}
				if (bottom != 0) {
					drawables[3] = DrawableUtils.getTintedDrawable(getContext(), bottom, themeColor);
				}
			} else {
				if (left != 0) {
					drawables[0] = IconHelper.getHueDrawable(getContext(), left, themeColor);
				}
				if (top != 0) {
					drawables[1] = IconHelper.getHueDrawable(getContext(), top, themeColor);
				}
				if (right != 0) {
					drawables[2] = IconHelper.getHueDrawable(getContext(), right, themeColor);
				}
				if (bottom != 0) {
					drawables[3] = IconHelper.getHueDrawable(getContext(), bottom, themeColor);
				}
			}
			super.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Reapplies or clears the gray filter right after the state changes.
		tintCompoundDrawables(enabled);
	}

	@Override
	public void setTextColor(int color) {
		// Keeps disabled text gray for any color a caller sets.
		int[] colors = new int[]{0xff888888, color};

		int[][] states = new int[][]{
				new int[]{-android.R.attr.state_enabled}, // disabled
				new int[]{0} // enabled
		};
		super.setTextColor(new ColorStateList(states, colors));
	}

	/**
	 * Sets theme color.
	 *
	 * @param color the color
	 */
	public void setThemeColor(int color) {
		this.themeColor = color;
		// The ids are reloaded, so the new color reaches the icons.
		if (compoundDrawableIds != null) {
			setCompoundDrawablesRelativeWithIntrinsicBounds(compoundDrawableIds[0], compoundDrawableIds[1], compoundDrawableIds[2], compoundDrawableIds[3]);
		} else {
			// With no stored ids, the existing drawables are set again as they are. The new color
			// then applies only to the next id-based set.
			Drawable[] compoundDrawables = getCompoundDrawablesRelative();
			setCompoundDrawablesRelativeWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
		}
	}
}
