/*
 * Renders a one-cell round gauge widget. initialize reads the widget's stored settings into the
 * shared config and sizes the gauge for a quality multiplier. createGaugeBitmap draws a disc, one
 * or two centred text lines and a ring gauge onto a bitmap. getRemoteView puts that bitmap, with
 * icons, labels and tap actions, into a RemoteViews. The sizing fields set by initialize
 * (diameter, strokes, arcBounds, shadowOffset, reversed) are read by createGaugeBitmap, so
 * initialize must run first. getRemoteView caches the last raw value and top string, and rebuilds
 * only when these, the plugged state, a force flag or a missing view call for it.
 */
package ccc71.at.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import app.core.BatteryMonitor;
import app.core.BatteryStatus;
import app.core.ChargingStatus;

import lib3c.widgets.R;
import lib3c.widgets.data.lib3c_widget_config;
import lib3c.widgets.data.lib3c_widget_data;
import lib3c.widgets.lib3c_widget_base;
import lib3c.widgets.lib3c_widgets;

public class at_widget_single extends at_widget_data_1x1 {
	/**
	 * Scale factor for the bitmap. Each unit adds 72dp of diameter, so a larger value gives a
	 * sharper bitmap that the launcher scales down.
	 */
	public int quality = 2;
	public int diameter;
	public int gaugeStroke;
	public int emptyGaugeStroke;
	public RectF arcBounds;
	public int shadowOffset;
	/**
	 * Starts at -1 so that the first plugged-state check always differs and forces a rebuild.
	 */
	public int plugState = -1;
	/**
	 * Cache of the last gauge value and top string drawn. getRemoteView compares new data against
	 * them to skip rebuilding.
	 */
	public Integer lastRawData = null;
	public String lastDataString = null;
	public boolean reversed;

	/**
	 * Returns the largest integer quality whose bitmap, at 4 bytes per ARGB_8888 pixel, fits
	 * within one screen's worth of pixels. For example, on a 1080x1920 screen at density 3, the
	 * screen takes 8294400 bytes. One side at quality 1 is 220 px, or 193600 bytes, a ratio of
	 * 42.84. Its square root, 6.54, truncates to 6. The square root is needed because the bitmap
	 * area grows with the square of quality.
	 */
	static public int getMaxWidgetQuality(Context ctx) {
		int wsize = ctx.getResources().getDisplayMetrics().heightPixels * ctx.getResources().getDisplayMetrics().widthPixels * 4;
		int dp_px = (int)(72 * ctx.getResources().getDisplayMetrics().density + 0.5f + 4);
		int asize = dp_px * 4 * dp_px;
		float factor = wsize / (float)asize;
		factor = (float)Math.sqrt(factor);
		return (int)factor;
	}
	
