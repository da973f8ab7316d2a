/*
 * Keeps one shared instance per data source class, with a use count. allocate creates or reuses
 * the instance and raises the count; release lowers it on a background thread and drops both map
 * entries at zero. Locking data_sources guards both maps, and updateAll holds that lock while
 * refreshing every source. showsBattery reads without the lock and turns any exception into false.
 */
package lib3c.widgets.sources;

import android.util.Log;

import app.core.BackgroundThread;

import java.util.HashMap;

import lib3c.lib3c_root;

public class lib3c_data_sources
{
    /**
     * Keyed by the fully qualified class name, which is also stored in each source's name field.
     */
    private final HashMap<String, lib3c_data_source> data_sources = new HashMap<String, lib3c_data_source>();
    private final HashMap <String, Integer>data_allocations = new HashMap <String, Integer>();

    public lib3c_data_source allocate(Class<? extends lib3c_data_source> data_source_classname)
    {
        synchronized (data_sources)
        {
            String classname = data_source_classname.getName();
            lib3c_data_source data_source = data_sources.get(classname);

            if (data_source == null)
            {
                // Create data source object
                try
                {
                    // Needs an accessible no-argument constructor; any failure is logged and
                    // returns null without registering anything.
                    data_source = data_source_classname.newInstance();
                    data_source.name = classname;

                    // Add data source to allocation list
                    data_allocations.put(classname, 1);

                    // Add data source to list of allocated data sources
                    data_sources.put(classname, data_source);
                }
                catch (Exception e)
                {
                    Log.e("3c.widgets", "Failed to initialize new data source", e);
                    return null;
                }
            }
            else
            {
                // Increase use count of shared data source
                Integer usecount = data_allocations.get(classname);
                // A missing count is treated as 1, so the reuse still yields 2.
                if (usecount == null) usecount = 1;
                data_allocations.put(classname, usecount + 1);
            }

            return data_source;
        }
    }

    public void release(final lib3c_data_source ds)
    {
        if (ds == null) return;
        // The decrement is asynchronous, so the count may not have changed yet when release
        // returns.
        new BackgroundThread()
        {
            @Override
            public void runThread()
            {
                synchronized (data_sources)
                {
                    lib3c_data_source ds2 = data_sources.get(ds.name);
                    // The identity check ignores an instance that is no longer the registered one
                    // for its name.
                    if (ds2 == ds)
                    {
                        // Decrease use count of data source
                        Integer usecount = data_allocations.get(ds.name);
                        // Example: a count of 2 becomes 1 and is kept, while a count of 1 or a
                        // missing count removes the source.
                        if (usecount == null) usecount = 0;
                        else usecount--;
                        if (usecount == 0)
                        {
                            // remove
                            data_allocations.remove(ds.name);
                            data_sources.remove(ds.name);
                        }
                        else
                        {
                            data_allocations.put(ds.name, usecount);
                        }
                    }
                }
            }
        }.start();
    }

    public void updateAll()
    {
        synchronized (data_sources)
        {
            for (String name : data_sources.keySet())
            {
                lib3c_data_source ds = data_sources.get(name);
                // Updates run under the lock, so allocate and release wait until every source has
                // updated.
                if (ds != null) ds.update(lib3c_root.l());
            }
        }
    }

    public boolean showsBattery()
    {
        try
        {
            for (String name : data_sources.keySet())
            {
                lib3c_data_source ds = data_sources.get(name);
                if (ds != null && ds.isBattery()) return true;
            }
        }
        catch (Exception e)
        {
            Log.e("3c.widgets", "Failed to check for battery widgets");
        }
        return false;
    }
}
