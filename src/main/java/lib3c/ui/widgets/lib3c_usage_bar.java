/*
 * Builds a horizontal strip: an optional title, then a FrameLayout that stacks a two-segment
 * coloured bar, a row with used and free amounts, and a single-line percentage text on top.
 * Colours and text size come from AppHelper theme and font settings, or from fixed preview values
 * in the layout editor, and the android:title and android:color attributes can override them.
 * Callers feed data through setUsedFree or one of the setPercent overloads, and each of these
 * rewrites the segment weights and the overlay texts. setBusy inserts or removes a spinner at
 * child index 0, before the title.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import app.core.AppHelper;
import app.core.DateFormats;
import app.core.DrawableUtils;

/**
 * A bar showing used and free amounts or a percentage, with an optional title
 *
 */
@SuppressWarnings("WeakerAccess")
public class lib3c_usage_bar extends LinearLayoutCompat {
	
	public FrameLayout frame;
	public final LinearLayoutCompat barContainer;
	public final lib3c_text_view titleView;
	public final lib3c_text_view percentText;
	public final lib3c_text_view freeBar;
	public final lib3c_text_view usedBar;
	public final lib3c_text_view freeText;
	public final lib3c_text_view usedText;

	public String title;
	public int color;
	public float textSize;
	/**
	 * Final, so each constructor branch assigns it once; it is the contrasting theme colour, used
	 * for usedText and for percentText at 50 percent or more.
	 */
	public final int highlightColor;
	public int textColor;

	public lib3c_usage_bar(Context context) {
		this(context, null);
	}
	
	@SuppressLint("RtlHardcoded")
    public lib3c_usage_bar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (!isInEditMode()) {
			boolean light = AppHelper.isLightTheme();
			if (light) {
				textColor = 0xff000000;
				highlightColor = 0xffffffff;
			} else {
				textColor = 0xffffffff;
				highlightColor = 0xff000000;
			}

			// Preferred font size less 6, clamped to 8..14; for example 16 gives 10, 24 gives 14
			// and 12 gives 8.
			float fs = AppHelper.getFontSize()-6;
			if (fs > 14.0f) {
                fs = 14.0f;
            } else if (fs < 8.0f) {
                fs = 8.0f;
            }
			textSize = fs;
			
			color = AppHelper.getUsageColor();
			// On a light theme a dark usage colour switches the text to white: the sum of the red,
			// green and blue channels is compared with 384, so 0xff33b5e5 gives 51+181+229 = 461
			// and keeps black text.
			if (light) {
				int c = color;
				int v = Color.red(c) + Color.green(c) + Color.blue(c);
				if (v < 128*3) {
                    textColor = 0xffffffff;
                }
			}
		} else {
			textSize = 10;
			color = 0xff33b5e5;
			textColor = Color.WHITE;
			highlightColor = Color.BLACK;
		}