	@Override
	public final void initialize(lib3c_widget_config old_config, Context ctx) {
		// The value written into top here is replaced further down, when top is set to the
		// centre-text selection.
		quality = old_config.top = lib3c_widgets.getWidgetQuality(ctx, old_config.widget_id);
		int maxQuality = getMaxWidgetQuality(ctx);
		// Clamps quality to the screen limit. A limit of 0 on a small screen still leaves quality
		// at least 1.
		if (maxQuality < quality) {
			if (maxQuality > 0)
				quality = maxQuality;
			else 
				quality = 1;
		}
		float density = ctx.getResources().getDisplayMetrics().density;
		old_config.gauge_size = lib3c_widgets.getWidgetGaugeSize(ctx, old_config.widget_id);
		old_config.empty_gauge_size = lib3c_widgets.getWidgetEmptyGaugeSize(ctx, old_config.widget_id);
		old_config.font_size = lib3c_widgets.getWidgetFontSize(ctx, old_config.widget_id);
		old_config.max_gauge_percent_colors = -1;
		for (int i=0; i<5; i++) {
			old_config.gauge_colors[i] = lib3c_widgets.getSingleColor(ctx, old_config.widget_id, i); 
			old_config.gauge_percent_colors[i] = lib3c_widgets.getSinglePercent(ctx, old_config.widget_id, i); 
			// max_gauge_percent_colors takes the first slot whose threshold is 0, or slot 4 if
			// none is. It is reset to -1 before the scan and set only while it is still -1.
			if (old_config.gauge_percent_colors[i] == 0 || i == 4) {
				if (old_config.max_gauge_percent_colors == -1)
					old_config.max_gauge_percent_colors = i;
			}
		}
		// For example, quality 2 at density 3 gives a diameter of 432. gaugeStroke is then
		// 432/15=28, which gauge_size 4 scales to 5*28/10=14. The empty ring is 14/3=4, scaled the
		// same way by empty_gauge_size.
		diameter = (int)(quality * 72 * density + 0.5f); 
		gaugeStroke = diameter / 15;
		gaugeStroke = (old_config.gauge_size + 1) * gaugeStroke / 10;
		emptyGaugeStroke = gaugeStroke / 3;
		emptyGaugeStroke = (old_config.empty_gauge_size + 1) * emptyGaugeStroke / 10;
		// Inset by half a stroke, so that the stroked arc stays inside the diameter square.
		arcBounds = new RectF(gaugeStroke/2f, gaugeStroke/2f, diameter  - gaugeStroke / 2f, diameter - gaugeStroke / 2f);
		// Unary minus binds before the shift, so this is (-diameter)>>1. That floors: 432 gives
		// -216, and 433 gives -217. It centres the box on the origin to match the canvas
		// translation in createGaugeBitmap.
		arcBounds.offset(-diameter >> 1, -diameter >> 1);
		shadowOffset = 2 * quality;
			
		old_config.text_color = lib3c_widgets.getWidgetTextColor(ctx, old_config.widget_id);
		old_config.avg_color = lib3c_widgets.getWidgetEstAvgColor(ctx, old_config.widget_id);
		old_config.rt_color = lib3c_widgets.getWidgetEstRTColor(ctx, old_config.widget_id);
		old_config.cur_color = lib3c_widgets.getWidgetEstCurColor(ctx, old_config.widget_id);
		old_config.graph_color = lib3c_widgets.getWidgetGraphColor(ctx, old_config.widget_id);
		old_config.graph2_color = lib3c_widgets.getWidgetGraph2Color(ctx, old_config.widget_id);
		old_config.bg_type = lib3c_widgets.getWidgetBGColor(ctx, old_config.widget_id);

		old_config.center = lib3c_widgets.getWidgetSingleGauge(ctx, old_config.widget_id);
		// center is 1-based, hence the -1 when fetching its data. top and bottom are used as
		// given.
		old_config.center_data = lib3c_widget_data.getWidgetData(ctx, old_config, old_config.center - 1);
		old_config.top = lib3c_widgets.getWidgetSingleCenter(ctx, old_config.widget_id);
		// A top setting of -1 makes the text show the same data as the gauge.
		if (old_config.top == -1) {
			old_config.top = old_config.center - 1;
			old_config.top_data = old_config.center_data;		
		}
		else {
			old_config.top_data = lib3c_widget_data.getWidgetData(ctx, old_config, old_config.top);
		}
		old_config.bottom = lib3c_widgets.getWidgetSingleCenter2(ctx, old_config.widget_id);
		if (old_config.bottom != -1) {
			old_config.bottom_data = lib3c_widget_data.getWidgetData(ctx, old_config, old_config.bottom);
		}
		else {
			old_config.bottom_data = null;
		}

		// Picks which gradient tables createGaugeBitmap uses. With no gauge data it defaults to
		// false.
		reversed = old_config.center_data == null ? false : old_config.center_data.isReversed();
		old_config.icon_top = lib3c_widgets.getSingleWidgetIconTop(ctx, old_config.widget_id);
		old_config.icon = lib3c_widgets.getSingleWidgetIconBottom(ctx, old_config.widget_id);
		old_config.padding_bottom = lib3c_widgets.getWidgetPaddingBottom(ctx, old_config.widget_id);
		old_config.padding_top = lib3c_widgets.getWidgetPaddingTop(ctx, old_config.widget_id);
	}

	@Override
	public final void uninitialize(lib3c_widget_config old_config, Context ctx, int id) {
		// Clearing the cached view makes the next getRemoteView call rebuild unconditionally.
		old_config.remoteViews = null;
	}
	
	/**
	 * All four colour tables hold 7 entries, one per gradientPositions stop, as SweepGradient
	 * needs. Each starts and ends on the same colour, so the sweep joins up at the top. The graph2
	 * tables carry alpha 0x80 where the others carry 0xFF.
	 */
	public final int []reversedGraph2Colors = {
		0x8050D3FF, 
		0x8060FF60, 
		0x80FFFFFF, 
		0x80FFFF60, 
		0x80FF8840, 
		0x80FF6060, 
		0x8050D3FF 
	};
	

