/*
 * Implements a segmented switch: two or more labels sit in a row or column above a sliding track
 * button that marks the selected one. The constructor reads styled attributes, inflates the
 * layout, builds one text view per label and then places the track. updateTrack turns the
 * checkedIndex state into the track's position, size and tint and the label colors. A click moves
 * to the next label and wraps at the end; dragging the track selects the label under its center on
 * release. Geometry needs laid-out sizes, so updateTrack runs again after global layout and
 * through delayed retries.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.core.AppHelper;
import app.core.DelayedAction;
import app.core.FocusListener;
import app.core.StyleableAttrs;
import app.core.SwitchChangeListener;
import app.core.UiHelper;

import ccc71.nm.R;

import java.util.Arrays;

public class lib3c_switch_button extends LinearLayout implements Checkable, View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, View.OnTouchListener {

    /**
     * This index means off; any other index counts as checked for isChecked and for the listener.
     */
    public static final int DEFAULT_CHECKED = 0;

    public LinearLayout trackContainer;
    public AppCompatButton trackButton;
    /**
     * Holds one text view per label and is rebuilt by updateLabels; labelColors must be at least
     * as long as labels.
     */
    public TextView[] labelViews;

    public int checkedIndex = DEFAULT_CHECKED;
    public String[] labels;
    public String headerText;
    /**
     * These colors run parallel to labels; updateLabels fills any 0 entry with the accent color.
     */
    public int[] labelColors;
    /**
     * 0 selects the horizontal layout and tracks X; 1 selects the vertical layout and tracks Y.
     */
    public int orientation = 0;

    public SwitchChangeListener checkedListener;
    /**
     * This is -1 in the layout editor and 0 for a transparent button; otherwise it selects
     * styleIds[themeIndex - 1]. Values 13 and 14 also tint the track, and 15 and above widen the
     * padding.
     */
    public int themeIndex;

    /**
     * The touch coordinate along the switch axis, recorded at ACTION_DOWN.
     */
    public float touchDownPos;
    /**
     * Becomes true once a move passes 10 px; it decides whether ACTION_UP selects by position and
     * consumes the event.
     */
    public boolean dragged = false;

    public lib3c_switch_button(Context context) {
        this(context, null);
    }

    public lib3c_switch_button(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        try {
            if (attributeSet != null) {
                final TypedArray a = context.obtainStyledAttributes(attributeSet, StyleableAttrs.styleables, 0, 0);
                // The styled attribute indices used here are 0 for the color array, 1 for
                // orientation and 2 for the label array.
                orientation = a.getInt(1, 0);
                int labelRestId = a.getResourceId(2, 0);
                if (labelRestId != 0) {
                    labels = getResources().getStringArray(labelRestId);
                }
                int colorsResId = a.getResourceId(0, 0);
                if (colorsResId != 0) {
                    String[] colorValues = getResources().getStringArray(colorsResId);
                    labelColors = new int[colorValues.length];
                    for (int i = 0, colorValuesLength = colorValues.length; i < colorValuesLength; i++) {
                        String v = colorValues[i];
                        // Entries that don't start with "#" stay 0 and are later replaced by the
                        // accent color.
                        if (v.startsWith("#")) {
                            labelColors[i] = Color.parseColor(colorValues[i]);
                        }
                    }
                }
                a.recycle();

                headerText = attributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
                // A value starting with "@" is a resource reference. If the attribute set gives no
                // resource id, the digits after "@" are parsed as one, and any failure leaves no
                // header text.
                if (headerText != null && headerText.startsWith("@")) {
                    try {
                        int resId = attributeSet.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
                        if (resId == 0) {
                            resId = Integer.parseInt(headerText.substring(1));
                        }
                        headerText = context.getString(resId);
                    } catch (Exception e) {
                        headerText = null;
                    }
                }
            }


            // With no label array, the switch has two positions: off, then on.
            if (labels == null) {
                labels = new String[] {
                        context.getString(R.string.text_off),
                        context.getString(R.string.text_on),
                };
            }
            int size = labels.length;
            if (labelColors == null) {
                labelColors = new int[size];
            }

            setOnClickListener(this);

            // inflateLayout has to run first, because it assigns trackContainer and trackButton,
            // which setAttributes, updateLabels and updateTrack all use.
            inflateLayout(context);

            // Load XML attributes
            setAttributes(context, attributeSet);


            // Rebuilds the label views even if setAttributes already did, then places the track.
            // Before layout the sizes are zero, so updateTrack schedules a retry.
            updateLabels(context);
            updateTrack();
        } catch (Exception e) {
            // A failure is only logged, which can leave the view partly built.
            Log.e("3c.ui", "Failed to initialize ccc71_switch_button", e);
        }
    }

    /**
     * Replaces all label views with new bold text views at 0.7 of the app font size (10 in the
     * editor) with 10 dp side padding, then fills any unset colors.
     */
    public final void updateLabels(Context context) {
        float fontSize = isInEditMode() ? 10 : 0.7f * AppHelper.getFontSize();
        int leftPadding = (int) (10 * context.getResources().getDisplayMetrics().density);

        trackContainer.removeAllViews();
        labelViews = new lib3c_text_view[labels.length];
        for (int i = 0, labelsLength = labels.length; i < labelsLength; i++) {
            labelViews[i] = new lib3c_text_view(context);
            labelViews[i].setTextSize(fontSize);
            labelViews[i].setText(labels[i]);
            labelViews[i].setContentDescription(labels[i]);
            labelViews[i].setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            labelViews[i].setPadding(leftPadding, 0, leftPadding, 0);
            trackContainer.addView(labelViews[i]);
        }

        int accentColor = (isInEditMode() ? 0xFF33B5E5 : AppHelper.getUsageColor());
        for (int i = 0, labelsLength = labels.length; i < labelsLength; i++) {
            if (labelColors[i] == 0)
                labelColors[i] = accentColor;
        }
        requestLayout();
    }

    /**
     * Scans the labels in order and returns the first whose left-right (or top-bottom) span
     * contains x, with both edges inclusive, so a point on a shared edge picks the earlier label.
     * With no match it returns the current checkedIndex. For spans 0-100 and 100-200, x = 100
     * gives 0 and x = 150 gives 1.
     */
    public final int indexAt(int x) {
        int index = checkedIndex;
        int len = labelViews.length;
        for (int i = 0; i < len; i++) {
            TextView tv = labelViews[i];
            if ((orientation == 0) && ((tv.getLeft() <= x) && (tv.getRight() >= x))) {
                index = i;
                break;
            }
            else if ((orientation == 1) && ((tv.getTop() <= x) && (tv.getBottom() >= x))) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Rebuilds the children from the layout for the current orientation and styles the inner
     * button and track from the main button style; it runs again whenever the orientation changes.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void inflateLayout(Context context) {
        removeAllViews();

        LayoutInflater li = LayoutInflater.from(context);
        // Inflating with this as parent, without attaching, gives LayoutParams that suit this
        // view. The children are then moved across one at a time, always from index 0, because
        // each removal shifts the rest down.
        ViewGroup vg = (LinearLayout) li.inflate(orientation == 1 ? R.layout.at_switch_button_vertical : R.layout.at_switch_button_horizontal, this, false);
        int childrenCount = vg.getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View v = vg.getChildAt(0);
            vg.removeViewAt(0);
            addView(v);
        }

        // The inner button is neither focusable nor clickable, so taps fall through to this view's
        // own listeners.
        Button button = findViewById(R.id.button);
        button.setFocusable(false);
        button.setClickable(false);
        button.setElevation(0);

        if (isInEditMode()) {
            themeIndex = -1;
        }
        else {
            themeIndex = UiHelper.getMainButtonStyle(context);
        }

        int[] styleIds = UiHelper.buttonStyleIds;
        //noinspection ConstantConditions
        if (themeIndex >= 0) {
            // Style 0 clears the background; positive styles use the resource one position before
            // them in styleIds.
            if (themeIndex == 0) {
                button.setBackgroundColor(0);
            } else {
                button.setBackgroundResource(styleIds[themeIndex - 1]);
            }
            float scale = context.getResources().getDisplayMetrics().density;
            // Horizontal padding is 15 dp for styles 15 and above and 10 dp otherwise; vertical
            // padding is always 8 dp.
            int padding = (int) ((themeIndex >= 15 ? 15 : 10) * scale);
            int paddingV = (int) (8 * scale);
            button.setPadding(padding, paddingV, padding, paddingV);
            ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                if (themeIndex != 0) {
                    int margin = (int) (0 * scale);
                    ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(margin, margin, margin, margin);
                    button.setLayoutParams(layoutParams);
                }
            }
        }

        TextView header = findViewById(R.id.switch_header);
        header.setText(headerText);
        header.setOnClickListener(this);

        trackButton = findViewById(R.id.track);
        trackButton.setOnClickListener(this);
        trackButton.setOnTouchListener(this);
        trackButton.setOnFocusChangeListener(new FocusListener());
        // The track gets the same style background, and styles 13 and 14 multiply it by the usage
        // color.
        if (themeIndex > 0) {
            trackButton.setBackgroundResource(styleIds[themeIndex - 1]);
            if (themeIndex >= 13 && themeIndex <= 14) {
                trackButton.setSupportBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
                trackButton.setSupportBackgroundTintList(ColorStateList.valueOf(AppHelper.getUsageColor()));
            }
        }
        trackContainer = findViewById(R.id.ll);

        trackContainer.setBackgroundColor(0);
        // The labels sit above the track button, so the text stays visible while the track slides
        // underneath.
        trackContainer.setZ(10000);
        trackButton.setZ(9999);

        // Track geometry needs laid-out label sizes, so updateTrack waits for the next global
        // layout.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    //region Base layout overrides
    public void setOnCheckedChangeListener(SwitchChangeListener newCheckedListener) {
        // The listener receives whether the new index differs from DEFAULT_CHECKED.
        checkedListener = newCheckedListener;
    }

    /**
     * Does not call through to LinearLayout, so the container's own orientation is left unchanged.
     * While labels is still null the call is ignored entirely. Otherwise a real change rebuilds
     * the layout and the labels, and the newly registered global layout listener repositions the
     * track.
     */
    @Override
    public void setOrientation(int orientation) {
        if (this.orientation != orientation && labels != null) {
            this.orientation = orientation;
            inflateLayout(getContext());
            updateLabels(getContext());
        }
    }

    /**
     * Only a real change does any work. Disabling drops the track tint; enabling restores the tint
     * for styles 13 and 14 and reapplies the label tint and colors through updateTrack.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setEnabled(boolean enabled) {
        if (!(isEnabled() == enabled)) {
            super.setEnabled(enabled);
            ((Button) findViewById(R.id.button)).setEnabled(enabled);
            ((TextView) findViewById(R.id.switch_header)).setEnabled(enabled);
            if (!enabled) {
                trackButton.setSupportBackgroundTintList(null);
            }
            else {
                if (themeIndex >= 13 && themeIndex <= 14) {
                    trackButton.setSupportBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
                    trackButton.setSupportBackgroundTintList(ColorStateList.valueOf(AppHelper.getUsageColor()));
                }
                updateTrack();
            }
            trackButton.setEnabled(enabled);
        }
    }

    @Override
    public final boolean isChecked() {
        // With three labels, index 2 also counts as checked.
        return checkedIndex != DEFAULT_CHECKED;
    }

    @Override
    public final void toggle() {
        // Moves ahead one label, and setChecked(int) wraps past the last one, so with three labels
        // index 2 goes to 0.
        setChecked(checkedIndex + 1);
    }

    public int getChecked() {
        return checkedIndex;
    }

    /**
     * This view, the header and the track all share this handler. For the track, a drag consumes
     * ACTION_UP in onTouch, so no click toggles after it.
     */
    @Override
    public final void onClick(View v) {
        toggle();
    }

    @Override
    public final void onGlobalLayout() {
        // Runs only once, because the listener removes itself. It stretches the horizontal button
        // to its parent's width, then places the track from the sizes now known.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (orientation == 0) {
            Button button = findViewById(R.id.button);
            View parent = (View) button.getParent();
            button.getLayoutParams().width = parent.getWidth();
        }
        updateTrack();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                // The coordinates are relative to the track button, and only the axis chosen by
                // orientation is used.
                touchDownPos = (orientation == 0 ? event.getX() : event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                float movePos = (orientation == 0 ? event.getX() : event.getY());
                // The delta is measured from the touch-down point, and the track moves to its
                // current edge plus that delta.
                float delta = movePos - touchDownPos;
                int left = (orientation == 0 ? trackButton.getLeft() : trackButton.getTop());
                dragged |= Math.abs(delta) > 10;
                View parent = (View) trackButton.getParent();
                int pw = (orientation == 0 ? parent.getWidth() : parent.getHeight());
                int bw = (orientation == 0 ? trackButton.getWidth() : trackButton.getHeight());
                int maxWidth = pw - bw;
                // Clamps the new edge to the range from 0 to parent size minus track size. For
                // example, parent 300, track 100 and edge 180 with delta 50 gives 200, not 230.
                if (left + delta < 0) {
                    delta = -left;
                }
                else if (left + delta > maxWidth) {
                    delta = maxWidth - left;
                }
                // The track sits in a FrameLayout, so its position is set as a leading margin.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) trackButton.getLayoutParams();
                if (orientation == 1) {
                    layoutParams.setMargins(0, (int) (left + delta), 0, 0);
                }
                else {
                    layoutParams.setMargins((int) (left + delta), 0, 0, 0);
                }
                // Keep the parent from intercepting the drag
                requestDisallowInterceptTouchEvent(true);

                // Now calculate if we're over another switch and compute the bar length
                int index = indexAt(orientation == 0 ? trackButton.getLeft() : trackButton.getTop());
                // Interpolates the track length between the label under the track and the next
                // one, each length including twice the container offset, weighted by how far the
                // edge has moved toward the next label. Labels at 0 (width 80) and 100 (width 120)
                // with offset 5 give 90 and 130; an edge at 25 yields 90 × 0.75 + 130 × 0.25 =
                // 100.
                int len = 0;
                if (index < labelViews.length - 1) {
                    View indexView = labelViews[index];
                    View endView = labelViews[index + 1];
                    int indexLen = (orientation == 1 ? indexView.getHeight() : indexView.getWidth()) + (orientation == 1 ? trackContainer.getTop() : trackContainer.getLeft()) * 2;
                    int endLen = (orientation == 1 ? endView.getHeight() : endView.getWidth()) + (orientation == 1 ? trackContainer.getTop() : trackContainer.getLeft()) * 2;
                    int lbWidth = (orientation == 1 ? indexView.getTop() : indexView.getLeft());
                    int rbWidth = (orientation == 1 ? endView.getTop() : endView.getLeft());
                    float r2 = rbWidth - lbWidth;
                    float l2 = (rbWidth - (int) (left + delta));
                    float r1 = ((int) (left + delta) - lbWidth);
                    float lenF = indexLen * (l2 / r2) + endLen * (r1 / r2);
                    len = (int) lenF;
                }

                // On the last label there is no next one, so len stays 0 and the current size is
                // kept.
                if (len != 0) {
                    if (orientation == 0) {
                        layoutParams.width = len;
                    }
                    else {
                        layoutParams.height = len;
                    }
                }
                trackButton.requestLayout();
                // Consuming the moves keeps the track button from handling them itself.
                return true;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    // Selects the label under the track's center; for example, edge 120 and width
                    // 80 check the label that contains 160.
                    int pos = (orientation == 0 ? trackButton.getLeft() : trackButton.getTop()) + (orientation == 0 ? trackButton.getWidth() : trackButton.getHeight()) / 2;
                    setChecked(indexAt(pos));
                    updateTrack();
                }
                // A drag consumes the up event, so no click toggles afterwards; a tap returns
                // false, and the normal click path calls toggle.
                return dragged;
        }
        return false;
    }

    //endregion
    //region Custom methods
    public final void updateTrack() {
        // Does nothing until updateLabels has created the label views.
        if (labelViews == null) {
            return;
        }

        int len = labelViews.length;
        for (int i = 0; i < len; i++) {
            if (checkedIndex == i) {
                // Places the track at the checked label's leading edge and sizes it to the label
                // plus twice the container offset; for example, a 90 px label with offset 5 gives
                // 100 px.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) trackButton.getLayoutParams();
                if (orientation == 1) {
                    int size = labelViews[i].getHeight();
                    layoutParams.height = trackContainer.getTop() * 2 + size;
                    layoutParams.setMargins(0, labelViews[i].getTop(), 0, 0);
                }
                else {
                    int size = labelViews[i].getWidth();
                    layoutParams.width = (trackContainer.getLeft() * 2) + size;
                    layoutParams.setMargins(labelViews[i].getLeft(), 0, 0, 0);
                }
                // If size is zero, wait a bit and retry
                if (layoutParams.height == 0 || layoutParams.width == 0) {
                    // A zero size means layout has not happened yet, so a DelayedAction retries
                    // after 100 ms.
                    postDelayed(new DelayedAction(this, 18), 100);
                }

                int color = labelColors[i];
                // Styles up to 4, including the editor's -1 and the transparent 0, tint the track
                // with the label color while the switch is enabled.
                if (themeIndex <= 4) {
                    if (isEnabled()) {
                        trackButton.setSupportBackgroundTintList(ColorStateList.valueOf(color));
                    }
                    else {
                        trackButton.setSupportBackgroundTintList(null);
                    }
                }
                // Chooses contrasting text for the selected label. On dark themes or in the
                // editor, a color whose RGB sum exceeds 384 gets black text; for example,
                // 0xFFFFC000 sums to 447. On light themes a sum below 384 gets white. Button
                // styles 15 and above skip this test and use white on dark themes and black on
                // light ones.
                if (isInEditMode() || !AppHelper.isLightTheme()) {
                    if (Color.red(color) + Color.green(color) + Color.blue(color) > 3 * 128 && UiHelper.getMainButtonStyle(getContext()) < 15) {
                        labelViews[i].setTextColor(Color.BLACK);
                    }
                    else {
                        labelViews[i].setTextColor(Color.WHITE);
                    }
                }
                else {
                    if (Color.red(color) + Color.green(color) + Color.blue(color) < 3 * 128 && UiHelper.getMainButtonStyle(getContext()) < 15) {
                        labelViews[i].setTextColor(Color.WHITE);
                    }
                    else {
                        labelViews[i].setTextColor(Color.BLACK);
                    }
                }
                trackButton.requestLayout();
            }
            else {
                // Unselected labels are drawn in semi-transparent gray.
                labelViews[i].setTextColor(0x80808080);
            }
        }
    }

    public void setText(int resId) {
        TextView txt = findViewById(R.id.switch_header);
        txt.setText(resId);
        // An existing content description is kept; only a missing one is taken from the new text.
        if (txt.getContentDescription() == null) {
            txt.setContentDescription(getContext().getString(resId));
        }
    }

    public void setText(String text) {
        TextView txt = findViewById(R.id.switch_header);
        txt.setText(text);
        if (txt.getContentDescription() == null) {
            txt.setContentDescription(text);
        }
    }

    public String getText() {
        return ((TextView) findViewById(R.id.switch_header)).getText().toString();
    }

    /**
     * Applies the off, on and third-label texts from styled attributes 3, 4 and 5.
     */
    public void setAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray;

            typedArray = context.obtainStyledAttributes(attributeSet, StyleableAttrs.styleables, 0, 0);
            //set labels
            String textOn = (String) typedArray.getText(4);
            String textInit = (String) typedArray.getText(5);
            String textOff = (String) typedArray.getText(3);

            if (textOff != null) {
                setTextOff(textOff);
            }
            // When a third text is given, fewer than three labels grow to three, with a new color
            // of 0 and a placeholder third label. The views are rebuilt before setTextOn fills
            // positions 1 and 2.
            if (textInit != null) {
                // Make room for a third label before setting it
                if (labels.length != DEFAULT_CHECKED + 3) {
                    if (labels.length < DEFAULT_CHECKED + 3) {
                        labels = Arrays.copyOf(labels, 3);
                        labelColors = Arrays.copyOf(labelColors, 3);
                        labels[2] = getContext().getString(R.string.text_initd);
                    }
                    updateLabels(getContext());
                }
                setTextOn(textOn, textInit);
            }
            else if (textOn != null) {
                setTextOn(textOn);
            }
            typedArray.recycle();
        }
    }

    public void setTextOff(String textOff) {
        if (labels != null && labels.length > 0) {
            labels[0] = textOff;
            updateLabels(getContext());
        }
    }

    /**
     * Grows two-label arrays to three and leaves the new color at 0, so updateLabels uses the
     * accent; positions beyond 2 are kept.
     */
    public void setTextOn(String textOn, String textInit) {
        if (labels != null) {
            if (labels.length <= 2) {
                labels = Arrays.copyOf(labels, 3);
                labelColors = Arrays.copyOf(labelColors, 3);
            }
            labels[1] = textOn;
            labels[2] = textInit;
            updateLabels(getContext());
        }
    }

    /**
     * Ignored when there is no position 1.
     */
    public void setTextOn(String textOn) {
        if (labels != null && labels.length > 1) {
            labels[1] = textOn;
            updateLabels(getContext());
        }
    }

    public void setTextOnOff(String textOn, String textOff) {
        if (labels != null && labels.length > 1) {
            labels[0] = textOff;
            labels[1] = textOn;
            updateLabels(getContext());
        }
    }

    /**
     * Reduces an index past the end by whole label counts and clamps negatives to 0: with three
     * labels, 7 becomes 1 and -2 becomes 0. The listener and track update only on a real change,
     * but the Z order and pressed state are reset on every call.
     */
    public void setChecked(int index) {
        // Check index bounds
        while (index >= labels.length) {
            index -= labels.length;
        }
        // Guess what, index can be negative :)
        if (index < 0) {
            index = 0;
        }
        if (checkedIndex != index) {
            checkedIndex = index;
            if (checkedListener != null) {
                checkedListener.onSwitchChanged(this, index != 0);
            }

            updateTrack();
        }
        trackContainer.setZ(10000);
        trackButton.setZ(9999);
        trackButton.setPressed(false);
    }

    @Override
    public void setChecked(boolean checked) {
        // Acts only when the requested state differs from the current one. Checking sets index 1
        // and unchecking sets DEFAULT_CHECKED, so checking a switch already on index 2 leaves it
        // there.
        if ((checkedIndex == DEFAULT_CHECKED) == checked) {
            checkedIndex = (checked ? DEFAULT_CHECKED + 1 : DEFAULT_CHECKED);
            if (checkedListener != null) {
                checkedListener.onSwitchChanged(this, checked);
            }
            updateTrack();
        }
    }
    //endregion
}
