/*
 * Renders an app widget that shows a top value and an optional bottom value as text, plus a graph
 * of their recent history. The history is kept as an in-memory list and mirrored in a per-widget
 * table. initialize must run first: it reads the widget's settings, sizes the graph from screen
 * density, derives colors and the sample limit, and reloads stored history. When asked to
 * initialize, or when history is empty, getRemoteView appends a sample, fills time gaps and trims
 * the list. It then sets the min/max fields through updateRange and draws an area or line graph
 * into a reused bitmap. uninitialize releases the history, bitmap and table.
 */
package ccc71.at.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import app.core.AppHelper;
import app.core.BatteryDataType;
import app.core.BatteryMonitor;
import app.core.ChargingStatus;
import app.core.ViewHelpers;

import java.util.ArrayList;
import java.util.Date;

import lib3c.service.screen.lib3c_screen_receiver;
import lib3c.services.data.lib3c_graphic_history;
import lib3c.widgets.R;
import lib3c.widgets.data.lib3c_widget_config;
import lib3c.widgets.data.lib3c_widget_data;
import lib3c.widgets.data.lib3c_widget_graph;
import lib3c.widgets.data.lib3c_widgets_resources;
import lib3c.widgets.db.lib3c_widget_gfx_table;
import lib3c.widgets.lib3c_widgets;

/**
 * This class creates a 2x1 widget showing one or two data values
 * together with their graph
 */
public class at_widget_graph_2x1 extends at_widget_data_1x1 {

	/**
	 * Check if a given field type can be scaled
	 * @param top value to check
	 * @return true if value can be scaled
	 */
	public static boolean isScaledType(int top) {
    	if (top == -1) return false;
        // values()[top].ordinal() equals top itself, so this switches on the raw index; an index
        // outside the enum throws ArrayIndexOutOfBoundsException. The listed indices, and -1, are
        // drawn on a fixed 0..100 scale instead of being scaled to their own min/max.
        switch (BatteryDataType.values()[top].ordinal()) {
    		case 0:
    		case 2:
    		case 5:
    		case 13:
    		case 41:
    		case 49:
    		case 50:
    		case 58:
    		case 59:
    		case 61:
    		case 62:
    		case 100:
    		case 101:
    			return false;
    	}
		return true;
     }

	/**
	 * check if a given field type can be graphed
	 * @param top value to check
	 * @return true if value can be displayed in a graph
	 */
	public static boolean isGraphableType(int top) {
    	if (top == -1) return false;
    	// Pure index checks, with no enum lookup: -1, the ranges 19..25, 28..31 and 63..99, and
    	// the seven single values below are rejected; every other index passes.
    	if (top >= 63 && top <= 99) return false;
    	if (top >= 19 && top <= 25) return false;
    	if (top >= 28 && top <= 31) return false;
		return top != 6 &&
			   top != 36 &&
			   top != 46 &&
			   top != 43 &&
			   top != 56 &&
			   top != 57 &&
			   top != 60;
	}

	/**
	 * Only the value 1 selects drawAreaGraph in getRemoteView; any other value selects
	 * drawLineGraph.
	 */
	public int   graphType;
	/**
	 * Text size handed to setTextSize for the legend min/max labels; initialize sets it to 9, or
	 * to 0.6 times the configured font size.
	 */
	public float textSize;
    public int   graphWidth;
    public int   graphHeight;
	public boolean light;

    /**
     * Pixel distance between samples, set by initialize to twice the display density; the area
     * graph uses it for x positions and the stroke width.
     */
    public int pointSpacing = 0;
	public float xScale = 1; // graph->pixel scale

    // bottom graph, optional
    public boolean hasBottom = true;

    // historical data
    public lib3c_widget_gfx_table gfxTable;
    public int refreshRate;
    /**
     * Upper bound on history length, equal to graphWidth / pointSpacing, so the stored samples
     * exactly span the graph width.
     */
    public int maxSamples;
    public boolean useService = false;
    /**
     * Millisecond timestamp of the last recorded sample; 0 means no sample is known yet, which
     * disables gap filling.
     */
    public long lastUpdate = 0;
    /**
     * Reused across refreshes: an existing bitmap is erased and redrawn instead of being allocated
     * again, and it is recycled in uninitialize.
     */
    public Bitmap cachedBitmap = null;

    // state variables
    public boolean showLegend = false;
	public boolean showGrid = false;

    // Graph data
    public final Path path = new Path();
    /**
     * Ordered oldest first: new samples are appended at the end and trimming removes from index 0.
     */
    public ArrayList<lib3c_widget_graph> history;
    /**
     * The four range fields are written by updateRange and read by both draw methods, drawGrid and
     * the legend text, so updateRange must run before drawing.
     */
    public int maxTop;
    public int minTop;
    public int maxBottom;
    public int minBottom;
    /**
     * count, startIndex and offsetX are recomputed by updateWindow before each draw and are used
     * only by the line graph.
     */
    public int count;
    public int startIndex;
    public int offsetX;

	/**
	 * Starts with empty history and placeholder ranges of 0..1; real values come from initialize
	 * and updateRange.
	 */
	public at_widget_graph_2x1() {
    	super();
    	this.history = new ArrayList<lib3c_widget_graph>();
    	maxTop = 1;
    	minTop = 0;
		maxBottom = 1;
		minBottom = 0;
		count = 0;
		startIndex = 0;
		offsetX = 0;
	}

