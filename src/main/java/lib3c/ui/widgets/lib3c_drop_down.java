/*
 * A button that works as a single-choice drop-down list. Display strings are in entries; values,
 * icons and colors are optional arrays matched to entries by index, and selected holds the chosen
 * index or -1. A tap builds a popup ListView over an EntryAdapter; picking a row updates the
 * selection and text, calls the registered DropDownListener and closes the popup. setText and
 * setEntries also set selected by matching the text against entries, so a selection can come from
 * an index, a value or the shown text.
 */
package lib3c.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.core.AppHelper;
import app.core.BackupListener;
import app.core.CommonUtils;
import app.core.DrawableUtils;
import app.core.DropDownListener;
import app.core.EntryAdapter;
import app.core.OnDismissHandler;
import app.core.OnItemDeletedListener;
import app.core.PopupTouchListener;
import app.core.UiHelper;

import ccc71.nm.R;

import java.lang.ref.WeakReference;

public class lib3c_drop_down extends AppCompatButton implements View.OnClickListener, AdapterView.OnItemClickListener 
{
    public String[] entries;
    public String[] values;
    public int[] icons;
    public int[] colors;
    /**
     * -1 means nothing is selected; any other value indexes entries and values alike.
     */
    public int selected = -1;
    public PopupWindow popupWindow;
    /**
     * Refers to the activity without keeping it alive; getActivity returns null once it has been
     * collected.
     */
    public WeakReference activityRef;
    public DropDownListener selectedListener;
	
	public static final int DEFAULT_FLAGS = 0;

	// Layout constructor
	public lib3c_drop_down(Context context) {
		super(context);
		init(context, null);
	}

