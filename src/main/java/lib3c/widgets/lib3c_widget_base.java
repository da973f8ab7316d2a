/*
 * Keeps one shared, process-wide registry of home-screen widget instances: a list of known widget
 * ids and a map from each id to its lazily built config. Ids get into the list from the system
 * widget manager, from onUpdate and from undelete_widget, and they leave it through onDeleted or
 * when a provider class can't be loaded. updateWidgets runs in the background, builds each config
 * with initialize, refreshes the shared data sources once, then renders each widget, or one toggle
 * of it, according to the subclass filter. Concrete widget classes supply the rendering and
 * lifecycle hooks, while the static methods and fields are shared by every provider in the
 * process.
 */
package lib3c.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import app.core.AppHelper;
import app.core.BackgroundTask4;
import app.core.BackgroundThread;
import app.core.ToggleWidget;

import ccc71.at.widgets.at_widget_data_1x1;
import ccc71.at.widgets.at_widget_data_2x1;
import ccc71.at.widgets.at_widget_graph_2x1;
import ccc71.at.widgets.at_widget_graph_3x1;
import ccc71.at.widgets.at_widget_graph_4x1;
import ccc71.at.widgets.at_widget_graph_4x2;
import ccc71.at.widgets.at_widget_graph_5x1;
import ccc71.at.widgets.at_widget_graph_5x2;
import ccc71.at.widgets.at_widget_single;

import java.util.ArrayList;

import lib3c.service.screen.lib3c_screen_receiver;
import lib3c.widgets.data.lib3c_widget_config;
import lib3c.widgets.data.lib3c_widgets_resources;
import lib3c.widgets.sources.lib3c_data_sources;

/**
 * Base provider for every widget type: subclasses implement the abstract hooks, while the static
 * members hold registry state that all provider instances share.
 */
public abstract class lib3c_widget_base extends AppWidgetProvider {
    /**
     * Passed into every new config that initialize creates, and refreshed once per updateWidgets
     * pass before any widget is rendered.
     */
    public static lib3c_data_sources widgets_data_sources = new lib3c_data_sources();

    /**
     * Set true when the widget manager instance changes or a widget's options change, and reset to
     * false in onPostExecute once an updateWidgets pass finishes.
     */
    public static boolean update_single = false;
    /**
     * Null until first use; widget_ok and updateWidgets treat null as "ids not yet recovered from
     * the system" and call recover_widgets.
     */
    public static AppWidgetManager overallAppWidgetManager = null;
    /**
     * The registry's writers check contains or indexOf before adding, so an id appears at most
     * once; most writes lock on this list.
     */
    public static final ArrayList<Integer> overallAppWidgetIds = new ArrayList<>();
    /**
     * Filled only by initialize, keyed by widget id, and cleared per id by onDeleted or after a
     * failed initialization.
     */
    public static final SparseArray<lib3c_widget_config> overallWidgetData = new SparseArray<>();
    /**
     * Indexed by a config's theme; initialize resets any theme outside 0..length-1 to 0, so theme
     * 6 picks the final 0 entry and theme 7 becomes 0.
     */
    public static int[] battery_level_colors = new int[]{
            R.drawable.scale,
            R.drawable.scale_ics,
            R.drawable.scale_moto,
            R.drawable.scale_white,
            R.drawable.scale_yellow,
            R.drawable.scale_orange,
            0
    };