	public final void updateRange(lib3c_widget_config config) {
    	// min and max for top and bottom, if required
    	minTop = Integer.MAX_VALUE;
    	maxTop = Integer.MIN_VALUE;
    	switch (BatteryDataType.values()[config.top].ordinal()) {
    		case 0:
    		case 2:
    		case 13:
    		case 100:
    		case 101:
    			maxTop = 100;
        		minTop = 0;
        		break;
			// For this index the minimum starts at 1 and execution falls through into the scan, so
			// the resulting minimum is never above 1.
			case 26:
				minTop = 1;
        	default:
        		int len = history.size();
        		for (int i=0; i<len; i++) {
        			int val1 = history.get(i).value1;
        			if (val1 > maxTop) maxTop = val1;
        			if (val1 < minTop) minTop = val1;
        		}
    	}
		// An empty history leaves the sentinels untouched; they collapse to 0, giving a 0..0 range
		// that the draw methods treat as unscaled.
		if (maxTop == Integer.MIN_VALUE) maxTop = 0;
		if (minTop == Integer.MAX_VALUE) minTop = 0;

		// bottom graph data
		if (hasBottom && config.bottom >= 0) {
			minBottom = Integer.MAX_VALUE;
			maxBottom = Integer.MIN_VALUE;

			// The bottom list adds index 49 to the fixed 0..100 cases used for the top value.
			switch (BatteryDataType.values()[config.bottom].ordinal()) {
				case 0:
				case 2:
				case 13:
				case 49:
				case 100:
				case 101:
					maxBottom = 100;
					minBottom = 0;
					break;
				case 26:
					minBottom = 1;
				default:
					int len = history.size();
					for (int i = 0; i < len; i++) {
						int val2 = history.get(i).value2;
						if (val2 > maxBottom) maxBottom = val2;
						if (val2 < minBottom) minBottom = val2;
					}
			}
			// temperatures share the same range
			if (BatteryDataType.values()[config.top].name().endsWith("TEMP") &&
					BatteryDataType.values()[config.bottom].name().endsWith("TEMP") ||
					(config.top == 44 && config.bottom == 45) ||
					(config.top == 45 && config.bottom == 44)
			) {
				// Merges both ranges into their union so the two lines share one scale; for
				// example top 20..40 and bottom 25..50 both become 20..50.
				if (maxTop > maxBottom) maxBottom = maxTop;
				else maxTop = maxBottom;
				if (minTop < minBottom) minBottom = minTop;
				else minTop = minBottom;
			}
			// A bottom range still at its sentinels takes the top range.
			if (maxBottom == Integer.MIN_VALUE) maxBottom = maxTop;
			if (minBottom == Integer.MAX_VALUE) minBottom = minTop;
		}
	}

	public final void updateWindow() {
		// update our visible count / offsets
		count = this.history.size();
		// Right-aligns the data: with graphWidth 288, xScale 4 and 50 samples, offsetX = 288 - 200
		// = 88, so drawing starts 88 px from the left.
		offsetX = (int) (graphWidth - (count * xScale));
		if (offsetX < 0) offsetX = 0;

		// get our first visible data point
		startIndex = count - (int) ((graphWidth - offsetX) / xScale);
		// startIndex is the oldest sample that fits: with 100 samples, offsetX becomes 0 and
		// startIndex = 100 - 288/4 = 28. The clamp keeps at least two points after it; with one
		// sample it yields -1, which drawLineGraph rejects.
		if (startIndex >= (count - 1)) startIndex = (count - 1) - 1;
	}

