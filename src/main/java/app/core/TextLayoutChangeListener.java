/*
 * Sets the view's ellipsized text once its real width is known. It computes the space inside the
 * padding on the first layout, then unregisters itself.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import lib3c.ui.widgets.lib3c_text_view;

public final class TextLayoutChangeListener implements View.OnLayoutChangeListener {
    public final lib3c_text_view textView;
    public final CharSequence text;
    public final int lineCount;
    public final TextView.BufferType bufferType;

    public TextLayoutChangeListener(lib3c_text_view textView, CharSequence text, int lineCount, TextView.BufferType bufferType) {
        this.textView = textView;
        this.text = text;
        this.lineCount = lineCount;
        this.bufferType = bufferType;
    }
    @Override
    public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        // For example, a layout from 0 to 300 with 16 padding on each side leaves 268 for the
        // text.
        final int availableWidth = right - left - textView.getPaddingLeft() - textView.getPaddingRight();
        textView.setEllipsizedText(text, lineCount, availableWidth, bufferType);

        // Removing the listener makes the ellipsizing run only for the first layout change.
        textView.removeOnLayoutChangeListener(this);
    }
}
