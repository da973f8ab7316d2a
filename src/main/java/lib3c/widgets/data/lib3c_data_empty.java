package lib3c.widgets.data;

import android.content.Context;

/**
 * An empty widget slot: no value and no text.
 */
public class lib3c_data_empty extends lib3c_widget_data {
    public lib3c_data_empty(Context context, lib3c_widget_config widget_config) {
        super(context, widget_config);
    }

    @Override
    public String getDataString() {
        return "";
    }

    @Override
    public String getDataString(int value) {
        return "";
    }
}
