/*
 * LinearLayout subclass that adds no behavior of its own. It exists as a distinct type, with the
 * constructors for creating it in code, inflating it from XML and inflating it with a default
 * style.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * The type Lib 3 c search item.
 */
public class lib3c_search_item extends LinearLayout {
	// Constructors

	/**
	 * Instantiates a new Lib 3 c search item.
	 *
	 * @param context the context
	 */
	public lib3c_search_item(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new Lib 3 c search item.
	 *
	 * @param context the context
	 * @param attrs   the attrs
	 */
	public lib3c_search_item(Context context, @Nullable AttributeSet attrs) {
		// XML inflation calls this two-argument constructor.
		super(context, attrs);
	}

	/**
	 * Instantiates a new Lib 3 c search item.
	 *
	 * @param context  the context
	 * @param attrs    the attrs
	 * @param defStyle the def style
	 */
	public lib3c_search_item(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
