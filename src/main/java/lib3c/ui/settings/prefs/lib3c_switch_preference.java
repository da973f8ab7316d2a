/*
 * A checkbox preference shown as a custom switch widget, storing its value in AppHelper's
 * preference store when one exists. Binding a row caches its item view and switch, applies the
 * stored value, and routes row clicks to the preference. Switch toggles come back through
 * onCheckedChanged, which updates the preference and lets the registered change listener veto the
 * change. setChecked and setEnabled update the preference and any cached views, so before the
 * first bind only the preference itself changes.
 */
package lib3c.ui.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.core.AppHelper;
import app.core.DelayedAction;
import app.core.PreferenceEditor;

import ccc71.nm.R;

import lib3c.ui.widgets.lib3c_switch;
import lib3c.ui.widgets.lib3c_switch_button;

public class lib3c_switch_preference extends CheckBoxPreference implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

  /**
   * Kept alongside the superclass copy so onCheckedChanged can call it directly and revert when it
   * returns false.
   */
  public Preference.OnPreferenceChangeListener changeListener;
  /**
   * Read from android:defaultValue in the constructor; stays false when attrs or the attribute is
   * absent, and is passed to onSetInitialValue on every bind.
   */
  public boolean defaultValue;
  /**
   * Null until the first bind, so setChecked and setEnabled skip the widget until then.
   */
  public lib3c_switch switchWidget;
  public View itemView;

  /**
   * Recursively enables or disables every descendant except the title and summary views; a
   * lib3c_switch_button is itself toggled but its children are not visited. A null or
   * non-ViewGroup view does nothing.
   */
  public static void setChildrenEnabled(View v, boolean enabled) {
    if (v instanceof ViewGroup) {
      ViewGroup vg = (ViewGroup) v;
      for (int i = 0; i < vg.getChildCount(); i++) {
        View c = vg.getChildAt(i);
        int id = c.getId();
        if (id != android.R.id.title && id != android.R.id.summary) {
          c.setEnabled(enabled);
          if (!(c instanceof lib3c_switch_button)) setChildrenEnabled(c, enabled);
        }
      }
    }
  }

  public lib3c_switch_preference(final Context context) {
    this(context, null);
  }

  public lib3c_switch_preference(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    setWidgetLayoutResource(R.layout.simple_switch_prefs);

    if (attrs != null) {
      // Only defaultValue is requested, so it sits at index 0 of the styled array, which is
      // recycled right after reading.
      TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.defaultValue});
      defaultValue = a.getBoolean(0, false);
      a.recycle();
    }
  }

  @Override
  public final boolean getPersistedBoolean(boolean defaultReturnValue) {
    // Reading goes through getSharedPreferences, so AppHelper's store is used when it exists,
    // matching what persistBoolean writes.
    return getSharedPreferences().getBoolean(getKey(), defaultReturnValue);
  }

  @Override
  public final SharedPreferences getSharedPreferences() {
    // Prefers the app-wide store so reads and the writes in persistBoolean use the same place;
    // falls back to the framework store when AppHelper has none.
    if (AppHelper.getPreferences() != null) {
      return AppHelper.getPreferences();
    } else {
      return super.getSharedPreferences();
    }
  }

  @Override
  public final void onBindViewHolder(PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);
    itemView = holder.itemView;
    switchWidget = itemView.findViewById(R.id.switch_pref);
    if (switchWidget != null) {
      // A delayed action is posted to the switch's queue, then the stored value is applied at once
      // through onSetInitialValue.
      switchWidget.post(new DelayedAction(this, 17));
      onSetInitialValue(defaultValue);
    }
    itemView.setOnClickListener(this);

    TextView text = itemView.findViewById(android.R.id.title);
    if (text != null) {
      text.setMaxLines(2);
      text.setSingleLine(false);
    }
    text = itemView.findViewById(android.R.id.summary);
    if (text != null) {
      text.setMaxLines(4);
    }
    // Re-applies the enabled state on every bind so the children match isEnabled().
    setChildrenEnabled(itemView, isEnabled());
    lib3c_preference.applyTextSize(itemView);
  }

  @Override
  public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
    // If the value has changed, apply it and notify; revert when the listener refuses it
    boolean checked = isChecked();
    // Example: preference unchecked and the user turns the switch on, so isChecked() is false and
    // isChecked true; the preference becomes true, and if the listener answers false the saved
    // false is restored, with setChecked moving the switch back as well.
    if (isChecked() != isChecked) {
      setChecked(isChecked);
      if (changeListener != null) {
        if (!changeListener.onPreferenceChange(this, isChecked)) {
          setChecked(checked);
        }
      }
    }
  }

  @Override
  public final void onClick(View v) {
    Log.e("3c.ui", "Switch onClick received " + v);
    // Sends a tap anywhere on the row to the preference's own click handling.
    onClick();
  }

  @Override
  public final boolean persistBoolean(boolean value) {
    // Using !value as the default makes a missing key always differ from value, so it gets
    // written; e.g. value true with no key reads false and is stored, while a stored true is
    // skipped.
    if (value == getPersistedBoolean(!value)) return true;

    // Writes through AppHelper's editor and reports success whether or not anything was written.
    PreferenceEditor ed = AppHelper.newEditor();
    ed.putBoolean(getKey(), value);
    ed.apply();
    return true;
  }

  @Override
  public void setChecked(boolean checked) {
    // check state to override preference
    try {
      // Exceptions from the superclass update are swallowed so the widget below is still synced.
      super.setChecked(checked);
    } catch (Exception ignored) {
    }

    // Check state to override UI
    if (switchWidget != null) {
      // "Disable" on-check-changed listener during setChecked
      switchWidget.setOnCheckedChangeListener(null);
      switchWidget.setChecked(checked);
      switchWidget.setOnCheckedChangeListener(this);
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);

    if (switchWidget != null) {
      switchWidget.setEnabled(enabled);
    }
    if (itemView != null) {
      itemView.setEnabled(enabled);
      View v = itemView.findViewById(android.R.id.summary);
      if (v != null) v.setEnabled(enabled);
      v = itemView.findViewById(android.R.id.title);
      if (v != null) v.setEnabled(enabled);
    }
    // Runs even when itemView is null; setChildrenEnabled then does nothing.
    setChildrenEnabled(itemView, enabled);
  }

  @Override
  public void setOnPreferenceChangeListener(Preference.OnPreferenceChangeListener newListener) {
    super.setOnPreferenceChangeListener(newListener);
    changeListener = newListener;
  }
}