	// XML constructor
	public lib3c_drop_down(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public final void init(Context context, AttributeSet attrs) {
		// A minimum height of 48 dp, 96 pixels at density 2.
		int dp = (int) (48 * context.getResources().getDisplayMetrics().density);
		setMinHeight(dp);

		if (isInEditMode()) {
			// In the editor preview AppHelper is not called, so a fixed text size and the light
			// icon are used.
			setTextSize(11.2f);
	        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.expander_ic_maximized_light, 0);
		}
		else {
			setTextSize(0.7f * AppHelper.getFontSize());
			if (AppHelper.isLightTheme()) 
				setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.expander_ic_maximized_dark, 0);
			else 
				setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.expander_ic_maximized_light, 0);
		}
		setMaxLines(1);
		
		setOnClickListener(this);

		if (attrs != null) {
			String source = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "src");
			if (source != null) {
				if (source.startsWith("@")) {
					try {
						int icon_resource = Integer.parseInt(source.substring(1));
						setCompoundDrawablesWithIntrinsicBounds(0, 0, icon_resource, 0);
					}
					catch (Exception e) {
					}
				}
			}
			
			// An android:entries resource reference loads the list during inflation through
			// setEntries(int).
			int entries_res = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entries", 0);
			if (entries_res != 0)
				setEntries(entries_res);
		}
		setTypeface(Typeface.DEFAULT, 0);

		if (! isInEditMode()) {
			UiHelper.styleButton(this, context);
		}
	}

	public Activity getActivity()
	{
		if (activityRef != null)
			return (Activity) activityRef.get();
		else
			return null;
	}

	public String[] getEntries()
	{
		return entries;
	}

	public int getSelected()
	{
		return selected;
	}

	public String getSelectedEntry()
	{
		// Returns null when no entries are set, nothing is selected or the index is out of range.
		if (entries != null && selected >= 0 && selected < entries.length)
			return entries[selected];
		return null;
	}

	public String getSelectedValue()
	{
		if (values != null && selected >= 0 && selected < values.length)
			return values[selected];
		return null;
	}

	public String[] getValues()
	{
		return values;
	}

	
	// OnClickListener
	@Override
	public final void onClick(View view)
	{
		// Setup the drop down
		Context context = getContext();
		LinearLayout ll_main = new LinearLayout(context);
		ll_main.setPadding(1, 1, 1, 1);
		
		// Setup the dropdown of items
		ListView dropdown = new ListView(context);
		EntryAdapter adapter = new EntryAdapter(this, entries, colors, icons);
		// The adapter gets the current index so it can mark that row.
		adapter.selected = selected;
		adapter.itemListener = new BackupListener(this, 19);
		dropdown.setAdapter(adapter);
		ll_main.addView(dropdown, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dropdown.setOnItemClickListener(this);
		
		// Setup the popup window
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		Paint p = new Paint();
		p.setTextSize(AppHelper.getFontSize());
		Rect bounds = new Rect();
		if (entries != null) {
			for (String entry : entries) {
				p.getTextBounds(entry, 0, entry.length(), bounds);
				bounds.height();
			}
		}
		// With no entries, one row is still reserved.
		int rows = entries != null ? entries.length : 1;
		int dividers = (rows - 1) * dropdown.getDividerHeight();
		// Example: 5 entries, font size 16 and 1-pixel dividers give (28 + 16) * 5 + 4 = 224 dp.
		float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				(28.0f + AppHelper.getFontSize()) * rows + dividers, dm);
		popupWindow = new PopupWindow(ll_main, this.getWidth(), (int) height, true);
		
		int maxHeight = popupWindow.getMaxAvailableHeight(this);
		// Capped to the room available at the anchor, so a long list scrolls instead of running
		// off screen.
		if (maxHeight < height) {
			popupWindow.setHeight(maxHeight);
		}
		popupWindow.setTouchInterceptor(new PopupTouchListener(this, 2));
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		
		if (AppHelper.isLightTheme()) {
			popupWindow.setBackgroundDrawable(DrawableUtils.getDrawableSafe(context, R.drawable.context_menu_light));
		}
		else {
			popupWindow.setBackgroundDrawable(DrawableUtils.getDrawableSafe(context, R.drawable.context_menu_dark));
		}

		popupWindow.setClippingEnabled(false);
		popupWindow.setOutsideTouchable(false);
		popupWindow.showAsDropDown(this);
		popupWindow.setOnDismissListener(new OnDismissHandler(this, 1));
		// Scrolls only when the selected row lies outside the visible range; the last visible row
		// counts as outside, since it may be cut off.
		if (selected != -1) {
			if (selected >= 0 && selected < dropdown.getCount()) {
				int top = dropdown.getFirstVisiblePosition();
				int bot = dropdown.getLastVisiblePosition();
				if (selected < top || selected >= bot) {
					dropdown.setSelection(selected);
				}
			}
		}
	}

	// OnItemClickListener
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// Selection and text change before the listener runs, so getSelected already returns the
		// new index there.
		setSelected(position);

		if (selectedListener != null)
			selectedListener.onSelected(this, position);
		
		// Dismiss popup
		if (popupWindow != null) {
			// An exception from dismiss is swallowed, so the selection made above still stands.
			try {
				popupWindow.dismiss();
			}
			catch (Exception e) {
				// Ignored
			}
		}
	}

	public void setActivity(Activity activity)
	{
		activityRef = new WeakReference(activity);
	}

	public void setColors(int[] colors)
	{
		this.colors = colors;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if (enabled) {
			// Enabled text uses the theme's primary text color; disabled text is half-transparent
			// gray.
			setTextColor(CommonUtils.getColorCompat(getContext(), AppHelper.isLightTheme() ? android.R.color.primary_text_light : android.R.color.primary_text_dark));
		}
		else
			setTextColor(0x80808080);
	}

	public void setEntries(int arrayId)
	{
		// Only array resources are accepted; any other resource type is ignored.
		if (getContext().getResources().getResourceTypeName(arrayId).equals("array"))
			setEntries(getContext().getResources().getStringArray(arrayId));
	}

	public void setEntryIcons(int arrayId)
	{
		TypedArray ta = getResources().obtainTypedArray(arrayId);
		// An item that is not a resource reference gives 0.
		int[] icons = new int[ta.length()];
		for (int i = 0; i < icons.length; i++)
			icons[i] = ta.getResourceId(i, 0);
		// The TypedArray is recycled once the ids have been copied out.
		ta.recycle();
		setEntryIcons(icons);
	}

	public void setEntryValues(int arrayId)
	{
		setEntryValues(getContext().getResources().getStringArray(arrayId));
	}

	public void setOnItemDeletedListener(final OnItemDeletedListener l)
	{
		// Listener is not used
	}

	public void setOnItemSelectedListener(DropDownListener l)
	{
		selectedListener = l;
	}

	public void setSelected(int position)
	{
		if (entries != null) {
			// An out-of-range position clears the selection and the text; with entries null
			// nothing changes.
			if (position >= 0 && position < entries.length) {
				selected = position;
				setText(entries[position]);
				requestLayout();
			}
			else {
				selected = -1;
				setText("");
				requestLayout();
			}
		}
	}

	public void setSelectedValue(String value)
	{
		if (values == null || value == null)
			return;
		// values is matched to entries by index; the first equal value wins, and no match leaves
		// the selection as it was.
		int count = values.length;
		for (int i = 0; i < count; i++)
			if (values[i].equals(value)) {
				setSelected(i);
				return;
			}
	}

	@Override
	public void setText(CharSequence text, BufferType type)
	{
		super.setText(text, type);
		String str = text != null ? text.toString() : null;
		// Keeps selected in step with the text: with duplicate entries the last match wins, and
		// text that matches nothing leaves selected unchanged.
		if (str != null && entries != null) {
			int count = entries.length;
			for (int i = 0; i < count; i++) {
				if (entries[i].equals(str)) {
					selected = i;
				}
			}
		}
	}

	public void setEntries(String[] entries_)
	{
		entries = entries_;
		String str = getText().toString();
		// The current text picks the selection from the new list.
		if (str != null && entries != null) {
			int count = entries.length;
			for (int i = 0; i < count; i++) {
				if (entries[i].equals(str)) {
					selected = i;
				}
			}
		}
		Paint p = new Paint();
		if (! isInEditMode()) {
			p.setTextSize(AppHelper.getFontSize());
		}
		float max_size = 0;
		// A null entries array measures nothing here, as the earlier loop allows for null.
		for (String entry : entries != null ? entries : new String[0]) {
			float len = p.measureText(entry);
			if (len > max_size) max_size = len;
		}
		// The minimum width is the widest entry plus 15, converted as dp: a widest entry of 120 at
		// density 2 gives 270 pixels.
		if (max_size != 0) {
			setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
                    max_size + 15, getContext().getResources().getDisplayMetrics()));
		}
		// An open popup is closed and rebuilt so it lists the new entries.
		if (popupWindow != null) {
			popupWindow.dismiss();
			onClick(this);
		}
		// Applies the index again to refresh the text; an index past the end of the new list
		// clears the selection.
		setSelected(getSelected());
	}
	
	public void setEntryIcons(int[] icons_)
	{
		icons = icons_;
	}
	
	public void setEntryValues(String[] values_)
	{
		values = values_;
	}

	public void setSelected(String selected_)
	{
		// null clears the selection; a string not among entries leaves it as it was.
		if (selected_ == null) {
			setSelected(-1);
		}
		else if (entries != null) {
			int count = entries.length;
			for (int i = 0; i < count; i++) {
				if (entries[i].equals(selected_)) {
					setSelected(i);
					return;
				}
			}
		}
	}
}