    /**
     * Collects ids whose cached widget is a graph_2x1 instance, or whose class name ends with
     * summary_4x4; an id with no cached config falls back to the provider's initial layout. Unlike
     * the has_* methods, it doesn't call widget_ok first.
     */
    public static ArrayList<Integer> getGfxWidgetIds(Context context) {
        ArrayList<Integer> list = new ArrayList<>();
        int count = overallAppWidgetIds.size();
        for (int i=0; i<count; i++) {
            Integer id = overallAppWidgetIds.get(i);
            if (id == null) continue;
            lib3c_widget_config widget_data = overallWidgetData.get(id);
            if (widget_data == null || widget_data.widget == null) {
                // this should have been initialized already
            } else if (widget_data.widget instanceof at_widget_graph_2x1) {
                list.add(id);
            } else if (widget_data.widget.getClass().getName().endsWith("at_widget_summary_4x4")) {
                list.add(id);
            }
            // Any cached config, even one without a widget instance, skips the layout lookup; only
            // ids never initialized ask the widget manager.
            if (widget_data != null) continue;
            // no cached data yet, fall back to the provider's layout
            AppWidgetProviderInfo info = AppWidgetManager.getInstance(context.getApplicationContext()).getAppWidgetInfo(overallAppWidgetIds.get(i));
            if (info != null) {
                // We got a graphical widget, probably
                if (info.initialLayout == R.layout.at_widget_graph) {
                    list.add(id);
                }
            }
        }
        return list;
    }

    /**
     * Returns the shared list itself, so a caller that changes the result changes the registry.
     */
    public static ArrayList<Integer> getWidgetIds(Context context) {
        if (widget_ok(context)) {
            return overallAppWidgetIds;
        }
        else
            return new ArrayList<>();
    }

