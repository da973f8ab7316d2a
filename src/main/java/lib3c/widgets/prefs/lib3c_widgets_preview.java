/*
 * Renders a live copy of one widget inside a fixed-height container for the gallery. Setting a
 * widget id triggers refreshView. On a background task it flushes preferences, asks the widget
 * service to update and return the widget's RemoteViews, and reads the label, background and
 * padding settings. Back on the UI thread it inflates those views, makes them non-interactive,
 * sizes them by widget type and replaces the container's content. A widget id of -1 marks an
 * unbound or recycled preview, for which refreshing does nothing.
 */
package lib3c.widgets.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import app.core.AppHelper;
import app.core.BackgroundTask4;
import app.core.WidgetsServiceConnection;
import app.core.WidgetsInterface;

import lib3c.widgets.R;
import lib3c.widgets.data.lib3c_widgets_resources;
import lib3c.widgets.lib3c_widgets;

/**
 * Preview of a widget, shown in the widgets gallery.
 */
@SuppressLint("InlinedApi")
public class lib3c_widgets_preview extends LinearLayout {
    /**
     * Inner container that holds the inflated widget; it is 90dp tall, weighted to fill and
     * centred within this view.
     */
    private final LinearLayout preview;
    /**
     * Widget currently shown, or -1 while unbound.
     */
    private int widget_id = -1;

    public lib3c_widgets_preview(Context context) {
        this(context, null);
    }

    public lib3c_widgets_preview(Context context, AttributeSet attrs) {
        super(context, attrs);

        preview = new LinearLayout(context);
        float dp = getContext().getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) (90.0f * dp));
        params.gravity = Gravity.CENTER;
        params.weight = 1.0f;
        preview.setOrientation(VERTICAL);
        addView(preview, params);
    }

    /**
     * Static accessors that the anonymous task uses to reach this preview's container, id and
     * click handling.
     */
    private static LinearLayout getPreviewLayout(lib3c_widgets_preview lib3c_widgets_preview) {
        return lib3c_widgets_preview.preview;
    }

    private static int getWidgetId(lib3c_widgets_preview lib3c_widgets_preview) {
        return lib3c_widgets_preview.widget_id;
    }

    private static void disableClickOn(lib3c_widgets_preview lib3c_widgets_preview, View widget) {
        lib3c_widgets_preview.disableClick(widget);
    }

    /**
     * Recursively turns off focus and clicks on the view and all of its descendants, so the
     * inflated widget does not react to touches or focus.
     */
    private void disableClick(View view) {
        view.setFocusable(false);
        view.setClickable(false);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                disableClick(viewGroup.getChildAt(i));
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        widget_id = -1;
    }

    /**
     * Clears the widget id and removes all children, so refreshView returns early until a new id
     * is set.
     */
    public void recycle() {
        widget_id = -1;
        preview.removeAllViews();
    }

    public void refreshView() {
        if (this.widget_id == -1)
            return;
        final Context context = getContext();
        final int task_widget_id = this.widget_id;
        new BackgroundTask4<Void, Void, Void>() {
            // Fields written in doInBackground and read in onPostExecute. If any step throws they
            // keep what was already set, and a null view means the preview is left unchanged.
            RemoteViews view = null;
            int bg_type = 0;
            boolean show_label;
            int padding_bottom;
            int padding_top;

            @Override
            public Void doInBackground(Void... params) {
                try {
                    // Flush prefs
                    AppHelper.newEditor().apply();
                    // Refresh remote view
                    WidgetsServiceConnection dr = WidgetsServiceConnection.connect(context);
                    // The service updates the widget's settings before its RemoteViews are
                    // fetched, so the preview reflects current preferences. If the connection
                    // fails, view stays null.
                    if (dr != null) {
                        try {
                            ((WidgetsInterface)dr.service).updateWidgetSettings(task_widget_id);
                            view = ((WidgetsInterface) dr.service).getRemoteViews(task_widget_id);
                        } finally {
                            WidgetsServiceConnection.disconnect(context, dr);
                        }
                    }
                    // Get background
                    show_label = (lib3c_widgets.getWidgetShowLabel(context, task_widget_id) != 2);
                    bg_type = lib3c_widgets.getWidgetBg(context, task_widget_id);
                    // Get padding
                    padding_top = lib3c_widgets.getWidgetPaddingTop(context, task_widget_id);
                    padding_bottom = lib3c_widgets.getWidgetPaddingBottom(context, task_widget_id);
                } catch (Exception e) {
                    // ignored
                }

                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                if (view != null && task_widget_id == lib3c_widgets_preview.getWidgetId(lib3c_widgets_preview.this)) {
                    // Inflate widget (outside the AppCompat inflater, whose views RemoteViews cannot set)
                    View widget = view.apply(context.getApplicationContext(), getPreviewLayout(lib3c_widgets_preview.this));
                    // Remove clicks
                    disableClickOn(lib3c_widgets_preview.this, widget);
                    // Layout
                    getPreviewLayout(lib3c_widgets_preview.this).removeAllViews();

                    // Make layout
                    float dp = lib3c_widgets_preview.this.getContext().getResources().getDisplayMetrics().density;
                    // The default layout is full width by 90dp. The 1x1-style types become square,
                    // which at a density of 2.0 is 180 by 180 pixels. A 2x1 widget is twice as
                    // wide, 360 by 180, and other types keep full width.
                    int height = (int) (90.0f * dp);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            height);
                    // Widget type
                    lib3c_widgets.WidgetTypes type = lib3c_widgets.getWidgetType(context, task_widget_id);
                    // Widget dimensions/layout
                    switch (type) {
                        case Widget_Single:
                        case Widget_1x1:
                        case Widget_T1x1: {
                            params = new LinearLayout.LayoutParams(
                                    height,
                                    height);
                            break;
                        }
                        case Widget_2x1: {
                            params = new LinearLayout.LayoutParams(
                                    height * 2,
                                    height);
                            break;
                        }
                        default:
                            break;
                    }
                    params.gravity = Gravity.CENTER;

                    // On Android 12 and later, apply the widget padding to the frame
                    if (AppHelper.isSdkAtLeast(Build.VERSION_CODES.S) && (show_label || !lib3c_widgets_resources.widget_supports_rounding[bg_type])) {
                        View container = widget.findViewById(R.id.frame_layout);
                        if (container != null) {
                            container.setPadding(0, padding_top, 0, padding_bottom);
                        }
                    }

                    // Add widget
                    getPreviewLayout(lib3c_widgets_preview.this).addView(widget, params);

                    // Enforce layout
                    requestLayout();
                }
            }
        }.executeUI();
    }

    /**
     * Refreshes only when the id actually changes, so binding the same id again does not reload
     * the widget.
     */
    public void setWidgetId(int widget_id) {
        if (this.widget_id != widget_id) {
            this.widget_id = widget_id;
            refreshView();
        }
    }
}