		if (attrs != null) {
			title = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
			// A title of the form @ followed by a decimal resource id is looked up as a string; a
			// non-numeric id or a failed lookup leaves an empty title, which hides titleView
			// below.
			if (title != null && title.startsWith("@")) {
				try {
					int res = Integer.parseInt(title.substring(1));
					title = context.getResources().getString(res);
				} catch (Exception e) {
					title = "";
				}
			}
			// A colour attribute that cannot be parsed is ignored, so the theme colour stays.
			String text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "color");
			if (text != null) {
				try {
					color = Color.parseColor(text);
				}
				catch (Exception ignored) {
				}
			}
		}
		
		// Create elements
		titleView = new lib3c_text_view(context);
		titleView.setTextSizeInternal(textSize);
		titleView.setTextColor(color);
		titleView.setGravity(Gravity.CENTER);
		if (title == null || title.length() == 0) {
			titleView.setVisibility(View.GONE);
		}
		else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		((LayoutParams) titleView.getLayoutParams()).setMargins(5, 0, 5, 0);
		((LayoutParams) titleView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;

		// The FrameLayout stacks its children in the order they are added: barContainer, then the
		// used/free text row, then percentText, so the texts draw over the bar.
		frame = new FrameLayout(context);
		frame.setLayoutParams(new LayoutParams(-1, -2));
		frame.setPadding(2, 2, 2, 2);
		addView(frame);
		((LayoutParams) frame.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		
		barContainer = new LinearLayoutCompat(context);
		barContainer.setLayoutParams(new LayoutParams(-1, -2, 1.0f));
		barContainer.setPadding(2, 2, 2, 2);

		freeBar = new lib3c_text_view(context);
		freeBar.setGravity(Gravity.CENTER);
		freeBar.setTextSizeInternal(textSize);
		if (!isInEditMode()) {
			// In the layout editor a plain colour replaces the DrawableUtils drawables.
			freeBar.setBackgroundDrawable(DrawableUtils.getBarDrawable(color));
		} else {
			freeBar.setBackgroundColor(color);
		}
		barContainer.addView(freeBar, new LayoutParams(-1, -2, 1.0f));

		usedBar = new lib3c_text_view(context);
		usedBar.setGravity(Gravity.CENTER);
		usedBar.setTextSizeInternal(textSize);
		if (!isInEditMode()) {
			barContainer.setBackground(DrawableUtils.getBarBackground(color));
		} else {
			// The preview background is the usage colour at half brightness in each channel.
			barContainer.setBackgroundColor(Color.argb(255, Color.red(color)/2, Color.green(color)/2, Color.blue(color)/2));
		}
		barContainer.addView(usedBar, new LayoutParams(-1, -2, 1.0f));

		frame.addView(barContainer);

		percentText = new lib3c_text_view(context);
		percentText.setTextSizeInternal(textSize);
		percentText.setGravity(Gravity.CENTER);
		percentText.setLines(1);
		percentText.setMaxLines(1);
		percentText.setEllipsize(TextUtils.TruncateAt.END);

		LinearLayoutCompat layout = new LinearLayoutCompat(context);
		layout.setLayoutParams(new LayoutParams(-1, -2, 1.0f));
		layout.setPadding(2, 2, 2, 2);

		usedText = new lib3c_text_view(context);
		usedText.setTextSizeInternal(textSize);
		usedText.setLines(1);
		usedText.setEllipsize(TextUtils.TruncateAt.END);
		usedText.setTextColor(highlightColor);
		usedText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		usedText.setPadding(5, 0, 0, 0);
		layout.addView(usedText, new LayoutParams(-1, -2, 1.0f));
		
		freeText = new lib3c_text_view(context);
		freeText.setEllipsize(TextUtils.TruncateAt.END);
		freeText.setLines(1);
		freeText.setTextSizeInternal(textSize);
		freeText.setTextColor(textColor);
		freeText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		freeText.setPadding(0, 0, 5, 0);
		layout.addView(freeText, new LayoutParams(-1, -2, 1.0f));

		frame.addView(layout);
		frame.addView(percentText, new LayoutParams(-1, -1));
		
		// Layout in preview mode for the layout editor
		if (isInEditMode()) {
			setUsedFree(28658, 65248);
		}
	}
	
	public void setBusy(boolean busy) {
		if (busy) {
			// add progress bar if not yet added
			if (getChildCount() != 0 && getChildAt(0).getId() == -1) {
				ProgressBar progress = new ProgressBar(getContext());
				progress.setIndeterminate(true);
				progress.setId(hashCode());

				float fs = AppHelper.getFontSize()-6;
				if (fs > 14.0f) {
                    fs = 14.0f;
                } else if (fs < 8.0f) {
                    fs = 8.0f;
                }
				
				// The size in pixels is the clamped font size times the display density, so 10 at
				// density 2 gives a 20 pixel square.
				int pix = (int) (fs*getContext().getResources().getDisplayMetrics().density);
				LayoutParams params = new LayoutParams(pix,pix);
                params.gravity = Gravity.CENTER;
				params.setMargins(2, 2, 2, 2);
				addView(progress, 0, params);
			}
		}
		else {
			// verify and remove progress bar
			if (getChildCount() != 0) {
				View progress = getChildAt(0); 
				// Only a first child carrying this view's hashCode id is taken as the spinner, so
				// any other child stays.
				if (progress.getId() == hashCode()) {
                    removeView(progress);
                }
			}
		}
	}

	/**
	 * Set the color of the whole element
	 * @param color the color to set to
	 */
	public void setColor(int color) {
		this.color = color;
		titleView.setTextColor(color);
		freeBar.setBackgroundDrawable(DrawableUtils.getBarDrawable(color));
		barContainer.setBackground(DrawableUtils.getBarBackground(color));
	}

	/**
	 * Show a new usage bar graph
	 * 
	 * @param used the amount of used space
	 * @param free the amount of free space
	 */
    public void setUsedFree(long used, long free) {
		// A zero total sets free to 1, so the division below never divides by zero; percent is
		// then 100 and freeText is blanked.
		long v = used+free;
		if (v == 0) {
            free = 1;
        }
		// percent is free's share of the total, truncated: used 28658 and free 65248 give 6524800
		// / 93906 = 69, so usedBar gets layout weight 69 and freeBar gets 31 inside barContainer.
		long percent = (free*100)/(used+free);
		percentText.setText("");
		if (free == 0 || v == 0) {
            freeText.setText("");
        } else {
            freeText.setText(DateFormats.formatSize(0, 2, free));
        }
		usedText.setText(DateFormats.formatSize(0, 2, used));
		usedBar.setLayoutParams(new LayoutParams(-2, -2, percent));
		freeBar.setLayoutParams(new LayoutParams(-2, -2, (100-percent)));
	}

	/**
	 * Show a new usage bar graph
	 * 
	 * @param percent the percentage of resource used, -1 to hide the bar
	 * @param rightText the text to display over the bar
	 */
	public void setPercent(int percent, String rightText) {
		// Text at 50 percent or more uses highlightColor; lower values use textColor.
		percentText.setText(rightText);
		if (percent >= 50) {
			percentText.setTextColor(highlightColor);
		}
		else {
			percentText.setTextColor(textColor);
		}

		lib3c_text_view usedText = this.usedText;
		lib3c_text_view freeText = this.freeText;
		View usedBar = this.usedBar;
		View freeBar = this.freeBar;

		if (percent == -1) {
			usedBar.setLayoutParams(new LayoutParams(-2, -2, (100-percent)));
			freeText.setText("");
			freeBar.setLayoutParams(new LayoutParams(-2, -2, percent));
			freeBar.setVisibility(View.GONE);
			usedText.setText("");
		}
		else {
			usedBar.setLayoutParams(new LayoutParams(-2, -2, (100-percent)));
			freeText.setText("");
			freeBar.setLayoutParams(new LayoutParams(-2, -2, percent));
			// Visibility is reset here because the -1 branch hides freeBar.
			freeBar.setVisibility(View.VISIBLE);
			usedText.setText("");
		}
	}

	/**
	 * Show a new usage bar graph
	 * 
	 * @param percent the percentage of resource used
	 */
	@SuppressLint("SetTextI18n")
	public void setPercent(int percent) {
		// Unlike the overload that takes text, this one leaves freeBar's visibility as it is.
		percentText.setText(percent+"%");
		if (percent >= 50) {
			percentText.setTextColor(highlightColor);
		}
		else {
			percentText.setTextColor(textColor);
		}

		lib3c_text_view usedText = this.usedText;
		lib3c_text_view freeText = this.freeText;
		View usedBar = this.usedBar;
		View freeBar = this.freeBar;

		// usedBar gets weight 100 - percent and freeBar gets percent, so 30 gives 70 and 30.
		usedBar.setLayoutParams(new LayoutParams(-2, -2, (100-percent)));
		freeText.setText("");
		freeBar.setLayoutParams(new LayoutParams(-2, -2, percent));
		usedText.setText("");
	}

	/**
	 * Change the text size of the child elements
	 * 
	 * @param size the size to change to
	 */
	public void setTextSize(float size) {
		// The field is written first because the calls below read it; each call goes through
		// setTextSizeInternal, which passes the size to the base TextView in SP units.
		this.textSize = size;
		freeBar.setTextSizeInternal(textSize);
		usedBar.setTextSizeInternal(textSize);
		titleView.setTextSizeInternal(textSize);
		percentText.setTextSizeInternal(textSize);
	}

	/**
	 * Set the title to display
	 * 
	 * @param new_title the title to set
	 */
	public void setTitle(String new_title) {
		this.title = new_title;
		TextView titleView = this.titleView;
		// A null or empty title hides the view and also clears its previous text.
		if (title == null || title.length() == 0) {
			titleView.setVisibility(View.GONE);
			titleView.setText("");
		}
		else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
	}
}