	/**
	 * Draws newest samples at the right edge, moving left by pointSpacing per sample. It builds a
	 * closed polygon from a zero or bottom baseline, then strokes it and fills it at half alpha.
	 */
	public final Bitmap drawAreaGraph(lib3c_widget_config config, Bitmap bitmap) {
    	if (bitmap != null)
    		bitmap.eraseColor(Color.TRANSPARENT);
    	else bitmap = Bitmap.createBitmap(graphWidth, graphHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();

		// Draw grid
		drawGrid(canvas, paint, config);

		// Draw controls
		updateWindow();
		int size = this.history.size();
		if (size > 0) {

			path.reset();
			// Scaling needs a non-zero span; otherwise the values are plotted as 0..100
			// percentages.
			if (isScaledType(config.top) && minTop != maxTop) { // Data needs to be scaled
				// Draw area
				int startY = (-graphHeight * minTop) / (maxTop - minTop);
				// startY, computed just above, is the pixel height of value zero: with graphHeight
				// 144 and range -50..150 it is 7200 / 200 = 36. A value of 100 then maps to y =
				// 144 * 150 / 200 = 108, drawn 36 px from the top.
				int val = this.history.get(size - 1).value1;
				int lastY = (int) (graphHeight * (float) (val - minTop) / (maxTop - minTop));

				// draw a straight lines at the end, which will connect first and last line
				path.moveTo(graphWidth + 1, graphHeight - startY);
				// The path starts one pixel past the right edge so the stroke at the newest point
				// is not clipped. Sample i is read from the end of the list, so i = 1 is the
				// newest.
				path.lineTo(graphWidth + 1, graphHeight - lastY);

				for (int i = 1; i <= size; i++) {
					val = this.history.get(size - i).value1;
					int y = (int) (graphHeight * (float) (val - minTop) / (maxTop - minTop));
					path.lineTo(graphWidth - pointSpacing * i, graphHeight - y);
				}
				// Drops back to the baseline at the oldest point and returns to the start, closing
				// the area for the fill.
				path.lineTo(graphWidth - pointSpacing * size, graphHeight - startY);
				path.lineTo(graphWidth + 1, graphHeight - startY);
			} else { // data already between 0 and 100
				// Unscaled values are treated as 0..100, so 50 with graphHeight 144 sits 72 px up.
				int val = this.history.get(size - 1).value1;
				int lastY = graphHeight * val / 100;

				// draw a straight lines at the end, which will connect first and last line
				path.moveTo(graphWidth + 1, graphHeight);
				path.moveTo(graphWidth + 1, graphHeight - lastY);

				for (int i = 1; i <= size; i++) {
					val = this.history.get(size - i).value1;
					int y = graphHeight * val / 100;
					path.lineTo(graphWidth - pointSpacing * i, graphHeight - y);
				}
				path.lineTo(graphWidth - pointSpacing * size, graphHeight);
				path.lineTo(graphWidth + 1, graphHeight);
			}
			paint.setColor(config.graph_color);
			paint.setStyle(Paint.Style.STROKE);
			// The stroke width is half the point spacing, e.g. 2 px for a spacing of 4.
			paint.setStrokeWidth(pointSpacing / 2.0f);
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.FILL);
			// setAlpha after setColor overrides the configured color's alpha, so the fill is
			// always semi-transparent over the stroke.
			paint.setAlpha(128);
			canvas.drawPath(path, paint);

			// The bottom series is drawn only when it is an integer value and hasBottom is set; it
			// reuses the shared path and draws over the same bitmap in graph2_color.
			if (config.bottom_data != null && config.bottom_data.isInteger() && hasBottom) {
				canvas = new Canvas(bitmap);
				paint = new Paint();

				int size1 = this.history.size();
				if (size1 > 0) {
					path.reset();
					if (isScaledType(config.bottom) &&
						minBottom != maxBottom) { // Data needs to be scaled
						// Draw area
						int startY = (-graphHeight * minBottom) / (maxBottom - minBottom);
						int val = this.history.get(size1 - 1).value2;
						int lastY = (int) (graphHeight * (float) (val - minBottom) / (maxBottom - minBottom));

						// draw a straight lines at the end, which will connect first and last line
						path.moveTo(graphWidth + 1, graphHeight - startY);
						path.lineTo(graphWidth + 1, graphHeight - lastY);

						for (int i = 1; i <= size1; i++) {
							val = this.history.get(size1 - i).value2;
							int y = (int) (graphHeight * (float) (val - minBottom) / (maxBottom - minBottom));
							path.lineTo(graphWidth - pointSpacing * i, graphHeight - y);
						}
						path.lineTo(graphWidth - pointSpacing * size1, graphHeight - startY);
						path.lineTo(graphWidth + 1, graphHeight - startY);
					} else { // data already between 0 and 100
						int val = this.history.get(size1 - 1).value2;
						int lastY = graphHeight * val / 100;

						// draw a straight lines at the end, which will connect first and last line
						path.moveTo(graphWidth + 1, graphHeight);
						path.moveTo(graphWidth + 1, graphHeight - lastY);

						for (int i = 1; i <= size1; i++) {
							val = this.history.get(size1 - i).value2;
							int y = graphHeight * val / 100;
							path.lineTo(graphWidth - pointSpacing * i, graphHeight - y);
						}
						path.lineTo(graphWidth - pointSpacing * size1, graphHeight);
						path.lineTo(graphWidth + 1, graphHeight);
					}

					paint.setColor(config.graph2_color);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(pointSpacing / 2.0f);
					canvas.drawPath(path, paint);
					paint.setStyle(Paint.Style.FILL);
					paint.setAlpha(128);
					canvas.drawPath(path, paint);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Rebuilds the RemoteViews on every call, choosing the light or dark layout. All work runs
	 * while holding this object's monitor, so history, ranges and the cached bitmap are not
	 * updated concurrently.
	 */
	@Override
    public final RemoteViews getRemoteView(final lib3c_widget_config config, final Context context, boolean initialize, boolean preview, int filter) {

    	// Update all info only if required

		synchronized (this) {

	    	// save remote views in config
			config.remoteViews = new RemoteViews(context.getPackageName(), light ? R.layout.at_widget_graph_light : R.layout.at_widget_graph);
	
	    	// Update data objects
	        updatePadding(context, config);

	    	// Without both data sources only the empty layout is returned, and no history is
	    	// recorded.
	    	if (config.top_data == null || config.bottom_data == null)
	    		return config.remoteViews;

	    	if (initialize || history.size() == 0) {
	    		synchronized (this) {
	    			int top_raw_data = config.top_data.getDataRaw();
    	            int bottom_raw_data = config.bottom_data.getDataRaw();
    	            if (gfxTable == null) {
    	        		gfxTable = new lib3c_widget_gfx_table(context);
    	        	}
    	
    				// A sample is recorded only on an initialize request or when history is empty,
    				// so plain redraws reuse the existing list.
    				long now = new Date().getTime();
    				
    				// Gap filling triggers only after at least two refresh periods: with
    				// refreshRate 10 s, a 35 s gap qualifies because 35000 >= 20000.
    				if (lastUpdate != 0 && now-lastUpdate >= refreshRate * 2000L) {
    					if (refreshRate != 0) {
	    					if (useService) {
	    						// load history from service
	    						loadHistoryFromService(context, config, lastUpdate, now, top_raw_data, bottom_raw_data);
	    					} else {
		    					// The same 35 s gap gives 35000 / 10000 - 1 = 2 duplicated points;
		    					// the real sample appended below makes 3, roughly matching the
		    					// elapsed periods.
		    					int missingPoints = (int) (((now - lastUpdate) / (refreshRate * 1000)) - 1); // Duplicate last point
		    					for (int lpc=0; lpc<missingPoints; lpc++) {
			    					lib3c_widget_graph graph = new lib3c_widget_graph();
			    					graph.value1 = top_raw_data;
			    					graph.value2 = bottom_raw_data;
			    					history.add(graph);
			    					gfxTable.addHistory(config.widget_id, (new Date()).getTime(), top_raw_data, bottom_raw_data);
			    				}
	    					}
    					}
		        	}
		        	lastUpdate = now;
	        		// Each new sample is persisted to the table as well as added to the list,
	        		// keeping both in step.
	        		gfxTable.addHistory(config.widget_id, (new Date()).getTime(), top_raw_data, bottom_raw_data);
    	         	lib3c_widget_graph graph = new lib3c_widget_graph();
    	         	graph.value1 = top_raw_data;
    	         	graph.value2 = bottom_raw_data;
    	         	history.add(graph);
    	         	int oldSize = history.size();
    	         	// Regulate Values so history does not get bigger than maxSamples
    	         	if (oldSize > maxSamples) {
	    	         	// Drops the oldest samples until the list fits. The table is then told how
	    	         	// many rows to drop, oldSize - maxSamples, so both stores trim by the same
	    	         	// count.
	    	         	while (history.size() > maxSamples) {
	    	         		history.remove(0);
	    	         	}
	    		        gfxTable.regulateHistory(config.widget_id, (oldSize-maxSamples));
    	         	}
	    		}
	        }
	    	
	    	// While the screen is off, the sample is still recorded above but no drawing or text
	    	// is applied.
	    	if (!lib3c_screen_receiver.screenOn)
	        	return config.remoteViews;
	    	
	        config.remoteViews.setImageViewResource(R.id.widget_bg, lib3c_widgets_resources.backgrounds_1x1[0][config.bg_type]);
	    	
	    	// Show Labels on request
	        showLabel(context, config.remoteViews, config);
	    	
	        // Show Icons on request
	        setIconResource(context, config.remoteViews, R.id.widget_icon_top, config.icon_top);
	        setIconResource(context, config.remoteViews, R.id.widget_icon_bottom, config.icon);
	        
	        // Set Intents
	    	at_widget_data_1x1.setShortcutIntent(context, config.remoteViews, config.widget_id, R.id.frame_layout, config.action);
	    	// The label area uses its own action when one is set (anything but -1); otherwise it
	    	// shares the main action.
	    	if (config.action_label != -1)
	    		at_widget_data_1x1.setShortcutIntent(context, config.remoteViews, config.widget_id, R.id.label_bg, config.action_label);
	    	else at_widget_data_1x1.setShortcutIntent(context, config.remoteViews, config.widget_id, R.id.label_bg, config.action);
	
	    	at_widget_data_1x1.setDataText(config.remoteViews, R.id.widget_data_1, config.top, config.top_data);
	    	at_widget_data_1x1.setDataText(config.remoteViews, R.id.widget_data_2, config.bottom, config.bottom_data);
			// A font size of 0 means the layout default is kept.
			if (config.font_size != 0) {
				config.remoteViews.setFloat(R.id.widget_data_1, "setTextSize", config.font_size);
				config.remoteViews.setFloat(R.id.widget_data_2, "setTextSize", config.font_size);
			}

	    	Bitmap bitmap = cachedBitmap;
	    	try {
	    		// Ranges are recomputed from the current history right before drawing, since both
	    		// draw methods depend on them.
	    		updateRange(config);
		    	if (graphType == 1) {
		    		bitmap = drawAreaGraph(config, bitmap);
		    	} else {
		    		bitmap = drawLineGraph(config, bitmap);
		    	}
	    	} catch (Exception e) {
	    		Log.e("3c.widgets", "Failed to draw widget graph", e);
	    	}
	    	cachedBitmap = bitmap;
	    	if (bitmap != null)
	    		config.remoteViews.setImageViewBitmap(R.id.widget_graph, bitmap);

			// The min/max legend is hidden for index 19 or when the legend is turned off.
			if (config.top == 19 || !showLegend) {
				config.remoteViews.setViewVisibility(R.id.min_max, View.GONE);
			} else {
				config.remoteViews.setViewVisibility(R.id.min_max, View.VISIBLE);
		    	// A range of exactly 0..100 needs no labels, so the min label is blanked and max1
		    	// is hidden.
		    	if (minTop != 0 || maxTop != 100) {                                   
		    		config.remoteViews.setTextViewText(R.id.widget_data_min1, config.top_data.getDataString(minTop));
		    		config.remoteViews.setTextViewText(R.id.widget_data_max1, config.top_data.getDataString(maxTop));
		    		config.remoteViews.setTextColor(R.id.widget_data_min1, config.graph_color);
		    		config.remoteViews.setTextColor(R.id.widget_data_max1, config.graph_color);
					config.remoteViews.setFloat(R.id.widget_data_min1, "setTextSize", textSize);
					config.remoteViews.setFloat(R.id.widget_data_max1, "setTextSize", textSize);
		            config.remoteViews.setViewVisibility(R.id.widget_data_max1, View.VISIBLE);
		    	} else {
		    		config.remoteViews.setTextViewText(R.id.widget_data_min1, " ");
		            config.remoteViews.setViewVisibility(R.id.widget_data_max1, View.GONE);
		    	}
		    	
		    	// Bottom labels appear only when the bottom range differs from the top range;
		    	// merged temperature ranges therefore show one set of labels.
		    	if (config.bottom_data != null && config.bottom_data.isInteger() && hasBottom &&
		    			(minBottom != minTop || maxBottom != maxTop)) {
		    		// A bottom maximum that is 0 or equal to the top's is hidden, and max1 reverts
		    		// to the text color because it no longer identifies only the top graph.
		    		if (maxBottom != 0 && maxBottom != maxTop) {
		    			config.remoteViews.setTextViewText(R.id.widget_data_max2, config.bottom_data.getDataString(maxBottom));
		    			config.remoteViews.setTextColor(R.id.widget_data_max2, config.graph2_color);
						config.remoteViews.setFloat(R.id.widget_data_max2, "setTextSize", textSize);
			            config.remoteViews.setViewVisibility(R.id.widget_data_max2, View.VISIBLE);
		    		} else {
		    			config.remoteViews.setTextColor(R.id.widget_data_max1, config.text_color);
			            config.remoteViews.setViewVisibility(R.id.widget_data_max2, View.GONE);
		    		}
		    		if (minBottom != 0 && minBottom != minTop) {
		    			config.remoteViews.setTextViewText(R.id.widget_data_min2, config.bottom_data.getDataString(minBottom));
		    			config.remoteViews.setTextColor(R.id.widget_data_min2, config.graph2_color);
						config.remoteViews.setFloat(R.id.widget_data_min2, "setTextSize", textSize);
			            config.remoteViews.setViewVisibility(R.id.widget_data_min2, View.VISIBLE);
		    		} else {
		    			config.remoteViews.setTextColor(R.id.widget_data_min1, config.text_color);
			            config.remoteViews.setViewVisibility(R.id.widget_data_min2, View.GONE);
		    		}
		    	} else {
	    			config.remoteViews.setTextColor(R.id.widget_data_min1, config.text_color);
		            config.remoteViews.setViewVisibility(R.id.widget_data_min2, View.GONE);
	    			config.remoteViews.setTextColor(R.id.widget_data_max1, config.text_color);
		            config.remoteViews.setViewVisibility(R.id.widget_data_max2, View.GONE);
		    	}
			}
    	}

        return config.remoteViews;
    }
	
	/**
	 * Draws one segment per consecutive pair of visible samples. Each segment is colored by
	 * direction: rising uses the up color, falling the down color, and flat the base color.
	 */
	public final Bitmap drawLineGraph(lib3c_widget_config config, Bitmap bitmap) {
		updateWindow();
    	if (bitmap != null)
    		bitmap.eraseColor(Color.TRANSPARENT);
    	else bitmap = Bitmap.createBitmap(graphWidth, graphHeight, Bitmap.Config.ARGB_8888);
    	
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();

		// Draw grid
		drawGrid(canvas, paint, config);

		// Draw lines
		int len = this.history.size();
		// At least two samples are needed to form a segment.
		if (len >= 2) {
			int prev, y;
			paint.setStrokeWidth(1.5f);
			paint.setColor(config.graph_color);

			if (startIndex >= 0 && startIndex < count - 1) {

				if (isScaledType(config.top) && maxTop != minTop) {
					// Integer scaling: (value - min) * graphHeight / (max - min), so with range
					// 0..200 and height 144, a value of 50 maps to 36.
					prev = (history.get(startIndex).value1 - minTop) * graphHeight / (maxTop - minTop);

					for (int i = startIndex + 1; i < count; i++) {
						y = (this.history.get(i).value1 - minTop) * graphHeight / (maxTop - minTop);
						if (y == prev) {
							paint.setColor(config.graph_color);
						} else if (y > prev) {
							paint.setColor(config.graph_up_color);
						} else {
							paint.setColor(config.graph_down_color);
						}
						// Sample i is drawn at offsetX + (i - startIndex) * xScale, so visible
						// samples stay right-aligned after updateWindow.
						canvas.drawLine(offsetX + (i - startIndex) * xScale, graphHeight - prev, offsetX + (i + 1 - startIndex) * xScale, graphHeight - y, paint);
						prev = y;
					}
					// When the range spans zero, a reference line marks the zero level, using the
					// same height formula as the area graph's baseline.
					if (maxTop > 0 && minTop < 0) { // draw a line how 0 level is
						// ANDing with 0xccffffff clears some alpha bits of the graph color, so the
						// reference line is no more opaque than the graph color itself.
						paint.setColor(config.graph_color & 0xccffffff);
						y = graphHeight - (-(graphHeight * minTop) / (maxTop - minTop));
						canvas.drawLine(offsetX + xScale, y, offsetX + (count - startIndex) * xScale, y, paint);
					}
				} else {
					prev = this.history.get(startIndex).value1 * graphHeight / 100;
					for (int i = startIndex + 1; i < count; i++) {
						y = this.history.get(i).value1 * graphHeight / 100;
						if (y == prev) {
							paint.setColor(config.graph_color);
						} else if (y > prev) {
							paint.setColor(config.graph_up_color);
						} else {
							paint.setColor(config.graph_down_color);
						}

						canvas.drawLine(offsetX + (i - startIndex) * xScale, graphHeight - prev, offsetX + (i + 1 - startIndex) * xScale, graphHeight - y, paint);
						prev = y;
					}
				}

				// The bottom series repeats the top logic with value2, its own range and the
				// graph2 colors.
				if (config.bottom_data != null && config.bottom_data.isInteger()) {
					paint.setColor(config.graph2_color);
					if (hasBottom) {
						if (startIndex >= 0 && startIndex < count - 1) {
							if (isScaledType(config.bottom) && maxBottom != minBottom) {
								prev = (history.get(startIndex).value2 - minBottom) * graphHeight / (maxBottom - minBottom);

								for (int i = startIndex + 1; i < count; i++) {
									y = (this.history.get(i).value2 - minBottom) * graphHeight / (maxBottom - minBottom);
									if (y == prev) {
										paint.setColor(config.graph2_color);
									} else if (y > prev) {
										paint.setColor(config.graph2_up_color);
									} else {
										paint.setColor(config.graph2_down_color);
									}
									canvas.drawLine(offsetX + (i - startIndex) * xScale, graphHeight - prev, offsetX + (i + 1 - startIndex) * xScale, graphHeight - y, paint);
									prev = y;
								}
								if (maxBottom > 0 && minBottom < 0) { // draw a line how 0 level is
									paint.setColor(config.graph2_color & 0xaaffffff);
									y = graphHeight - (-(graphHeight * minBottom) / (maxBottom - minBottom));
									canvas.drawLine(offsetX + xScale, y, offsetX + (count - startIndex) * xScale, y, paint);
								}
							} else {
								prev = this.history.get(startIndex).value2 * graphHeight / 100;
								for (int i = startIndex + 1; i < count; i++) {
									y = this.history.get(i).value2 * graphHeight / 100;
									if (y == prev) {
										paint.setColor(config.graph2_color);
									} else if (y > prev) {
										paint.setColor(config.graph2_up_color);
									} else {
										paint.setColor(config.graph2_down_color);
									}

									canvas.drawLine(offsetX + (i - startIndex) * xScale, graphHeight - prev, offsetX + (i + 1 - startIndex) * xScale, graphHeight - y, paint);
									prev = y;
								}
							}
						}
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * Must run before getRemoteView: it loads all per-widget settings into config, fixes the graph
	 * geometry and restores history from the table.
	 */
	@Override
	public void initialize(lib3c_widget_config config, Context context) {
    	// Update data objects
        config.font_size = lib3c_widgets.getWidgetFontSize(context, config.widget_id);
        config.icon_top = lib3c_widgets.getWidgetIconTop(context, config.widget_id);
        config.icon = lib3c_widgets.getWidgetIconBottom(context, config.widget_id);
        config.padding_bottom = lib3c_widgets.getWidgetPaddingBottom(context, config.widget_id);
        config.padding_top = lib3c_widgets.getWidgetPaddingTop(context, config.widget_id);
		// fixup for Android 12+ rounded corners: increase padding
    	if (AppHelper.isSdkAtLeast( Build.VERSION_CODES.S ) && (config.show_label != 2 || !lib3c_widgets_resources.widget_supports_rounding[config.bg_type])) {
    		int corner = (int) context.getResources().getDimension(android.R.dimen.system_app_widget_background_radius);
			config.padding_top += corner / 2;
    		if (config.show_label == 2)
    			config.padding_bottom += corner / 2;
		}
    	config.top = lib3c_widgets.getWidgetTopLeft(context, config.widget_id);
    	config.bottom = lib3c_widgets.getWidgetBottomLeft(context, config.widget_id);
    	// A negative bottom index disables the bottom graph. Values below -1 still name a field
    	// through -2 - value, e.g. -5 gives 3, while -1 stays -1.
    	if (config.bottom < 0) {
    		hasBottom = false;
			if (config.bottom < -1)
    			config.bottom = -2 - config.bottom;
    	} else {
			hasBottom = true;
		}
        showLegend = lib3c_widgets.getWidgetGraphLegend(context, config.widget_id);
        showGrid = lib3c_widgets.getWidgetGraphGrid(context, config.widget_id);

        config.top_data = lib3c_widget_data.getWidgetData(context, config, config.top); 
        config.bottom_data = lib3c_widget_data.getWidgetData(context, config, config.bottom); 

        // Graph Configuration
		config.text_color = lib3c_widgets.getWidgetTextColor(context, config.widget_id);

		light = config.isLight();

		// A text color of 0 means unset and falls back to black on light themes, white otherwise.
		if (config.text_color == 0) {
			if (light) {
				config.text_color = Color.BLACK;
			}
			else {
				config.text_color = Color.WHITE;
			}
		}

		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Size is computed only once. With density 2, the width is 288 px and the height 144 px; a
        // large screen doubles the density first.
        if (graphWidth == 0) {
        	float density = metrics.density;
			// double size on large screens
			if (ViewHelpers.isLargeScreen(context)) density *= 2.0f;
        	graphWidth = (int) (144.0f * density + 0.5f);
        	graphHeight = (int) (density * 72.0f + 0.5f);
        }
		textSize = graphHeight / 8.0f / context.getResources().getDisplayMetrics().density;
		// The text size from the line above is always replaced here: 0.6 times the configured font
		// size, or 9 when none is set.
		if (config.font_size != 0)
			textSize = config.font_size * 0.6f;
		else textSize = 9;
		graphType = lib3c_widgets.getWidgetGraphType(context, config.widget_id);
        config.text_color = lib3c_widgets.getWidgetTextColor(context, config.widget_id);
        
        // Graph Colors
        config.avg_color = lib3c_widgets.getWidgetEstAvgColor(context, config.widget_id);
        config.rt_color = lib3c_widgets.getWidgetEstRTColor(context, config.widget_id);
        config.cur_color = lib3c_widgets.getWidgetEstCurColor(context, config.widget_id);
		config.graph_color = lib3c_widgets.getWidgetGraphColor(context, config.widget_id);
        config.graph2_color = lib3c_widgets.getWidgetGraph2Color(context, config.widget_id);

		// A configured graph color is shaded for the direction colors: brightness times 1.1 gives
		// the down color and times 0.9 gives the up color. The mask keeps the original alpha, e.g.
		// alpha 0x80 gives mask 0x80ffffff.
		if (config.graph_color != 0) {
			float[] tval = new float[3];
			Color.colorToHSV(config.graph_color, tval);
			int alpha = Color.alpha(config.graph_color);
			tval[2] *= 1.1;
			config.graph_down_color = Color.HSVToColor(tval) & (alpha << 24 | 0xffffff);
			// Dividing first restores the original brightness, so the up color is 0.9 times the
			// original, not 0.99.
			tval[2] /= 1.1;
			tval[2] *= 0.9;
			config.graph_up_color = Color.HSVToColor(tval) & (alpha << 24 | 0xffffff);
		} else {
			if (light) {
				config.graph_color = Color.BLACK;
				config.graph_down_color = 0xff008f00;
				config.graph_up_color = 0xffaf0000;
			} else {
				config.graph_color = Color.WHITE;
				// For index 17 the dark-theme up and down colors are swapped compared with all
				// other indices.
				config.graph_down_color = (config.top == 17 ? 0xff20ff20 : 0xffff2020);
				config.graph_up_color = (config.top == 17 ? 0xffff2020 : 0xff20ff20);
			}
		}

		// The second series derives its shades the same way but without the alpha mask.
		if (config.graph2_color != 0) {
			float[] tval = new float[3];
			Color.colorToHSV(config.graph2_color, tval);
			tval[2] *= 1.1;
			config.graph2_down_color = Color.HSVToColor(tval);
			tval[2] /= 1.1;
			tval[2] *= 0.9;
			config.graph2_up_color = Color.HSVToColor(tval);
		} else {
			if (light) {
				config.graph2_color = Color.BLACK;
				config.graph2_down_color = 0xff008f00;
				config.graph2_up_color = 0xffaf0000;
			} else {
				config.graph2_color = Color.WHITE;
				config.graph2_down_color = (config.bottom == 17 ? 0xff20ff20 : 0xffff2020);
				config.graph2_up_color = (config.bottom == 17 ? 0xffff2020 : 0xff20ff20);
			}
		}

     	// 2px spaces between points
		pointSpacing = (int) (metrics.density * 2);
		xScale = pointSpacing;
		// With density 2, pointSpacing is 4 and maxSamples is 288 / 4 = 72.
		maxSamples = graphWidth / pointSpacing;

		refreshRate = lib3c_widgets.getWidgetGfxRefreshRate(context);
         
		if (gfxTable == null) {
			gfxTable = new lib3c_widget_gfx_table(context);
		}
		// Stored history is read only on first use, so a list already in memory survives repeated
		// initialize calls.
		if (history.size() == 0) {
			history = gfxTable.getHistory(config.widget_id);
			lastUpdate = gfxTable.last_update;

			if (history.size() < maxSamples && useService) {
				int top_raw_data = 0, bottom_raw_data = 0;
				long now = new Date().getTime();
				// With no stored timestamp, the start is backdated by the missing samples times
				// the refresh period, e.g. 72 missing at 10 s gives 720000 ms, so the service
				// fills a whole graph.
				if (lastUpdate == 0)
					lastUpdate = now - (maxSamples-history.size())*refreshRate*1000L; // mimic previous samples

				// Failures reading the current values leave the defaults at 0 rather than aborting
				// initialization.
				try {
					top_raw_data = config.top_data.getDataRaw();
					bottom_raw_data = config.bottom_data.getDataRaw();
				} catch (Exception e) {
					// ignore
				}
				// load history from service
				loadHistoryFromService(context, config, lastUpdate, now, top_raw_data, bottom_raw_data);
			}
		}
	}

	/**
	 * Asks the battery service for samples between the two timestamps at refreshRate spacing. Each
	 * record is appended to history and persisted. Any failure is only logged, so the widget keeps
	 * whatever history it already has.
	 */
	@SuppressWarnings("unchecked")
	public final void loadHistoryFromService(final Context context, final lib3c_widget_config config, final long startTs, final long endTs, final int defaultTop, final int defaultBottom) {
		try {
			BatteryMonitor monitor = BatteryMonitor.connectBatteryService(context);
			if (monitor != null) {
				lib3c_graphic_history datas = ((ChargingStatus) monitor.service).getGraphicHistory(config.top, config.bottom, startTs, endTs, refreshRate, defaultTop, defaultBottom);

				if (datas == null || datas.history == null || datas.history.size() == 0) {
					Log.e("3c.widgets", "Failed to load battery history from service " + datas + " / " + (datas != null ? datas.history : ""));
				}
				else {
					// The records carry no time of their own; timestamps are synthesized from
					// startTs, stepping refreshRate seconds per record in list order.
					long ts = startTs;
					int step = refreshRate * 1000;
					for (int[] record : (ArrayList<int[]>) datas.history) {
						lib3c_widget_graph graph = new lib3c_widget_graph();
						// Index 0 of each record holds the top value and index 1 the bottom value.
						graph.value1 = record[0];
						graph.value2 = record[1];
						graph.ts = ts;
						history.add(graph);
						if (gfxTable == null) {
							gfxTable = new lib3c_widget_gfx_table(context);
						}
						gfxTable.addHistory(config.widget_id, ts, graph.value1, graph.value2);
						ts += step;
					}
				}
			} else {
				Log.e("3c.widgets", "Failed to load battery history from undefined service");
			}
		} catch (Exception e) {
			Log.e("3c.widgets", "Failed to load battery history", e);
		}
	}

	/**
	 * Draws the optional border and hour lines, and a zero line for some top types. It leaves the
	 * paint set to graph_color, anti-aliased and dithered.
	 */
	public final void drawGrid(Canvas canvas, Paint paint, lib3c_widget_config config) {
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setAlpha(0xff);
		if (light) {
			paint.setColor(0x40000000);
		} else {
			paint.setColor(0x60ffffff);
		}
		if (showGrid) {
			canvas.drawLine(0, 0, graphWidth, 0, paint);
			canvas.drawLine(0, graphHeight - 1, graphWidth, graphHeight - 1, paint);
		}
		paint.setStrokeWidth(1);
		// Draw vertical lines for available Data
		if (showGrid && refreshRate != 0) {
			// Spacing is one hour of samples: 3600 / refreshRate samples times xScale pixels, e.g.
			// 60 s and 4 px gives 240 px. Lines run leftward from the right edge.
			int length = (int) (xScale * (3600 / refreshRate));
			int x = graphWidth;
			while (x >= 0) {
				canvas.drawLine(x, 0, x, graphHeight, paint);
				x -= length;
			}
		}

		// Draw horizontal zero line
		if (maxTop != minTop) {
			// The height of value zero, the same baseline formula used by the graphs; the line is
			// drawn only when it falls strictly inside the graph.
			int top = (-graphHeight * minTop) / (maxTop - minTop);
			if (BatteryDataType.values()[config.top] == BatteryDataType.BATT_CONSUME_MA
					|| BatteryDataType.values()[config.top] == BatteryDataType.BATT_CONSUME_MW
					|| BatteryDataType.values()[config.top] == BatteryDataType.BATT2_CONSUME_MA
					|| BatteryDataType.values()[config.top] == BatteryDataType.BATT2_CONSUME_MW
					|| BatteryDataType.values()[config.top] == BatteryDataType.DUAL_BATT_CONSUME_MA
					|| BatteryDataType.values()[config.top] == BatteryDataType.DUAL_BATT_CONSUME_MW
					|| BatteryDataType.values()[config.top] == BatteryDataType.BATT_PERCENT_HOUR) {
				if (top > 0 && top < graphHeight) {
					if (light) {
						paint.setColor(0x40000000);
					} else {
						paint.setColor(0x60ffffff);
					}
					canvas.drawLine(0, graphHeight - top, graphWidth, graphHeight - top, paint);
				}
			}
		}

		if (hasBottom && maxBottom != minBottom && config.bottom >= 0) {
			int top = (-graphHeight * minBottom) / (maxBottom - minBottom);
			// The bottom zero line also depends on the top field's type, which is tested again
			// here.
			if (BatteryDataType.values()[config.top] == BatteryDataType.BATT_CONSUME_MA
					|| BatteryDataType.values()[config.top] == BatteryDataType.BATT_CONSUME_MW
					|| BatteryDataType.values()[config.top] == BatteryDataType.BATT2_CONSUME_MA
					|| BatteryDataType.values()[config.top] == BatteryDataType.BATT2_CONSUME_MW
					|| BatteryDataType.values()[config.top] == BatteryDataType.DUAL_BATT_CONSUME_MA
					|| BatteryDataType.values()[config.top] == BatteryDataType.DUAL_BATT_CONSUME_MW
					|| BatteryDataType.values()[config.top] == BatteryDataType.BATT_PERCENT_HOUR) {
				if (top > 0 && top < graphHeight) {
					if (light) {
						paint.setColor(0x40000000);
					} else {
						paint.setColor(0x60ffffff);
					}
					canvas.drawLine(0, graphHeight - top, graphWidth, graphHeight - top, paint);
				}
			}
		}

		paint.setColor(config.graph_color);
	}

    @Override
	public final void uninitialize(lib3c_widget_config config, Context context, final int reason) {
    	// The parent class is torn down first; then the in-memory history is cleared, the bitmap
    	// is recycled and the table is closed. The table rows themselves are not deleted here.
    	super.uninitialize(config, context, reason);
    	
    	history.clear();
    	if (cachedBitmap != null) {
    		cachedBitmap.recycle();
    		cachedBitmap = null;
    	}

		gfxTable.close();
    }
}
