/*
 * Square image checkbox that shows a check or close icon tinted with the usage color, or a grey
 * fallback color, and toggles on each click. updateDrawable loads the drawables once and caches
 * them. setType and setEnabled drop the cache so the next update reloads it, and every update
 * rebuilds the tint list. setChecked notifies the listener before the icon is redrawn.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

import app.core.AppHelper;
import app.core.DrawableUtils;
import app.core.CheckMark;
import app.core.FirewallCheckListener;

import ccc71.nm.R;

public class lib3c_firewall_check_box extends AppCompatImageView implements Checkable, View.OnClickListener {
            
    public boolean checked = false;
    
    public Drawable checkedDrawable = null;
    public Drawable uncheckedDrawable = null;
    
    /**
     * CHECK shows accept when checked and close when unchecked; any other value, including null,
     * swaps the two icons.
     */
    public CheckMark type;

    public FirewallCheckListener checkChangeListener;

    /**
     * Set once in the constructor from whether the usage color is gray. greyFallback only takes
     * effect when this is true and the fallback is not 0.
     */
    public final boolean greyFallbackEnabled;

    public int greyFallback;

    public lib3c_firewall_check_box(Context context) {
        this(context, null);
    }
    
    public lib3c_firewall_check_box(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        float scale = context.getResources().getDisplayMetrics().density;
        
        
        // greyFallbackEnabled is still false during this first call, so the initial tint uses the
        // usage color. type is still null too, which gives the swapped icons.
        updateDrawable(getContext(), checked);
        
        final int pR = (int) (10 * scale);
        // 10 dp of padding inside the fixed 42 dp square set by onMeasure.
        setPadding(pR, pR, pR, pR);

        setOnClickListener(this);
        greyFallbackEnabled = AppHelper.isUsageColorGray();
    }
    
    public void setType(CheckMark type) {
        if (this.type != type) {
            this.type = type;
            // make sure to regenerate drawables for those types
            checkedDrawable.setCallback(null);
            checkedDrawable = null;
            uncheckedDrawable.setCallback(null);
            uncheckedDrawable = null;
            updateDrawable(getContext(), checked);
        }
    }
    
    public final void updateDrawable(Context context, boolean checked) {
        boolean light = !isInEditMode() && AppHelper.isLightTheme();

        if (checkedDrawable == null) {
            if (type == CheckMark.CHECK) {
                if (light) {
                    checkedDrawable = DrawableUtils.getDrawableSafe(context, R.drawable.ic_action_accept_light);
                    uncheckedDrawable = DrawableUtils.getDrawableSafe(context, R.drawable.ic_close_light);
                }
                else {
                    checkedDrawable = DrawableUtils.getDrawableSafe(context, R.drawable.ic_action_accept);
                    uncheckedDrawable = DrawableUtils.getDrawableSafe(context, R.drawable.ic_close);
                }
            }
            else {
                if (light) {
                    checkedDrawable = DrawableUtils.getDrawableSafe(context, R.drawable.ic_close_light);
                    uncheckedDrawable = DrawableUtils.getDrawableSafe(context, R.drawable.ic_action_accept_light);
                }
                else {
                    checkedDrawable = DrawableUtils.getDrawableSafe(context, R.drawable.ic_close);
                    uncheckedDrawable = DrawableUtils.getDrawableSafe(context, R.drawable.ic_action_accept);
                }
            }
        }

        int color;
        if (!greyFallbackEnabled || greyFallback == 0)
            color = AppHelper.getUsageColor();
        else
            color = greyFallback;
        // On light themes SRC_ATOP paints the icon fully in the tint; on dark themes MULTIPLY
        // blends the tint with the icon's own colors.
        setImageTintMode(light ? PorterDuff.Mode.SRC_ATOP : PorterDuff.Mode.MULTIPLY);
        // Keeps the color's red, green and blue and only the highest alpha bit, so an opaque
        // 0xFF2196F3 becomes 0x802196F3.
        final int disableColor = 0x80ffffff & color;
        // The first matching state set wins: enabled views take the first color and the empty set
        // catches disabled ones. Unchecked boxes are transparent on light themes and white on dark
        // ones, and half-transparent white when disabled.
        ColorStateList csl = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[0], // disabled
        }, new int[]{
                /* enabled color */
                this.checked ? color : light ? Color.TRANSPARENT : Color.WHITE,
                /* disabled color */
                this.checked ? disableColor : 0x80ffffff,
        });
        setImageTintList(csl);
        // The tint follows the field this.checked while the icon follows the argument; setChecked
        // updates the field first, so both agree there.
        setImageDrawable(checked ? checkedDrawable : uncheckedDrawable);
    }

    @Override
    public void setChecked(boolean checked) {
        if (checked != this.checked) {
            this.checked = checked;
            
            // The listener runs only on an actual change, and before the icon is redrawn.
            if (checkChangeListener != null)
                checkChangeListener.onCheckChanged(this, checked);
            updateDrawable(getContext(), checked);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Drops the cached drawables and redraws them with the new enabled state.
        checkedDrawable.setCallback(null);
        checkedDrawable = null;
        uncheckedDrawable.setCallback(null);
        uncheckedDrawable = null;
        updateDrawable(getContext(), checked);
    }
    
    public void setOnCheckChangeListener(FirewallCheckListener listener) {
        checkChangeListener = listener;
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final void toggle() {
        setChecked(!checked);
    }

    @Override
    public final void onClick(View v) {
        toggle();
    }

    @Override
    public void setBackgroundResource(int resid) {
        // avoid changing background
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and always takes a 42 dp square, for example 126 px at density
        // 3.
        int size = (int) (42 * getContext().getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size);
    }

    public void setGreyFallback(int color) {
        greyFallback = color;
    }
}
