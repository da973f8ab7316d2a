/*
 * Abstract shared data source; subclasses refresh via update, and the registry sets name to the
 * class name.
 */
package lib3c.widgets.sources;

import android.content.Context;

public abstract class lib3c_data_source
{
    public abstract void update(Context ctx);
    public abstract void enable(int value);
    public abstract boolean isBattery();

    public String name;
}