    /**
     * True as soon as one cached config holds a graph_2x1 instance, subclasses included; ids
     * without a config are ignored here, whereas getGfxWidgetIds checks their layout.
     */
    public static boolean has_gfx_widgets(Context context) {
        if (widget_ok(context)) {
            if (overallAppWidgetIds.size() != 0) {
                int count = overallAppWidgetIds.size();
                for (int i=0; i<count; i++) {
                    Integer id = overallAppWidgetIds.get(i);
                    if (id == null) continue;
                    lib3c_widget_config widget_data = overallWidgetData.get(id);
                    if (widget_data == null) continue;
                    if (widget_data.widget instanceof at_widget_graph_2x1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any registered id counts, whatever the widget type.
     */
    public static boolean has_refreshable_widgets(Context context) {
        if (widget_ok(context)) {
            if (overallAppWidgetIds.size() != 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean has_widgets(Context context) {
        if (widget_ok(context)) {
            if (overallAppWidgetIds.size() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Non-forced form: a cached config that already has a widget instance is returned without
     * reloading its settings.
     */
    public static lib3c_widget_config initialize(Context context, int widget_id) {
		return initialize(context, widget_id, false);
    }

    private void logWidgetEvents(String event, int[] ids)
    {
    	StringBuilder ids_str = new StringBuilder();
        // Each id is followed by ", ", including the last one.
        for (int i : ids) {
    		ids_str.append(i);
    		ids_str.append(", ");
    	}
        Log.d("3c.widgets", "Receive " + event + " for widget ids " + ids_str + " of type " + this.getClass().getSimpleName());
    }

    /**
     * Caches the manager first, because the per-class overloads call it without a null check; the
     * last four providers are looked up by class name string instead of a class literal.
     */
    public static void recover_widgets(Context context) {
        if (overallAppWidgetManager == null) overallAppWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        recover_widgets(context, at_widget_single.class);
        recover_widgets(context, at_widget_data_1x1.class);
        recover_widgets(context, at_widget_data_2x1.class);
        recover_widgets(context, at_widget_graph_2x1.class);
        recover_widgets(context, at_widget_graph_3x1.class);
        recover_widgets(context, at_widget_graph_4x1.class);
        recover_widgets(context, at_widget_graph_4x2.class);
        recover_widgets(context, at_widget_graph_5x1.class);
        recover_widgets(context, at_widget_graph_5x2.class);
        recover_widgets(context, "ccc71.at.widgets.at_widget_summary_4x4");
        recover_widgets(context, "ccc71.at.widgets.at_widget_toggle_1x1");
        recover_widgets(context, "ccc71.at.widgets.at_widget_toggle_4x1");
        recover_widgets(context, "ccc71.at.widgets.at_widget_toggle_1x4");
    }
    
    public static void undelete_widget(int id) {
        // Adds the id back only when it is absent, keeping the list free of duplicates.
        if (!overallAppWidgetIds.contains(id)) overallAppWidgetIds.add(id);
    }

    /**
     * The map lookup is locked, but the widget's uninitialize runs outside the lock; the config
     * stays cached, so a later non-forced initialize returns it unchanged.
     */
    static public void uninitialize(Context context, int widget_id) {
        lib3c_widget_config widget_data;
        synchronized (overallWidgetData) {
            widget_data = overallWidgetData.get(widget_id);
        }
        if (widget_data != null && widget_data.widget != null)
            widget_data.widget.uninitialize(widget_data,context, widget_id);
    }

    /**
     * Called at the end of every initialize, after all settings have been loaded into widget_data.
     */
    public abstract void initialize(lib3c_widget_config widget_data, Context context);

    /**
     * Called before a forced re-initialization, when a widget is deleted, and through the static
     * uninitialize.
     */
    public abstract void uninitialize(lib3c_widget_config widget_data, Context context, int widget_id);

    /**
     * toggle_index is -1 to render the whole widget, or the position in currentToggles of the one
     * toggle to refresh.
     */
    public abstract void updateWidget(final lib3c_widget_config widget_data,
                                      final Context context, final boolean full, final boolean apply, final int toggle_index);
    
    public abstract RemoteViews getRemoteView(lib3c_widget_config widget_data, 
            final Context context, final boolean full, final boolean apply, final int toggle_index);

    /**
     * Hook for applying changed settings to a widget instance's config.
     */
    public abstract void updateSettings(lib3c_widget_config widget_data, final Context context);

    public static void updateAllBatteryWidgets(final Context context) {
        // Skipped entirely unless some data source shows the battery; onlyBatts is true, so only
        // configs with shows_batt are redrawn.
        if (widgets_data_sources.showsBattery())
            updateWidgets(context, null, true, false, false);
    }

    public static void updateToggleWidgets(final Context context, @NonNull final Class<? extends ToggleWidget> subclass, boolean apply) {
        // Failures are logged here instead of reaching the caller.
        try {
            updateWidgets(context, subclass, false, false, apply);
        } catch (Throwable throwable) {
            Log.e("3c.widgets", "Failed to refresh toggle widgets", throwable);
        }
    }

    public static void updateWidgets(final Context context,
                                     final Class<? extends ToggleWidget> subclass, final boolean onlyBatts,
                                     final boolean onlyGfx, final boolean apply) {
        // A null id array makes the pass cover every registered widget.
        updateWidgets(context, null, subclass, onlyBatts, onlyGfx, apply);
    }

    public static void updateWidgets(final Context context, final int[] appWidgetIds,
                                     final Class<? extends ToggleWidget> subclass, final boolean onlyBatts,
                                     final boolean onlyGfx, final boolean apply) {
		// A manager that differs from the cached one triggers id recovery on first use and marks
		// the pass with update_single.
		AppWidgetManager man = AppWidgetManager.getInstance(context.getApplicationContext());
		if (man != overallAppWidgetManager) {
            if (overallAppWidgetManager == null) recover_widgets(context);
            overallAppWidgetManager = man;
            update_single = true;
		}
        new BackgroundTask4<Void, Void, Void>() {
            @SuppressWarnings("ConstantConditions")
            private void doUpdateWidget(final lib3c_widget_config widget_data, final int i) {
                try {
                    if (widget_data == null) {
                        Log.e("3c.widgets", "Cannot update unknown widget!");
                    }
                    else if (lib3c_screen_receiver.screenOn || widget_data.need_full_refresh) {
                        widget_data.widget.updateWidget(widget_data,  context, onlyGfx, apply, i);
                    }
                    else if (widget_data.widget instanceof at_widget_graph_2x1) {
                        widget_data.widget.updateWidget(widget_data,  context, onlyGfx, apply, i);
                    }
                } catch (Throwable th2) {
                    if (widget_data != null)
                        Log.e("3c.widgets", "Failed to render widget " + widget_data.widget_id + " type " + widget_data.widget.getClass().getSimpleName() + " toggle " + i, th2);
                    else
                        Log.e("3c.widgets", "Failed to render widget null toggle " + i, th2);
                    AppHelper.writeCrashReport(true, th2);
                }
            }

            @Override
            public Void doInBackground(Void ... b) {
                // Works on a copy, taken under the list's lock when it comes from the registry, so
                // both loops see the same ids even if the registry changes meanwhile.
                ArrayList<Integer> my_appWidgetIds;
                if (appWidgetIds != null) {
                    my_appWidgetIds = new ArrayList<>();
                    for (int id : appWidgetIds) my_appWidgetIds.add(id);
                }
                else {
                    synchronized (overallAppWidgetIds) {
                        my_appWidgetIds = new ArrayList<>(overallAppWidgetIds);
                    }
                }

                int nWidgets = my_appWidgetIds.size();
                // First pass builds every config before any rendering; a failed build drops the
                // cached config so the next call starts from scratch.
                for (int i=0; i<nWidgets; i++) {
                    try {
                        if (my_appWidgetIds.get(i) != null) {
                            initialize(context, my_appWidgetIds.get(i));
                        } else {
                            overallAppWidgetIds.remove(i);
                        }
                    } catch (Exception e) {
                        Log.e("3c.widgets", "Failed to initialize widget " + my_appWidgetIds.get(i), e);
                        overallWidgetData.remove(my_appWidgetIds.get(i));
                    }
                }

                // Refreshes shared data once per pass, after every config exists and before any
                // widget reads it.
                widgets_data_sources.updateAll();
                
                // update appropriate toggle for all widget instances
                for (int i=0; i<nWidgets; i++) {
                    // get widget data
                    lib3c_widget_config widget_data;
                    try {
                        // Non-forced, so this returns the config cached by the first pass unless
                        // that pass failed.
                        widget_data = initialize(context, my_appWidgetIds.get(i));
                    } catch (Exception e) {
                        Log.e("3c.widgets", "Failed to initialize widget " + my_appWidgetIds.get(i), e);
                        continue;
                    }
                    if (widget_data.widget == null) {
                        Log.e("3c.widgets", "Can't update widget "+my_appWidgetIds.get(i)+" - no widget data");
                        continue;
                    }

                    // Dispatch: null updates every non-toggle widget; ToggleWidget.class updates
                    // any widget that has toggles; another class updates widgets of that class
                    // whole. For example, with class X, a widget whose toggles include X at
                    // positions 1 and 3 gets two calls, with index 1 and index 3, unless it needs
                    // a full refresh.
                    if (subclass == null) {
                        // update every widget that is not a toggle widget
                        String widgetClass = widget_data.widget.getClass().getSimpleName();
                        // Matched on the simple class name, so these three toggle providers are
                        // left out of the non-toggle refresh.
                        if (widgetClass.endsWith("at_widget_toggle_1x1") || widgetClass.endsWith("at_widget_toggle_4x1") || widgetClass.endsWith("at_widget_toggle_1x4"))
                            continue;
                        // With onlyBatts set, widgets that don't show the battery are skipped.
                        if (onlyBatts && !widget_data.shows_batt)
                            continue;
                        doUpdateWidget(widget_data, -1);
                    }
                    else if (subclass == ToggleWidget.class) {
                        if (widget_data.currentToggles != null) {
                            doUpdateWidget(widget_data, -1);
                        }
                    }
                    else if (subclass.isInstance(widget_data.widget)) {
                        doUpdateWidget(widget_data, -1);
                    }
                    else if (widget_data.currentToggles == null) {
                        continue;
                    }
                    else if (widget_data.need_full_refresh) {
                        doUpdateWidget(widget_data, -1);
                    }
                    else {
                        // Locked so the toggle list can't change between reading its size and
                        // reading each item.
                        synchronized (widget_data.currentToggles) {
                            final int count = widget_data.currentToggles.size();
                            for (int j = 0; j < count; j++) {
                                if (subclass.isInstance(widget_data.currentToggles.get(j))) {
                                    doUpdateWidget(widget_data, j);
                                }
                            }
                        }
                    }
                }
                return null;
        	}

            @Override
            public void onPostExecute(Void result) {
                // Runs after the background work, ending the pass flagged at the start.
                update_single = false;
            }
            
		}.execute();
	}

    /**
     * On the first call, with no cached manager, it recovers the registered ids; it returns true
     * on both paths.
     */
    static public boolean widget_ok(@NonNull Context context) {
        // prepare context
        if (overallAppWidgetManager != null) {
            return true;
        }

        // make sure we have an instance of widget manager
        recover_widgets(context);

        return true;
    }

    private static void recover_widgets(Context context, String name) {
        // Needs overallAppWidgetManager to be non-null already; recover_widgets(Context) sets it
        // before calling here.
        ComponentName component = new ComponentName(context, name);
        int[] ids = overallAppWidgetManager.getAppWidgetIds(component);
        name = name.substring(name.lastIndexOf('.')+1);
        recover_widgets(ids, name);
    }

    private static void recover_widgets(Context context, Class<?> cls) {
        // Same as the string overload, but the component comes from a class object.
        ComponentName component = new ComponentName(context, cls);
        int[] ids = overallAppWidgetManager.getAppWidgetIds(component);
        recover_widgets(ids, cls.getSimpleName());
    }

    private static void recover_widgets(int[] ids, String name) {
        // An empty array returns at once, leaving the list untouched.
        if (ids.length == 0) return;

        try {
            overallAppWidgetIds.size();
            synchronized (overallAppWidgetIds) {
                // Merges the ids under the list's lock, skipping those already present; any
                // exception is logged and the merge stops.
                for (int id : ids) {
                    if (!overallAppWidgetIds.contains(id)) {
                        overallAppWidgetIds.add(id);
                    }
                }
            }
        }
        catch(Exception e) {
            Log.e("3c.widgets", "Fail to recover widgets", e);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int currentOrientation = context.getResources().getConfiguration().orientation;
        // Flags a one-off refresh, then reuses onUpdate so this widget is registered and redrawn
        // like a new one.
        update_single = true;
        onUpdate(context, appWidgetManager, new int[]{ appWidgetId });
    }

	@Override
	public void onDeleted(Context context, final int[] appWidgetIds) {
		// remove all widgets from cache
		new BackgroundThread() {
			@Override
			public void runThread() {
				for (int id : appWidgetIds) {
					int idx;
					synchronized (overallAppWidgetIds) {
						idx = overallAppWidgetIds.indexOf(id);
						// Removes by index, so the Integer id isn't taken as a list position.
						if (idx != -1) overallAppWidgetIds.remove(idx);
					}
					// Only ids found in the registry are uninitialized and dropped from the map;
					// unknown ids are ignored.
					if (idx != -1) {
						lib3c_widget_config widget_data;
						synchronized (overallWidgetData) {
							widget_data = overallWidgetData.get(id);
							if (widget_data != null) {
								if (widget_data.widget != null)
									widget_data.widget.uninitialize(widget_data, context, id);
							}
							overallWidgetData.remove(id);
						}
					}
				}

				// disable schedules
				if (overallAppWidgetIds.size() == 0) {
					lib3c_widgets_scheduler.unregisterScheduler(context);
					lib3c_widgets_receiver receiver = new lib3c_widgets_receiver();
					receiver.updateState(context);
				}
			}
		}.start();
		super.onDeleted(context, appWidgetIds);
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// The scheduler is unregistered only if the registry is already empty when this runs.
		if (overallAppWidgetIds.size() == 0) {
		    lib3c_widgets_scheduler.unregisterScheduler(context);
		}
	}
	
	@Override
	public void onUpdate(final Context context, AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        int currentOrientation = context.getResources().getConfiguration().orientation;
        // Caches the system's manager so later lookups in initialize and recovery use it.
        overallAppWidgetManager = appWidgetManager;
		new BackgroundTask4<Void, Void, Void>() {
			
			@Override
			public Void doInBackground(Void ... v) {
				// double check we are not adding a widget twice
				int i = overallAppWidgetIds.size();
				// Registers only new ids under the list's lock, keeping each id once.
				synchronized (overallAppWidgetIds) {
					for (int widget_id : appWidgetIds) {
						i = overallAppWidgetIds.indexOf(widget_id);
						if (i == -1) {
							overallAppWidgetIds.add(widget_id);
						}
					}
				}

		        // Lets the receiver update its state now that the registry holds these ids.
		        new lib3c_widgets_receiver().updateState(context);

				return null;
			}
			
			@Override
			public void onPostExecute(Void result) {
				// Toggle providers, whose simple class name contains "toggle", refresh with
				// ToggleWidget.class, which picks widgets that have toggles; all other providers
				// refresh non-toggle widgets. Either way only the ids passed to onUpdate are
				// redrawn.
				if (lib3c_widget_base.this.getClass().getSimpleName().contains("toggle"))
					updateWidgets(context, appWidgetIds, ToggleWidget.class, false, false, false);
				else
					updateWidgets(context, appWidgetIds, null, false, false, false);
			}
		}.execute();
	}

    /*****
     * helper methods applying settings
     *****/

    public void showLabel(final Context context, final RemoteViews views, lib3c_widget_config config) {
        // show_label 0 shows the label text with an optional colour and background; 2 hides the
        // label; any other value keeps it visible with blank text. A label_color of 0 leaves the
        // layout's colour.
        if (config.show_label == 0) {
            views.setViewVisibility(R.id.widget_label, View.VISIBLE);
            views.setTextViewText(R.id.label, config.label);
            if (config.label_color != 0)
                views.setTextColor(R.id.label, config.label_color);
            if (config.show_label_bg) {
                // Light themes get the white label background drawable, dark themes the default
                // one.
                if (config.isLight())
                    views.setInt(R.id.label_bg, "setBackgroundResource", R.drawable.widget_label_white);
                else
                    views.setInt(R.id.label_bg, "setBackgroundResource", R.drawable.widget_label);
            } else {
                // Same resource that initialize stores as currentBackgroundLabel when no label
                // background is wanted.
                views.setInt(R.id.label_bg, "setBackgroundResource", 2131231584);
            }
        } else {
            if (config.show_label == 2) {
                views.setViewVisibility(R.id.widget_label, View.GONE);
            } else {
                views.setViewVisibility(R.id.widget_label, View.VISIBLE);
            }
            views.setTextViewText(R.id.label, " ");
            views.setInt(R.id.label_bg, "setBackgroundResource", 2131231584);
        }

    }

    public void updatePadding(final Context context, lib3c_widget_config config) {
        // Check the orientation
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            config.remoteViews.setViewPadding(R.id.frame_layout, 0, config.padding_top, 0, config.padding_bottom);
        } else {
            config.remoteViews.setViewPadding(R.id.frame_layout, 0, 0, 0, 0);
        }
    }
    
	/**
	 * force reloads settings into an existing config; without it, a config that already has a
	 * widget instance is returned as is.
	 */
	public static lib3c_widget_config initialize(Context context, int widget_id, boolean force) {
        // try to get existing data
        lib3c_widget_config widget_data;
        synchronized (overallWidgetData) {
            widget_data = overallWidgetData.get(widget_id);
        }
        if (widget_data != null && widget_data.widget != null && !force)
            return widget_data;

	    if (widget_data == null) {
            // create widget data for this widget instance
            widget_data = new lib3c_widget_config(widgets_data_sources);
            // The new config is cached before its widget is resolved, so it stays in the map even
            // if resolution fails.
            synchronized (overallWidgetData) {
                overallWidgetData.put(widget_id, widget_data);
            }
            widget_data.widget_id = widget_id;

            // This id gets an at_widget_single directly, without asking the widget manager for a
            // provider.
            if (widget_id == -200) {
                widget_data.widget = new at_widget_single();
            }
        }

	    // Did we already have widget data?
        if (widget_data.widget == null) {
            if (overallAppWidgetManager != null) {
                // Builds the provider class named by the system through reflection, which needs a
                // public no-argument constructor; a missing info object fails here too.
                AppWidgetProviderInfo info = overallAppWidgetManager.getAppWidgetInfo(widget_id);
                try {
                    ClassLoader loader = context.getClassLoader();
                    Class<?> clazz = loader.loadClass(info.provider.getClassName());
                    widget_data.widget = (lib3c_widget_base) clazz.newInstance();
                } catch (Exception e) {
                    // default to at_widget_data_1x1
                    widget_data.widget = new at_widget_data_1x1();
                    // Remove us from the current widget ids
                    synchronized (overallAppWidgetIds) {
                        // On failure the widget becomes a data_1x1 and its id leaves the registry,
                        // so passes that cover every widget skip it, though its config stays
                        // cached.
                        int idx = overallAppWidgetIds.indexOf(widget_id);
                        if (idx != -1) overallAppWidgetIds.remove(idx);
                    }
                }
            }
            else {
                // Without a manager there is no provider to look up, so the default widget type is
                // used.
                Log.e("3c.widgets", "Null appWidgetManager for widget "+widget_id);
                widget_data.widget = new at_widget_data_1x1();
            }
        }
        else {
            // make sure we're clean
            widget_data.widget.uninitialize(widget_data, context, widget_id);
        }

        // load widget settings
        widget_data.bg_type = lib3c_widgets.getWidgetBg(context, widget_id);
        // Only the upper bound is checked; the label table is indexed with the same bg_type as the
        // background table.
        if (widget_data.bg_type < lib3c_widgets_resources.backgrounds_1x1[0].length) {
        	widget_data.currentBackgroundId = lib3c_widgets_resources.backgrounds_1x1[0][widget_data.bg_type];
        	widget_data.currentBackgroundLabel = lib3c_widgets_resources.widget_labels[widget_data.bg_type];
        }
		// Read from global preferences, defaulting to true, not from per-widget settings.
		widget_data.shows_duration = AppHelper.getPreferences().getBoolean(context.getString(ccc71.nm.R.string.PREFSKEY_ESTIMATES_DURATION), true);
        widget_data.label = lib3c_widgets.getWidgetCustomLabel(context, widget_id);
        widget_data.show_label = lib3c_widgets.getWidgetShowLabel(context, widget_id);
        widget_data.label_color = lib3c_widgets.getWidgetLabelColor(context, widget_id);
        widget_data.show_label_bg = lib3c_widgets.getWidgetShowLabelBg(context, widget_id);
        widget_data.show_percent = lib3c_widgets.getWidgetShowPercent(context, widget_id);
        widget_data.icon = lib3c_widgets.getWidgetIcon(context, widget_id);
        widget_data.action = lib3c_widgets.getWidgetShortcut(context, widget_id);
        widget_data.action_label = lib3c_widgets.getWidgetShortcutLabel(context, widget_id);
        widget_data.theme = lib3c_widgets.getWidgetScaleTheme(context, widget_id);
        // Out-of-range themes fall back to 0; for example, -1 or 7 with seven entries becomes 0.
        if (widget_data.theme < 0 || widget_data.theme >= battery_level_colors.length)
            widget_data.theme = 0;
        widget_data.text_color = lib3c_widgets.getWidgetTextColor(context, widget_id);
        widget_data.charge_color = lib3c_widgets.getWidgetChargeColor(context, widget_id);
        widget_data.discharge_color = lib3c_widgets.getWidgetDischargeColor(context, widget_id);
        // A stored colour of 0 means unset and picks a default by theme; for example, a light
        // theme with no text colour gets black, and a dark one gets white.
        if (widget_data.text_color == 0) widget_data.text_color = widget_data.isLight() ? Color.BLACK : Color.WHITE;
        if (widget_data.charge_color == 0) widget_data.charge_color = widget_data.isLight() ? 0xff008f00 : 0xff40ff40;
        if (widget_data.discharge_color == 0) widget_data.discharge_color = widget_data.isLight() ? 0xffaf0000 : 0xffff4040;

        // drop the label background when it is not shown
        if (!widget_data.show_label_bg || widget_data.show_label != 0)
        	widget_data.currentBackgroundLabel = 2131231584;
        // The subclass hook runs last, so it sees every setting loaded above.
        widget_data.widget.initialize(widget_data, context);

        return widget_data;
	}
}
