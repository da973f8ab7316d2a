/*
 * A dismissible info panel: centered text with a hide icon in its top-end corner, which stays
 * hidden once dismissed. setup decides visibility from a preference keyed on the view's resource
 * name, and a hidden panel is collapsed without building its content. onClick stores false under
 * that key and plays a 250 ms collapse animation. onAttachedToWindow, onLayout and setVisibility
 * keep a hidden panel collapsed. setText and setTextColor pass through to the inner text view,
 * which exists only when the panel was built.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core.AppHelper;
import app.core.CollapseAnimation;
import app.core.CollapseListener;
import app.core.PreferenceEditor;
import app.core.PrefsStore;
import app.core.StringUtils2;
import app.core.StyleableAttrs;

import ccc71.nm.R;

public class lib3c_info_view extends LinearLayout implements View.OnClickListener {
	/**
	 * Stays null when setup hides the panel early, which is why setText and setTextColor check it.
	 */
	public lib3c_text_view textView;
	public lib3c_image_view hideButton;

	/**
	 * Whether this view is shown
	 */
	public boolean visible = true;
	
	/**
	 * Constructor
	 * @param context See {@link TextView}
	 */
	public lib3c_info_view(Context context) {
		super(context);
		
		setup(context, null);
	}
	
	/**
	 * Constructor
	 * @param context See {@link TextView}
	 * @param attrs See {@link TextView}
	 */
	public lib3c_info_view(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		setup(context, attrs);
	}
	
	public final void setup(Context context, AttributeSet attrs) {
		// A view without an id has no preference key, so it is always shown and built.
		if (this.getId() != View.NO_ID) {
			TypedArray a  = this.getContext().obtainStyledAttributes(attrs, StyleableAttrs.infoView);
			// Only the presence of this attribute matters. The preference key itself is built from
			// the resource name.
			String key = a.getString(2);
			a.recycle();
			
			// With a key, visibility is read from "info_view_show_" plus the resource name,
			// defaulting to true. In the layout editor the panel is always visible.
			if (key != null) {
				// Is this a visible view?
				visible = isInEditMode() || AppHelper.getPreferences().getBoolean(StringUtils2.concat("info_view_show_", getResources().getResourceName(this.getId())), true);
			} else {
				// No key, hide the view
				visible = false;
			}
			
			if (!visible) {
				// Collapses at once and returns before any children are created.
				hideView(this);
				return;
			}
		}
		
		this.setOrientation(LinearLayout.VERTICAL);
		
		// Create the layout
		RelativeLayout background = new RelativeLayout(context);
		
		// Create the text view 
		textView = new lib3c_text_view(context);
		textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		
		// Create the hide button on the side of the background
		hideButton = new lib3c_image_view(context);
		hideButton.setOnClickListener(this);
		hideButton.setContentDescription(context.getString(R.string.text_hide_item));
		
		if (attrs != null) {
			String text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
			// An "@" value is parsed as a numeric resource id, and a malformed one leaves the text
			// empty. Any other value, including null when the attribute is absent, is set as plain
			// text.
			if (text != null && text.startsWith("@")) {
				try {
					int resid = Integer.parseInt(text.substring(1)); // remove @
					textView.setText(resid);
				} catch (Exception ex) {
					// ignore invalid resource reference
				}
			} else {
				textView.setText(text);
			}
		}
		
		if (isInEditMode() == false) {
			// The text size is 0.7 times the app font size. onLayout applies it again, so
			// font-size changes are picked up.
			textView.setTextSizeInternal(.7f*AppHelper.getFontSize());
			int resid = AppHelper.isLightTheme() ? R.drawable.navigation_cancel_light : R.drawable.navigation_cancel;
			hideButton.setImageResource(resid);
		} else {
			hideButton.setImageResource(R.drawable.navigation_cancel);
		}
		Linkify.addLinks(textView, Linkify.WEB_URLS);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// 15 dp margins on all sides, converted to pixels by the display density.
		int margin = (int) (15 * context.getResources().getDisplayMetrics().density);
		params.setMargins(margin, margin, margin, margin);
		background.addView(textView, params);
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
		background.addView(hideButton, params);
		
		// Inserted at index 0, so the panel sits above any children declared in XML.
		this.addView(background, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	public void setText(String text) {
		if (textView != null) 
			textView.setText(text);
	}
	
	@Override
	public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Set text size here as well in case it changed
		if (!isInEditMode() && textView != null) textView.setTextSizeInternal(.7f*AppHelper.getFontSize());
		// After layout, a hidden panel that still has a height gets its layout height set to zero.
		super.onLayout(changed, left, top, right, bottom);
		
		// If hidden and height is set, clear it
		if (!visible && this.getHeight() != 0) {
			ViewGroup.LayoutParams params = this.getLayoutParams();
			if (params != null) params.height = 0;
		}
	}
	
	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Hide as soon as possible
		if (!visible) hideView(this);
	}
	
	@Override
	public void setVisibility(int visibility) {
		// While hidden, only GONE is accepted, so a dismissed panel cannot be shown again through
		// setVisibility.
		if (visible || visibility == View.GONE) super.setVisibility(visibility);
	}
	
	/**
	 * Click listener to hide view
	 */
	@Override
	public final void onClick(View v) {
		// The dismissal is saved only for views with an id. Without one, the panel collapses for
		// this instance alone.
		if (this.getId() != View.NO_ID) {
        	String key = StringUtils2.concat("info_view_show_", getResources().getResourceName(this.getId()));
        	PrefsStore prefs = AppHelper.getPreferences();
    		PreferenceEditor editor = new PreferenceEditor(prefs);
    		editor.putBoolean(key, false);
    		AppHelper.commitEditor(editor);
		}
        
		// The collapse animation starts from the current measured height.
		final int initialHeight = this.getMeasuredHeight();
		  
		Animation anim = new CollapseAnimation(initialHeight, this);
		anim.setAnimationListener(new CollapseListener(this));
		anim.setDuration(250);
		this.startAnimation(anim);
	}
	
	/**
	 * Hide a view at once
	 * @param view the view to hide
	 */
	public static void hideView(View view) {
		// Sets GONE and zero height on the view and then recursively on every descendant.
		view.setVisibility(View.GONE);
		
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			params.height = 0;
		}
		
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			final int childCount = viewGroup.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				hideView(viewGroup.getChildAt(i));
			}
		}
	}

	public void setTextColor(int color) {
		if (textView != null) {
			textView.setTextColor(color);
		}
	}
}