	public final int []reversedGraphColors = {
		0xFF50D3FF, 
		0xFF60FF60, 
		0xFFFFFFFF, 
		0xFFFFFF60, 
		0xFFFF8840, 
		0xFFFF6060, 
		0xFF50D3FF 
	};

	public final int []graph2Colors = {
		0x80FF6060, 
		0x80FF8840, 
		0x80FFFF60, 
		0x80FFFFFF, 
		0x8060FF60, 
		0x8050D3FF, 
		0x80FF6060 
	};
	
	public final int []graphColors = {
		0xFFFF6060,
		0xFFFF8840,
		0xFFFFFF60,
		0xFFFFFFFF,
		0xFF60FF60,
		0xFF50D3FF,
		0xFFFF6060
	};
	
	/**
	 * The last stop span, 0.985 to 1.0, is short, so the return to the first colour happens in the
	 * final 1.5% of the circle.
	 */
	public final float [] gradientPositions = {
		0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 0.985f, 1.0f
	};
	
	public final Bitmap createGaugeBitmap(Context ctx, lib3c_widget_config config) {
		// The bitmap is larger than the gauge by twice the shadow offset, which leaves room for
		// offset shadows.
		final int size = diameter + shadowOffset * 2;
		final Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		final int percent = config.center_data == null ? 0 : config.center_data.getDataPercent();
		String top = config.top_data == null ? "n/a" : config.top_data.getDataString();
		String bottom = config.bottom_data == null ? null : config.bottom_data.getDataString();
		Rect bounds = new Rect();
		Rect boundsBottom = new Rect();
		if (top.length() == 0)
			top = "n/a";
		Canvas canvas = new Canvas(result);
		final Paint paint = new Paint();

		// draw background
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(config.bg_type);
		paint.setStrokeWidth(diameter >> 1);
		// A stroke half the diameter wide, on a radius of a quarter, covers radii 0 to diameter/2,
		// which fills a disc.
		canvas.drawCircle(diameter >> 1, diameter >> 1, diameter >> 2, paint);

		// add shadow
		int textColor = config.text_color;
		int alpha;
		int[] graph = reversedGraphColors;
		int[] graph2 = graphColors;
		int inx;
		// A text colour of 0 means the colour follows the percentage. inx = percent*5/100, clamped
		// to 0..5; 73% gives index 3. The table is reversedGraphColors when reversed, else
		// graphColors.
		if (textColor == 0) {
	    	inx = percent * (graph2.length - 2) / 100;
	    	if (inx > (graph2.length - 2))
	    		inx = (graph2.length - 2);
	    	else if (inx < 0)
	    		inx = 0;
			if (reversed)
				textColor = graph[inx];
			else
				textColor = graph2[inx];
			if (textColor == 0)
				textColor = 0xFFBBBBBB;
			alpha = 0xAA;
		}
		else {
			// With an explicit text colour, the top data's own colour is used. The shadow alpha is
			// capped at 0xAA.
			if (config.top_data != null)
				textColor = config.top_data.getColor();
			alpha = Math.min(0xAA, Color.alpha(textColor));
		}
		paint.setColor(textColor);
		// alpha<<24 makes a black shadow with that alpha.
		paint.setShadowLayer((shadowOffset + 1) >> 1, shadowOffset, shadowOffset, alpha << 24);
		// The text is measured at size 12 first, so the fitting size can be found by proportion.
		paint.setTextSize(12);
		paint.getTextBounds(top, 0, top.length(), bounds);
		Rect maxBounds = bounds;
		if (bottom != null) {
			paint.getTextBounds(bottom, 0, bottom.length(), boundsBottom);
			if (boundsBottom.width() > bounds.width())
				maxBounds = boundsBottom;
		}
		float textSize = paint.getTextSize();
		float factor1 = (diameter - ((bottom == null ? 0 : 0.5f) + 3) * gaugeStroke) * textSize / maxBounds.width();
		float factor2 =  (diameter - gaugeStroke * 5) * textSize / maxBounds.height();
		float scale = Math.min(factor1, factor2);
		if (config.font_size != 0) {
			// A non-zero font_size overrides the fit. 10 at density 3 and quality 2 gives 60.
			scale = config.font_size * ctx.getResources().getDisplayMetrics().density * quality;
		}		
		paint.setTextSize(scale);
		paint.getTextBounds(top, 0, top.length(), bounds);
		
		// With two lines, each line's height must fit in half of the space left inside the ring.
		// Otherwise the size is shrunk by that ratio and the text measured again.
		if (bottom != null && (diameter / 2f - 2f * Math.max(gaugeStroke, emptyGaugeStroke)) / 2f < bounds.height()) {
			paint.setTextSize(scale * (diameter / 2f - 2f * Math.max(gaugeStroke, emptyGaugeStroke)) / 2f / bounds.height());
			paint.getTextBounds(top, 0, top.length(), bounds);
		}
		
		if (bottom != null) {
			paint.getTextBounds(bottom, 0, bottom.length(), boundsBottom);
		}
		
		paint.setStyle(Paint.Style.FILL);
		if (config.bottom_data == null) {
			// A single line's baseline at (diameter+height)/2 centres the text vertically. With
			// two lines, the top line sits above the middle and the bottom line below it.
			canvas.drawText(top, (diameter - bounds.width()) / 2.0f, (float)(diameter + bounds.height())/2f, paint);
		}
		else {
			canvas.drawText(top, (diameter - bounds.width()) / 2.0f, diameter / 2.0f - bounds.height(), paint);
		}
		
		if (config.bottom_data != null && bottom != null) {
			int color = config.bottom_data.getColor();
			int alpha2 = Math.min(0xAA, Color.alpha(color));
			paint.setColor(color);
			paint.setShadowLayer((shadowOffset + 1) >> 1, shadowOffset, shadowOffset, alpha2 << 24);
			
			canvas.drawText(bottom, (diameter - boundsBottom.width()) / 2.0f, diameter / 2.0f + 2 * boundsBottom.height(), paint);
		}
		
		paint.setStyle(Paint.Style.STROKE);
		
		// Moves the origin to the gauge centre and rotates by -90, so 0 degrees points up and the
		// sweep runs clockwise from 12 o'clock.
		canvas.translate(diameter >> 1, diameter >> 1);
		canvas.rotate(-90);

		// add shadow
		if (config.graph2_color == 0) {
			if (reversed)
				paint.setShader(new SweepGradient(0 , 0, reversedGraph2Colors, gradientPositions));
			else
				paint.setShader(new SweepGradient(0 , 0, graph2Colors, gradientPositions));
			alpha = 0xAA;
		}
		else {
			alpha = Math.min(0xAA, Color.alpha(config.graph2_color));
			paint.setColor(config.graph2_color);
		}
		
		paint.setShadowLayer(shadowOffset, -shadowOffset, shadowOffset, alpha << 24);
		
		paint.setStrokeWidth(emptyGaugeStroke);
		canvas.drawArc(arcBounds, 0, 360, false, paint);
		
		int graphColor = config.graph_color;
		// Scans down from max_gauge_percent_colors and takes the first slot whose threshold is
		// above percent. With thresholds 100,75,50,25,0 and 60%, slots 4, 3 and 2 fail and slot 1
		// (75) wins. If no slot wins, graph_color stays.
		if (graphColor != 0) {
			for (int top_max_percent = config.max_gauge_percent_colors; top_max_percent >= 0; top_max_percent--) {
				if (percent < config.gauge_percent_colors[top_max_percent]) {
					graphColor = config.gauge_colors[top_max_percent];
					break;
				}
			}
			// For a negative percent, a slot colour of 0 falls back to graph_color.
			if (percent < 0 && graphColor == 0) {
				graphColor = config.graph_color;
			}
			alpha = Math.min(0xAA, Color.alpha(graphColor));
			paint.setColor(graphColor);
		}
		else {
			if (reversed)
				paint.setShader(new SweepGradient(0 , 0, graph, gradientPositions));
			else
				paint.setShader(new SweepGradient(0 , 0, graph2, gradientPositions));
			alpha = 0xAA;
		}
		
		paint.setShadowLayer(shadowOffset, -shadowOffset, shadowOffset, alpha << 24);

		paint.setStrokeWidth(gaugeStroke);
		// The filled arc spans percent of the circle. 73% gives 262.8 degrees.
		canvas.drawArc(arcBounds, 0, percent * 360 / 100f, false, paint);
		
		return result;
	}
	
