/*
 * Builds a large composite button inside a FrameLayout. A full-size inner button fills the frame,
 * and above it lies a row holding an icon, a bold title over a separator and a subtitle, and an
 * optional settings button. A translucent overlay covers everything while the widget is disabled.
 * The constructor reads android:text, title, src and action from the XML attributes, picks
 * background and text colors from the main button style and theme, and chooses how the icon is
 * drawn from the icon theme. Clicks on the inner button reach the widget's own listener with the
 * whole widget as source, and background changes are routed to the inner button.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import app.core.IconHelper;
import app.core.AppHelper;
import app.core.ActionClickListener;
import app.core.UiHelper;
import app.core.CommonUtils;

import ccc71.nm.R;

import lib3c.lib3c_root;

public class lib3c_easy_button extends LinearLayout implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;
    public final lib3c_button button;
    public final lib3c_text_view textView;
    public final lib3c_text_view titleView;
    public final AppCompatImageView iconView;
    public final AppCompatImageButton settingsButton;

    /**
     * Receives clicks as if they landed on the whole widget; it is set through setOnClickListener.
     */
    public OnClickListener clickListener;
    /**
     * Inner button's default text colors, used for title and subtitle when the style forces no
     * color.
     */
    public final ColorStateList textColors;

    public lib3c_easy_button(Context context) {
        this(context, null);
    }
    
    public lib3c_easy_button(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        boolean light = !isInEditMode() && AppHelper.isLightTheme();
        float padding_5dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        // 10 dp inner padding and 5 dp margins; the frame gets 15 dp of space above it.
        int padding = (int) (padding_5dp * 2);
        int margin = (int) padding_5dp;
        
        FrameLayout fl = new FrameLayout(context);
        addView(fl);
        //noinspection ConstantConditions
        ((LinearLayout.LayoutParams) fl.getLayoutParams()).setMargins(0, (int) (padding_5dp * 3), 0, 0);
        //noinspection ConstantConditions
        ((LinearLayout.LayoutParams) fl.getLayoutParams()).width = LayoutParams.MATCH_PARENT;
        ((LinearLayout.LayoutParams) fl.getLayoutParams()).height = LayoutParams.MATCH_PARENT;
        
        // set up the static button
        button = new lib3c_button(context);
        button.setId(R.id.button);
        fl.addView(button, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textColors = button.getTextColors();
        // A listener declared in XML was set by the base constructor, before the button existed.
        if (clickListener != null)
            button.setOnClickListener(this);
        
        // add the contents of the button
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        fl.addView(ll, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.setPadding(padding, padding, padding, padding);
        // A very high Z keeps the content row drawn above the full-size inner button that shares
        // the FrameLayout.
        ll.setZ(9999);
        
        iconView = new AppCompatImageView(context);
        iconView.setId(R.id.src);
        ll.addView(iconView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        //noinspection ConstantConditions
        ((LinearLayout.LayoutParams) iconView.getLayoutParams()).setMargins(0, 0, padding, 0);
        //noinspection ConstantConditions
        ((LinearLayout.LayoutParams) iconView.getLayoutParams()).gravity = Gravity.CENTER;
        
        LinearLayout ll2 = new LinearLayout(context);
        ll2.setOrientation(LinearLayout.VERTICAL);
        ll.addView(ll2, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        //noinspection ConstantConditions
        ((LinearLayout.LayoutParams) ll2.getLayoutParams()).setMargins(margin, 0, margin, 0);
        //noinspection ConstantConditions
        ((LinearLayout.LayoutParams) ll2.getLayoutParams()).weight = 1;
        
        titleView = new lib3c_text_view(context);
        titleView.setId(android.R.id.title);
        titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        titleView.setGravity(Gravity.CENTER);
        ll2.addView(titleView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        View separator = new lib3c_separator_view(context);
        ll2.addView(separator, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        ((LinearLayout.LayoutParams)separator.getLayoutParams()).setMargins(0, margin, 0, margin);
        
        textView = new lib3c_text_view(context);
        textView.setGravity(Gravity.CENTER);
        textView.setId(R.id.text);
        textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        ll2.addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
        
        settingsButton = new AppCompatImageButton(context);
        settingsButton.setId(R.id.settings);
        settingsButton.setContentDescription(context.getString(R.string.menu_settings));
        settingsButton.setBackgroundResource(0);
        // The categories icon is used in the layout editor. It is also used when icon set one is
        // off and either the style index is below 15 or a non-default icon theme is active.
        // Otherwise a light or dark settings icon follows the theme.
        if (isInEditMode() || !AppHelper.usesIconThemeSetOne()
                && (UiHelper.getMainButtonStyle(context) < 15 || !AppHelper.usesDefaultIconTheme(lib3c_root.getAppContext()))) {
            settingsButton.setImageResource(R.drawable.ic_ccc71_categories);
        }
        else if (light) {
            settingsButton.setImageResource(R.drawable.ic_action_settings_light);
        }
        else {
            settingsButton.setImageResource(R.drawable.ic_action_settings);
        }
        ll.addView(settingsButton, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        //noinspection ConstantConditions
        ((LinearLayout.LayoutParams)settingsButton.getLayoutParams()).gravity = Gravity.CENTER;
        // Stays hidden until an action attribute calls for it further down.
        settingsButton.setVisibility(View.GONE);

        View disabler = new View(context);
        disabler.setId(R.id.disabler);
        // Black at alpha 0x70 dims the whole widget while it is disabled; setEnabled toggles it.
        disabler.setBackgroundColor(0x70000000);
        disabler.setVisibility(View.GONE);
        fl.addView(disabler, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        requestLayout();

        int sid = isInEditMode() ? DEFAULT_VALUE : UiHelper.getMainButtonStyle(context);
        int textcolor = DEFAULT_VALUE;
        if (sid > 0) {
            // Style indexes count from 1 and alternate light and dark: odd indexes are light and
            // even ones dark. For example, 2 gives (2-1)%2 = 1, which is dark.
            boolean isDark = (sid - 1) % 2 != 0;
            // A primary text color is forced only when the button's darkness equals the theme's
            // lightness. Otherwise textcolor stays 0 and the inner button's own colors are used.
            if (isDark == light) {
                if (isDark) {
                    textcolor = CommonUtils.getColorCompat(context, android.R.color.primary_text_light);
                }
                else {
                    textcolor = CommonUtils.getColorCompat(context, android.R.color.primary_text_dark);
                }
            }
        }
        // Goes to the inner button through the overridden setBackgroundResource; a negative index
        // leaves the background unchanged.
        if (sid == 0) {
            setBackgroundResource(R.drawable.empty);
        }
        else if (sid > 0) {
            setBackgroundResource(UiHelper.buttonDrawables[sid - 1]);
        }

        int text = 0;
        String textString = null;
        int src = 0;
        String srcString = null;
        String action = null;
        if (attrs != null) {
            // Missing attributes fall back to the not-available text and the default icon.
            text = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", R.string.text_n_a);
            textString = context.getString(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "title", R.string.text_n_a));
            src = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", R.drawable.icon);
            // The default icon id doubles as a sign that src was not a plain resource reference.
            if (src == R.drawable.icon) {
                // Maybe it's an attribute from the same theme ?
                srcString = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "src");
                // A theme attribute reference written as "?" plus a numeric id is resolved against
                // the current theme. An unparsable id becomes -1 before the lookup, and
                // getResourceId falls back to 0 when no resource results.
                if (srcString != null && srcString.startsWith("?")) {
                    srcString = srcString.substring(1);
                    try {
                        src = Integer.parseInt(srcString);
                    } catch (NumberFormatException e) {
                        src = -1;
                    }
                    TypedArray tempTypeArray = context.getTheme().obtainStyledAttributes(new int[]{src});
                    src = tempTypeArray.getResourceId(0, 0);
                }
            }
            // Set up settings click
            action = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "action");
        }
        // textString is only set when attributes are present, so a widget built from code gets no
        // texts, icon or settings button.
        if (textString != null) {
            // With the default icon theme the icon is hidden, but INVISIBLE still keeps its space
            // in the row.
            boolean json = !isInEditMode() && AppHelper.usesDefaultIconTheme(context);
            // An action containing "$" or ending in "_prefs" shows a 32 dp settings button that
            // runs the action when clicked.
            if (action != null && (action.contains("$") || action.endsWith("_prefs"))) {
                settingsButton.setVisibility(View.VISIBLE);
                settingsButton.getLayoutParams().width = (int) (32 * getResources().getDisplayMetrics().density);
                settingsButton.getLayoutParams().height = (int) (32 * getResources().getDisplayMetrics().density);
                settingsButton.setOnClickListener(new ActionClickListener(3, this, action));
            }

            float fontSize = isInEditMode() ? 12 : AppHelper.getFontSize();

            // Set up text subtitle
            if (text > 0) {
                textView.setText(text);
            }
            else {
                textView.setText("");
            }
            // The subtitle is 70% and the title 80% of the app font size, which is taken as 12 in
            // the layout editor.
            textView.setTextSize(fontSize * 0.7f);
            if (textcolor != 0)
                textView.setTextColor(textcolor);
            else
                textView.setTextColor(textColors);

            this.setContentDescription(textString);
            button.setContentDescription(textString);

            titleView.setText(textString);
            titleView.setTextSize(fontSize * 0.8f);
            if (textcolor != 0)
                titleView.setTextColor(textcolor);
            else
                titleView.setTextColor(textColors);

            // Set up icon
            if (json) {
                // hide icon
                iconView.setVisibility(View.INVISIBLE);
            }
            else {
                // With icon sets two and one both on, the plain icon is tinted with the usage
                // color. With set two alone, drawing is handed to IconHelper. Otherwise the plain
                // icon is shown untinted.
                if (!isInEditMode() && AppHelper.usesIconThemeSetTwo()) {
                    if (AppHelper.usesIconThemeSetOne()) {
                        iconView.setImageResource(src);
                        iconView.setColorFilter(AppHelper.getUsageColor());
                    }
                    else {
                        IconHelper.applyIconDrawable(src, DEFAULT_VALUE, context, iconView);
                    }
                }
                else {
                    iconView.setImageResource(src);
                }
                iconView.getLayoutParams().width = (int) (32 * getResources().getDisplayMetrics().density);
                iconView.getLayoutParams().height = (int) (32 * getResources().getDisplayMetrics().density);
            }
        }
        // 5 dp of elevation for the whole widget, for example 15 px at density 3.
        setZ(5.0f * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        button.setEnabled(enabled);
        // Shows the dimming overlay while disabled and hides it when enabled.
        findViewById(R.id.disabler).setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // During the base constructor button is still null, so only the listener is stored; the
        // check right after the inner button is created wires it up then.
        clickListener = listener;
        if (button != null)
            button.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // Passes the whole widget, not the inner button, as the clicked view.
        if (clickListener != null)
            clickListener.onClick(this);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Backgrounds go to the inner button; calls made before it exists, such as from the base
        // constructor, are ignored.
        if (button != null)
            button.setBackgroundResource(resid);
    }
}
