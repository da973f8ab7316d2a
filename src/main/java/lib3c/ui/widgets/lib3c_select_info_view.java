/*
 * Shows a dismissible info panel whose shown state is stored in preferences under a key built from
 * the view's resource name. If the panel was dismissed earlier, construction collapses it to GONE
 * with zero height and builds no content. Otherwise it inflates a header above its XML children
 * and, when clicked, saves the dismissal and animates the collapse over 250 ms. The infoVisible
 * flag is fixed at construction and checked again on attach, layout and visibility changes, so a
 * hidden panel stays collapsed.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.core.AppHelper;
import app.core.CollapseAnimation;
import app.core.CollapseListener;
import app.core.DrawableUtils;
import app.core.PrefsStore;
import app.core.PreferenceEditor;
import app.core.StringUtils2;

import ccc71.nm.R;

public class lib3c_select_info_view extends LinearLayout implements View.OnClickListener {
    public boolean infoVisible = true;

    public lib3c_select_info_view(Context context) {
        super(context);
        initView(context);
    }

    public lib3c_select_info_view(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Hides the view and zeroes its layout height, then recurses through every descendant so
     * nothing inside a ViewGroup keeps space; a view without layout params is only set to GONE.
     */
    public static void collapseView(View view) {
        view.setVisibility(GONE);
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.height = 0;
        }

        if (view instanceof ViewGroup) {
            ViewGroup vg1 = (ViewGroup) view;
            int count = vg1.getChildCount();

            for (int i = 0; i < count; i++) {
                View vg = vg1.getChildAt(i);
                collapseView(vg);
            }
        }
    }

    /**
     * Called from the constructors, so getId() has to already hold the id from XML. A view with
     * no id has no saved state and is always shown.
     */
    public final void initView(Context context) {
        String selectorName = getId() == NO_ID ? null : context.getResources().getResourceName(getId());
        // The key is the resource name appended to a fixed prefix, and it defaults to shown; the
        // layout editor always shows the panel.
        infoVisible = isInEditMode() || selectorName == null || AppHelper.getPreferences().getBoolean(StringUtils2.concat("info_view_show_", selectorName), true);

        if (!infoVisible) {
            collapseView(this);
            return;
        }

        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater li = LayoutInflater.from(context);
        //noinspection ConstantConditions
        ViewGroup vg = (ViewGroup) li.inflate(R.layout.lib3c_select_info, null, false);

        // Clicking either the header image or the panel itself dismisses it.
        lib3c_image_view button = vg.findViewById(R.id.img);
        button.setOnClickListener(this);

        setOnClickListener(this);

        // ANDing with 0xa0FFFFFF keeps the RGB and caps the alpha, so an opaque usage color
        // becomes alpha 0xA0.
        setBackground(DrawableUtils.createBackground((AppHelper.getUsageColor() & 0xa0FFFFFF)));
        // Index 0 places the inflated header before any children declared in XML.
        addView(vg, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Repeats the collapse once attached, when the layout params set by the parent exist and the
     * height reset can act on them.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!infoVisible) {
            collapseView(this);
        }
    }

    @Override
    public final void onClick(View v) {
        // A view without an id still collapses but stores nothing, so it is shown again the next
        // time it is built.
        if (getId() != NO_ID) {
            String selectorName = getResources().getResourceName(getId());
            PrefsStore p = AppHelper.getPreferences();
            PreferenceEditor e = new PreferenceEditor(p);
            e.putBoolean(StringUtils2.concat("info_view_show_", selectorName), false);
            AppHelper.commitEditor(e);
        }

        // The collapse animation starts from the height currently measured.
        int initialHeight = getMeasuredHeight();

        Animation a = new CollapseAnimation(initialHeight, this);
        a.setAnimationListener(new CollapseListener(this));
        a.setDuration(250);
        startAnimation(a);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Catches layouts that still give a hidden panel height and zeroes its layout params.
        if (!infoVisible && getHeight() != 0) {
            final ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                lp.height = 0;
            }
        }
    }

    /**
     * Once hidden, visibility requests other than GONE are ignored, so callers cannot make the
     * panel show again.
     */
    @Override
    public void setVisibility(int visibility) {
        if (infoVisible || visibility == GONE) {
            super.setVisibility(visibility);
        }
    }
}
