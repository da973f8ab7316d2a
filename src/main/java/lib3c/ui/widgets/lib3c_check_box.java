/*
 * Provides a tri-state check box: besides checked and unchecked it can be indeterminate, reported
 * as a null state, which adds a custom drawable state so the tint can color it apart. init builds
 * the tinted checkmark drawable and reads the layout attributes. toggle cycles through the states.
 * setChecked and setIndeterminate both pass every real change to notifyStateChanged, which calls
 * the CheckChangeListener once per change under a re-entrancy guard. The indeterminate flag is
 * saved and restored with the instance state, and notifications are held back while the parent
 * state is restored.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.core.AppHelper;
import app.core.CheckChangeListener;
import core.ThemeUtils;
import app.core.StyleableAttrs;

import ccc71.nm.R;

import lib3c.ui.widgets.data.lib3c_check_box_state;

public class lib3c_check_box extends AppCompatCheckBox {
	public boolean preventTouch;
	public boolean indeterminate;
	public boolean allowIndeterminate;
	/**
	 * Set while the listener runs, so nested notifyStateChanged calls return at once;
	 * onRestoreInstanceState also sets it to mute notifications during the parent restore.
	 */
	public transient boolean notifying;
	public transient CheckChangeListener onStateChangedListener;

	/**
	 * onCreateDrawableState merges this in whenever getState() returns null, so tint lists can
	 * match the indeterminate case.
	 */
	public static final int[] indeterminateState = new int[] { R.attr.state_indeterminate };

	@SuppressLint("PrivateResource")
	public lib3c_check_box(Context context) {
		super(context);
		preventTouch = false;

		// Calls the parent directly, because this class's own setTextSize override ignores every
		// size.
		super.setTextSize(AppHelper.getFontSize() * 0.7f);
		init(context, null);
	}

	@SuppressLint("PrivateResource")
	public lib3c_check_box(Context context, AttributeSet attrs) {
		super(context, attrs);
		preventTouch = false;

		// In the layout editor a fixed size replaces the one derived from AppHelper.
		if (isInEditMode())
			super.setTextSize(11.2f);
		else
			super.setTextSize(AppHelper.getFontSize() * 0.7f);
		init(context, attrs);
	}

	@SuppressLint("PrivateResource")
	public lib3c_check_box(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		preventTouch = false;
		super.setTextSize(AppHelper.getFontSize() * 0.7f);
		init(context, attrs);
    }

	public final void init(Context context, AttributeSet attrs) {
		Context themedContext = getContext();

		final int[] DISABLED_ALPHA = new int[] { -android.R.attr.state_enabled };
		final int[] INDETERMINATE = new int[] { R.attr.state_indeterminate };
		final int[] CHECKED = new int[] { android.R.attr.state_checked };
		final int[] UNCHECKED = StateSet.WILD_CARD;

		int colorNormal = ThemeUtils.resolveColor(themedContext, androidx.appcompat.R.attr.colorControlNormal, Color.DKGRAY);
		int colorActivated = ThemeUtils.resolveColor(themedContext, androidx.appcompat.R.attr.colorControlActivated, Color.CYAN);
		int colorIndeterminate = ThemeUtils.resolveColor(themedContext, R.attr.colorControlIndeterminate, colorActivated);

		// Find the disabled alpha value
		float disableAlpha = 0.25f;
		TypedValue outValue = new TypedValue();
		if (themedContext.getTheme().resolveAttribute(android.R.attr.disabledAlpha, outValue, true)) {
			disableAlpha = outValue.getFloat();
		}

		// Keeps the normal color's RGB and scales only its alpha; with an opaque normal color and
		// the 0.25 default, alpha becomes round(255 * 0.25) = 64.
		int disabledColor = Color.argb(Math.round(Color.alpha(colorNormal) * disableAlpha),
				Color.red(colorNormal),
				Color.green(colorNormal),
				Color.blue(colorNormal));

		// ColorStateList takes the first entry that matches, so order matters: a disabled box that
		// is also checked still gets disabledColor, and the wildcard last catches the plain
		// unchecked case.
		int[][] states = new int[][] {DISABLED_ALPHA, INDETERMINATE, CHECKED, UNCHECKED};
		int[] colors = new int[] { disabledColor, colorIndeterminate, colorActivated, colorNormal };

		ColorStateList buttonTintList = new ColorStateList(states, colors);

		Drawable checkDrawable = ContextCompat.getDrawable(getContext(), R.drawable.btn_checkmark);
		checkDrawable = DrawableCompat.wrap(checkDrawable);
		DrawableCompat.setTintList(checkDrawable, buttonTintList);

		// The parent's setter keeps this tri-state tint, which the override would replace.
		super.setButtonDrawable(checkDrawable);
		TypedArray primary = context.obtainStyledAttributes(attrs, StyleableAttrs.ATTRS_PRIMARY);
		try {
			// Index 2 of the styled attributes starts the box indeterminate, which also allows
			// that state; index 0 only allows it.
			if (primary.getBoolean(2, false)) {
				setIndeterminate(true);
			}
			if (primary.getBoolean(0, false)) {
				setAllowIndeterminate(true);
			}
		} finally {
			primary.recycle();
		}
	}

	/**
	 * Left empty so that outside callers cannot change the text size; the constructors go through
	 * super.setTextSize instead.
	 */
	@Override
	public void setTextSize(float textSize) {
	}

	@Override
	public void setButtonDrawable(Drawable button) {
		// The second spec holds only 0, which ends matching at once, so it acts as a catch-all for
		// every enabled state.
		int[][] states = {
				new int[] { -android.R.attr.state_enabled }, // disabled
				new int[] { 0 }  // enabled
		};

		int[] colors;

		if (isInEditMode()) {
			colors = new int[] { Color.GRAY, 0xFF33B5E5 };
		} else {

			colors = new int[]{Color.GRAY, AppHelper.getUsageColor()};
		}

		ColorStateList emptyStates = new ColorStateList(states, colors);

		// Every drawable set here is tinted gray when disabled and with the usage color otherwise;
		// a null drawable is passed on untinted.
		if (button != null)
			button.setTintList(emptyStates);
		super.setButtonDrawable(button);
	}

    /**
     * Set the preventTouch flag
     * @param flag the prevent touch flag 
     */
	public void setPreventTouch(boolean flag) {
		preventTouch = flag;
	}
	
    /**
     * Cycle through unchecked, checked and, when allowed, indeterminate
     */
    @Override
    public final void toggle() {
		// Indeterminate goes to unchecked, checked goes to indeterminate if allowed and otherwise
		// to unchecked, and unchecked goes to checked; super.toggle ends in this class's
		// setChecked, so each step notifies.
		if (indeterminate) {
			setChecked(false);
		} else if (isChecked()) {
			if (allowIndeterminate) {
				setIndeterminate(true);
			} else {
				super.toggle();
			}
		} else {
			setChecked(true);
		}
    }

    // Ignore touches while preventTouch is set
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning false without calling the parent leaves the touch unconsumed, so no click and
        // no toggle happen.
        return !preventTouch && super.onTouchEvent(event);
    }

    public final void notifyStateChanged() {
		// If the listener itself changes the state, that nested change is not reported.
		if (notifying) return;

		notifying = true;
    	if (onStateChangedListener != null)
    		onStateChangedListener.onCheckedChanged2(this, getState());
		notifying = false;
    }

    // Return null for indeterminate, else checked state 
    public Boolean getState() { return indeterminate ? null : isChecked(); }

    public void setIndeterminate(boolean indet) {
    	if (indeterminate != indet) {
		    indeterminate = indet;
		    // Turning indeterminate on also allows it, so a later toggle can come back to it. The
		    // checked flag is left as it was, and refreshDrawableState makes onCreateDrawableState
		    // add or drop the indeterminate state.
		    if (indet) allowIndeterminate = true;
		    refreshDrawableState();
		    notifyStateChanged();
	    }
    }

    public void setAllowIndeterminate(boolean allowIndeterminate) {
        this.allowIndeterminate = allowIndeterminate;
    }
    
    // Same as compound button, except uses check change listener of our own
    @Override
    public void setChecked(boolean checked) {
    	// Both flags are read before super.setChecked changes anything. For example, an
    	// indeterminate box that is still checked, given setChecked(true), has stateChanged false
    	// but indeterminateChanged true, so it still notifies once with true.
    	boolean stateChanged = isChecked() != checked;
    	boolean indeterminateChanged = indeterminate;
        super.setChecked(checked);
        if (indeterminate) {
        	indeterminate = false;
        	refreshDrawableState();
        }
        if (indeterminateChanged || stateChanged) {
        	notifyStateChanged();
        }
    }

    // Set the onCheckChangeListener for us
    public void setOnStateChangedListener(CheckChangeListener onStateChangedListener) {
       this.onStateChangedListener = onStateChangedListener; 
    }

    /*
     * Various callbacks from the inherited class
     */
    
	// If indeterminate add the indeterminate state before parent classes add their own state
	@Override
    public final int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved because mergeDrawableStates appends into spare room at the
		// end of the array.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (getState() == null)
			View.mergeDrawableStates(state, indeterminateState);
        return state;
    }

	// Restore our indeterminate state but make sure we don't fire change notifications while we do
	@Override
    public final void onRestoreInstanceState(Parcelable state) {
		// The cast assumes the state came from onSaveInstanceState below.
		lib3c_check_box_state checkBoxState = (lib3c_check_box_state) state;

		// The parent restore calls setChecked, which would notify; with notifying true,
		// notifyStateChanged returns early.
		notifying = true;
		super.onRestoreInstanceState(checkBoxState.getSuperState());
        notifying = false;
        indeterminate = checkBoxState.indeterminate;
        refreshDrawableState();

        // Update the state
        if (indeterminate || isChecked()) {
	        notifyStateChanged();
		}
    }

    // Save our indeterminate state
	@Override
	public final Parcelable onSaveInstanceState() {
		Parcelable state = super.onSaveInstanceState();
		// Wraps the parent state so the indeterminate flag travels with it.
		lib3c_check_box_state checkBoxState = new lib3c_check_box_state(state);
		checkBoxState.indeterminate = indeterminate;
		return checkBoxState;
    }
}
