package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.core.AppHelper;
import app.core.TextLayoutChangeListener;

/**
 * Text view using the preferred font size, resolving string resource links
 * and ellipsizing multi-line text in the middle
 */
public class lib3c_text_view extends AppCompatTextView {
	/**
	 * Assigned in a static block and fixed at 0; no code here reads it.
	 */
	public static final int mode;
	static {
		mode = 0;
	}

	public lib3c_text_view(Context context)
	{
		super(context);
		applyAttributes(null);
	}
	
	public lib3c_text_view(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}
	
	public lib3c_text_view(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyAttributes(attrs);
	}
	
	public final void applyAttributes(AttributeSet attrs) {
		// Applied before the size check, so a typeface set in the layout is overwritten.
		setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		// set the default font size from preference if not overriden in layout
		if (!isInEditMode() && (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize") == null)) {
			super.setTextSize(AppHelper.getFontSize());
		}
	}

	/**
	 * Ellipsize the text to fit the given number of lines of the given width.
	 * With exactly 2 lines, the end-ellipsized and start-ellipsized forms are
	 * joined; otherwise the text is ellipsized in the middle. The original text
	 * is used when nothing useful was trimmed.
	 * 
	 * @param text the text to display
	 * @param maxLines the maximum number of lines
	 * @param width the view width
	 * @param bufferType the text buffer type
	 */
	public final void setEllipsizedText(CharSequence text, int maxLines, int width, BufferType bufferType)
	{
		// Cancel if we don't have the size, or there is no text.
		if (width == 0 || text == null) {
			// With width 0 there is nothing to measure against, so the text is shown as given.
			super.setText(text, bufferType);
			return;
		}

		CharSequence modded = null;

		// With exactly 2 lines, keep the start of the text on the first line
		// and the end of the text on the second line.
		if (maxLines == 2) {
			CharSequence end = TextUtils.ellipsize(text, getPaint(), width,
					TextUtils.TruncateAt.END);
			CharSequence start = TextUtils.ellipsize(text, getPaint(), width,
					TextUtils.TruncateAt.START);
			// Keeps the split form only when both halves are non-empty and shorter together than
			// the original text.
			if (end.length() > 0 && start.length() > 0
					&& start.length() + end.length() < text.length()) {
				// The final character of the end-ellipsized half, normally the ellipsis, is
				// dropped before the start half is joined on.
				modded = TextUtils.concat(
						end.subSequence(0, end.length() - 1), start);
			}
		}
		// Otherwise use the standard middle ellipsize.
		if (modded == null) {
            // The middle form treats all lines as one run of width times maxLines, e.g. 3 lines of
            // 200 px give 600 px.
            modded = TextUtils.ellipsize(text, getPaint(), width * maxLines,
                    TextUtils.TruncateAt.MIDDLE);
        }
        // if solution didn't yield any text or actually was no trimming
        if (modded == null || modded.length() == 0 || modded.length() >= text.length() - 3) {
			super.setText(text, bufferType);
		} else {
			super.setText(modded, bufferType);
		}
	}

    /**
     * overide set text to handle links to strings.xml resources
     *
     * @param text the text to set to the text view
     * @param bufferType how to store the text in the text view
     */
	@Override
	public void setText(CharSequence text, BufferType bufferType) {
		// Null becomes empty so StringBuilder and the length checks below never get null.
		if (text == null) {
            text = "";
        }
		int maxLines = getMaxLines();
		// multi-line text ellipsized in the middle is handled separately
		if (maxLines > 1 
				&& maxLines != Integer.MAX_VALUE
				&& getEllipsize() != null
				&& getEllipsize() == TextUtils.TruncateAt.MIDDLE) {
			// Text on this path is not scanned for resource links.
			setTextInternal(text, maxLines, bufferType);
			return;
		}

		// check if text has some link to resources to fix them all
		// syntax is [@string/stringid]
		StringBuilder builder = new StringBuilder(text);
		String packageName = getContext().getApplicationContext().getPackageName();
		int start;
		// Each pass replaces the first remaining link, so the loop ends once none are left.
		while ((start = builder.indexOf("[@string/")) != -1) {
			int end = builder.indexOf("]", start);
			if (end == -1) {
				break;
			}
			// Skips "[@", leaving "string/name" for getIdentifier with no default type.
			String id = builder.substring(start+2, end);
			int str = getResources().getIdentifier(id, null, packageName);
			if (str == 0) {
                Log.e("3c.ui", "Failed to resolve link to @"+id);
                break;
            }
			// An unresolved id (0) is logged and ends the scan, so getString only receives a
			// resolved id here.
			builder.replace(start, end+1, getContext().getString(str));
		}
		super.setText(builder, bufferType);
	}

	/**
	 * Set the text ellipsized to the given number of lines, waiting for the
	 * layout when the width is not known yet
	 * 
	 * @param text the text to display
	 * @param maxLines the maximum number of lines
	 * @param bufferType the text buffer type
	 */
	public void setTextInternal(CharSequence text, final int maxLines, BufferType bufferType)
	{
		// get the text view width
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// if we don't know the width yet but have been given some text to process
		if (width == 0 && text != null && text.length() != 0) {
            // re-apply the text once the layout gives the view its size
            OnLayoutChangeListener listener = new TextLayoutChangeListener(this, text, maxLines, bufferType);
            // The listener is added on every call while the width is 0.
            addOnLayoutChangeListener(listener);
		}
		// assume size unknown and still set text
		setEllipsizedText(text, maxLines, width, bufferType);
	}

    /**
     * set the internal text size independently of custom text size setting
     * @param size the new size in SP units
     */
    public void setTextSizeInternal(float size){
        // Calls the superclass directly and skips any override of setTextSize.
        super.setTextSize(size);
    }
}