	@Override
	public final synchronized RemoteViews getRemoteView(lib3c_widget_config config, Context ctx, boolean force, boolean thisUpdate, int fnc) {
		boolean update_single = lib3c_widget_base.update_single;
		// With an icon code of 128 or above, a change in plugged state forces a rebuild even when
		// the data is the same. If the status query fails, it is logged and plugged is treated as
		// 0.
		if (update_single == false && (config.icon >= 128 || config.icon_top >= 128)) {
			int plugged = 0;
			try {
				BatteryMonitor s = BatteryMonitor.connectBatteryService(ctx);
				if (s != null) {
					BatteryStatus bs = s.service;
					if (bs != null)
						plugged = ((ChargingStatus) bs).getBatteryStatus();
				}
			}
			catch (Exception e) {
				Log.e("3c.widgets", "Failed to get battery plugged state!", e);
			}
			if (plugState != plugged) {
				plugState = plugged;
				update_single = true;
			}
		}
		Integer result = config.center_data == null ? 0 : config.center_data.getDataRaw();
		String result_string = config.top_data == null ? "n/a" : config.top_data.getDataString();
		// Rebuilds when any cached input differs or is missing, or when forced. Otherwise the
		// previous RemoteViews is returned unchanged.
		if (update_single || config.remoteViews == null || lastRawData == null || lastRawData.intValue() != result.intValue() || lastDataString == null || !lastDataString.equals(result_string) || force) {
			config.remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.at_widget_single_1x1);
			updatePadding(ctx, config);
			
			// With a second text line, only the central icon is shown, using icon_top. Without
			// one, the top and bottom icons are used. GONE removes the central icon from the
			// layout, while INVISIBLE keeps its space.
			if (config.bottom_data != null) {
				config.remoteViews.setViewVisibility(R.id.top_icon, View.INVISIBLE);
				config.remoteViews.setViewVisibility(R.id.bottom_icon, View.INVISIBLE);
				config.remoteViews.setViewVisibility(R.id.central_icon, View.VISIBLE);
				if (config.icon_top != -1) {
					setIconResource(ctx, config.remoteViews, R.id.central_icon, config.icon_top);
				}
				else {
					config.remoteViews.setViewVisibility(R.id.central_icon, View.INVISIBLE);
				}
			}
			else {
				config.remoteViews.setViewVisibility(R.id.top_icon, View.VISIBLE);
				config.remoteViews.setViewVisibility(R.id.bottom_icon, View.VISIBLE);
				config.remoteViews.setViewVisibility(R.id.central_icon, View.GONE);
				if (config.icon_top != -1) {
					setIconResource(ctx, config.remoteViews, R.id.top_icon, config.icon_top);
				}
				else {
					config.remoteViews.setViewVisibility(R.id.top_icon, View.INVISIBLE);
				}
				if (config.icon != -1) {
					setIconResource(ctx, config.remoteViews, R.id.bottom_icon, config.icon);
				}
				else {
					config.remoteViews.setViewVisibility(R.id.bottom_icon, View.INVISIBLE);
				}
			}

			setShortcutIntent(ctx, config.remoteViews, config.widget_id, R.id.frame_layout, config.action);
			// An action_label of -1 gives the label the same tap action as the frame.
			if (config.action_label != -1)
				setShortcutIntent(ctx, config.remoteViews, config.widget_id, R.id.label_bg, config.action_label);
			else
				setShortcutIntent(ctx, config.remoteViews, config.widget_id, R.id.label_bg, config.action);
			showLabel(ctx, config.remoteViews, config);

			// The cache is updated after the bitmap is built. If drawing throws, the next call
			// with the same data retries.
			Bitmap bitmap = createGaugeBitmap(ctx, config);
			if (bitmap != null) {
				config.remoteViews.setImageViewBitmap(R.id.widget_image, bitmap);
			}
			lastRawData = result;
			lastDataString = result_string;
		}
		return config.remoteViews; 
	}
	
	@Override
	public final void updateSettings(lib3c_widget_config old_config, Context ctx) {
		// Re-reads every setting and recomputes the sizes. config.remoteViews stays cached, so the
		// new look is drawn on the next rebuild that getRemoteView triggers.
		initialize(old_config, ctx);
	}
	
	@Override
	public final void updateWidget(lib3c_widget_config config, Context context, boolean force, boolean thisUpdate, int glob_change) {
		super.updateWidget(config, context, force, thisUpdate, glob_change);
	}
}
