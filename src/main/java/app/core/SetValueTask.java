package app.core;

import lib3c.ui.widgets.lib3c_seek_value_bar;

/**
 * Commits a value chosen on a seek value bar that has an on-changed listener: the bar shows the
 * value, then the listener (the colour picker) updates its colour from the bars.
 */
public final class SetValueTask extends BackgroundTask4<Void, Void, Void> {
    public final lib3c_seek_value_bar bar;
    public final int value;

    public SetValueTask(lib3c_seek_value_bar bar, int value) {
        this.bar = bar;
        this.value = value;
    }

    @Override
    public Void doInBackground(Void... params) {
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        bar.setValue(value);
        ((ColorPickerDialog) bar.onValueChangedListener).updateColorFromBars();
    }
}
