/*
 * Draws several time series as filled line graphs with axes, a time grid, min/max value labels and
 * start/end time labels, and lets the user pan by dragging and zoom by pinching. The setData
 * overloads install a SparseArray of GraphSeries plus the timing fields, onSizeChanged derives the
 * plot rectangle and the pixels-per-sample scale, and onDraw reads all of these shared fields on
 * every frame. graphMode chooses which value list of each series getValue reads. shift (samples
 * back from the newest) and zoomFactor choose the visible window, and shiftTo and setZoomFactor
 * keep them in range. In stack mode each drawn series is raised by the pixel heights left by the
 * series drawn before it.
 */
package lib3c.ui.graphs.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import app.core.AppHelper;
import app.core.DateFormats;
import app.core.EventListener;
import app.core.EventSource;
import app.core.GraphSeries;
import app.core.TouchCoords;
import app.core.TouchState;

import ccc71.nm.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Graph view drawing several data series
 */
public class lib3c_multi_graph_view  extends View implements EventSource {
    /**
     * Selects the list getValue reads: CPU reads cpuValues, RAM reads ramValues, and NET and IO
     * both read ioValues.
     */
    private final static int MODE_CPU = 0;
    private final static int MODE_RAM = 1;
    private final static int MODE_NET = 2;
    private final static int MODE_IO = 3;

    /**
     * Static, so every instance shares these; each call to init replaces them for all views.
     */
    public static SimpleDateFormat timeFormat = null;
    public static SimpleDateFormat dateFormat = null;

    /**
     * ARGB colours; onDraw resets all three from the current theme at the start of every frame, so
     * assigning them from outside lasts only until the next draw.
     */
    public int axisColor = 0x60ffffff;
    public int textColor = 0xffffffff;
    public int gridColor = 0x40FFFFFF;
    public int textSize;
    /**
     * Pixels per sample at zoom 1, set by updateScale as plotWidth * refreshRate / timeOffset;
     * e.g. 600 px * 5 s / 3000 s gives 1.0.
     */
    public float scale = 1.0f;
    /**
     * Kept between 1 and 10 by setZoomFactor; the visible sample count is plotWidth / (scale *
     * zoomFactor).
     */
    public float zoomFactor = 1.0f;
    /**
     * Number of samples the view is scrolled back from the newest one; 0 shows the latest data at
     * the right edge, and shiftTo clamps it.
     */
    public float shift = 0.0f;
    public String title;
    /**
     * Seconds per sample, as used by the duration and time-label arithmetic; setData stores its
     * third argument here.
     */
    public int refreshRate;
    /**
     * Seconds spanned by the plot at zoom 1; setData stores its fourth argument here, and onDraw
     * also adds it to startDate for the right-hand time label.
     */
    public int timeOffset;
    /**
     * When both maxValue and minValue are 0, onDraw autoscales from the visible data; otherwise
     * this fixed range is used.
     */
    public int maxValue;
    public int minValue;
    /**
     * Plot rectangle in pixels: leftMargin comes from init, the other three edges and plotWidth
     * from onSizeChanged.
     */
    public int leftMargin;
    public int topMargin;
    public int rightEdge;
    public int bottomEdge;
    public int plotWidth;

    public int viewWidth;
    public int viewHeight;
    /**
     * True on extra-large screen layouts; this widens the left margin and uses the full text size
     * for the title and time labels.
     */
    public boolean largeScreen;

    /* Main data */
    public SparseArray<GraphSeries> processes = null;
    /**
     * Time of the first sample; the right edge shows startDate + timeOffset seconds, or the
     * current time when this is null.
     */
    public Date startDate = null;

    /* Highlight for selected process */
    public int selectedKey = 0;
    /**
     * Series whose key equals selectedKey is drawn last, on top of the others, in this colour.
     */
    public int selectedColor = 0;

    /* Adaptive hiding */
    public float hideLevel = 0;
    /**
     * Keys of series to skip, both when autoscaling and when drawing.
     */
    public ArrayList<Integer> hiddenProcesses = new ArrayList<>();
    /**
     * Reused for each series; it is swapped for a new Path when the selected series keeps the old
     * one for later drawing.
     */
    public Path linePath;
    /**
     * One Paint shared by every drawing step, so each step sets the colour, style, alpha and width
     * it needs.
     */
    public final Paint paint;
    /**
     * Label suffix modes; their setters make them mutually exclusive but do not redraw.
     */
    public boolean percentMode = false;
    public boolean frequencyMode = false;
    public boolean temperatureMode = false;
    public boolean dmyMode;
    /**
     * When true the unit labels read MB/GB instead of KB/MB.
     */
    public boolean unitKB;

    public int graphMode = MODE_CPU;
    /**
     * Two text lines high; onDraw draws nothing while the view is shorter than half of this.
     */
    public int minHeight;

    public TouchState touchState;

    /* In stack mode, we need this */
    public final ArrayList<Integer> stackValues = new ArrayList<>();
    /**
     * Top edge left by the previous stacked series; its indexes line up with stackValues only when
     * all stacked series have the same length and window.
     */
    public ArrayList<Integer> previousStack = new ArrayList<>();

    /**
     * Series with key 0 are drawn only while this is true; setData sets it from its horizontal
     * argument.
     */
    public boolean includeZero = true;
    public boolean stackMode;

    public lib3c_multi_graph_view(Context context) {
        super(context);
        
        // paint and linePath are created before init so they exist by the time the view first
        // draws.
        paint = new Paint();
        linePath = new Path();
        init(context);
    }

    public lib3c_multi_graph_view(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        paint = new Paint();
        linePath = new Path();
        init(context);
    }

    /**
     * Builds "[d]d hh:mm:ss" from seconds and drops leading fields that are zero, e.g. 3725 gives
     * "01:02:05" and 45 gives "45". Each length check pads the newly added field: after adding
     * minutes, a length of 4 ("m:ss") means a single-digit minute. The day count is taken modulo
     * 30.
     */
    public static String formatDuration(int secs) {
        /* Second field */
        int n = (secs % 60);
        String duration = ""+n;
        if (duration.length() == 1) duration = "0" + duration;
        /* Second-related */
        secs = secs / 60;
        if (secs > 0) {
	        /* Minute field */
	        n = ( secs % 60 );
	        duration = n + ":" + duration;
	        if (duration.length() == 4) duration = "0" + duration;
	        /* Minute-related */
	        secs = secs / 60;
	        if (secs > 0) {
		        /* Hour field */
		        n = ( secs % 24 );
		        duration = n + ":" + duration;
		        if (duration.length() == 7) duration = "0" + duration;
		        /* Hour-related : day */
		        secs = secs / 24;
		        if (secs > 0) {
			        /* Day field */
			        n = ( secs % 30 );
			        duration = n + "d " + duration;
		        }
	        }
        }
        return duration;
    }

    public String getGridLengthString() {
        return formatDuration(getGridLength());
    }

    public String getLengthString() {
        // Visible samples times seconds per sample; with scale from updateScale this equals
        // timeOffset / zoomFactor, e.g. 3000 s at zoom 2 gives 1500, shown as "25:00".
        return formatDuration((int) ((float) plotWidth * (float) refreshRate / (scale * zoomFactor)));
    }

    public float getZoomFactor() {
        return zoomFactor;
    }

    public float getShift() {
        return shift;
    }

    /**
     * Returns the height in pixels above bottomEdge (callers subtract it from bottomEdge), clamped
     * to 0..bottomEdge. When ratio10 is false, y is in tenths of the units of minValue and
     * maxValue, so minValue is multiplied by 10 and the result divided by 10. E.g. y=500, min 0,
     * max 100, bottomEdge 200, topMargin 10: ys=500, size 190, (190*500/100)/10 = 95.
     */
    public static int toPixelY(int y, boolean ratio10, int minValue, int maxValue, int bottomEdge, int topMargin) {
        /* Prepare coords for analysis */
        float ys = (float) (y - (ratio10 ? minValue : minValue * 10));
        float size = (float) (bottomEdge - topMargin);
        float range = (float) (maxValue - minValue);
        int ysize = ratio10 ? 1 : 10;

        /* compute scaled Y */
        int sy = (int) (size * ys / range) / ysize;
        if (sy > bottomEdge)
            sy = bottomEdge;
        else if (sy < 0) sy = 0;

        return sy;
    }

    /**
     * Grid spacing in seconds, picked from the sample interval; e.g. refreshRate 5 gives a line
     * every 300 s.
     */
    private int getGridLength() {
        int length;
        if (refreshRate <= 60) {
            length = 300; // 5 minutes
        }
        else if (refreshRate <= 300) {
            length = 1800; // 30 minutes
        }
        else if (refreshRate < 3600) {
            length = 3600; // 1 hour
        }
        else if (refreshRate < 86400){
            length = 86400; // 1 day
        }
        else {
            length = 86400 * 7; // 1 week
        }
        return length;
    }
    
    /**
     * index must lie within the list that graphMode selects, otherwise the list's get throws.
     */
    public final int getValue(GraphSeries series, int index) {
    	switch (graphMode) {
    	case MODE_RAM: return series.ramValues.get(index);
    	case MODE_NET:
    	case MODE_IO:
    		return series.ioValues.get(index);
    	case MODE_CPU:
    	default:
        	return series.cpuValues.get(index);    	
    	}
    }

    public final void init(Context context) {
        touchState = new TouchState(context);
        // Sizes are given in dp and converted with the display density: 12 dp text and a 40 dp
        // left margin, widened by 1.4 on extra-large screens.
        final float scaleFactor = context.getResources().getDisplayMetrics().density;
        largeScreen = (getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
        textSize = (int) (12 * scaleFactor);
        leftMargin = (int) (40 * scaleFactor * (largeScreen ? 1.4f : 1));
        // The theme lookup is skipped in edit mode, so the layout preview keeps the light-on-dark
        // defaults.
        if (!isInEditMode() && AppHelper.isLightTheme()) {
            axisColor = 0x60000000;
            textColor = 0xff000000;
            gridColor = 0x40000000;
        }

        minHeight = textSize * 2;
        setMinimumHeight(minHeight);

        // A fixed US locale keeps the month abbreviations and digits in the time labels
        // independent of the device language.
        Locale l = Locale.US;
        timeFormat = new SimpleDateFormat("dd|HH:mm:ss", l);
        dateFormat = new SimpleDateFormat("dd-MMM-yy", l);
    }

    public final void updateScale() {
        // Replacing a zero with 1 keeps the later divisions by scale * zoomFactor from dividing by
        // zero, e.g. before onSizeChanged has set plotWidth.
        scale = (float) plotWidth * (float) refreshRate / (float) timeOffset;
        if (scale == 0.0f) scale = 1.0f;
    }

    /**
     * Clamps the shift between 0 and (sample count - visible samples), counting samples in the
     * first series' list for the current mode, or its cpuValues if that list is empty. E.g. 1000
     * samples, plotWidth 600, scale 1, zoom 2: 300 visible, so the shift may reach 700. With fewer
     * samples than fit, the upper bound is negative and the result is 0. Returns the clamped value
     * and schedules a redraw.
     */
    public final float shiftTo(float newShift) {
        shift = newShift;

        // limit shifting
        int limit;
        if (processes == null || processes.size() == 0) limit = 0;
        else {
        	switch (graphMode) {
        	case MODE_RAM: limit = processes.valueAt(0).ramValues.size(); break;
        	case MODE_NET:
        	case MODE_IO:
        		limit = processes.valueAt(0).ioValues.size(); break;
        	case MODE_CPU:
        	default:
        		limit = processes.valueAt(0).cpuValues.size(); break;
        	}
        	if (limit == 0) limit = processes.valueAt(0).cpuValues.size();
        }
        if (shift > limit - (int) (plotWidth / (scale * zoomFactor)))
            shift = limit - (int) (plotWidth / (scale * zoomFactor));
        if (shift < 0.0f)
            shift = 0.0f;

        invalidate();

        return shift;
    }
    
    public int getRefreshRate() {
    	return refreshRate;
    }
    
    public int getProcessCount() {
    	return processes.size();
    }

    /**
     * Index window of the last series drawn in the most recent onDraw; rangeBegin is the first
     * point, one before the loop start.
     */
    public int getRangeBegin() {
        return rangeBegin;
    }

    public int getRangeEnd() {
       return rangeEnd;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
    	// Colours are recomputed on each frame so a theme change shows on the next redraw.
    	if (!isInEditMode() && AppHelper.isLightTheme()) {
            axisColor = 0x60000000;
            textColor = 0xff000000;
            gridColor = 0x40000000;
        }
        else {
            axisColor = 0x60FFFFFF;
            textColor = 0xffFFFFFF;
            gridColor = 0x40FFFFFF;
        }

        // Any exception thrown while drawing is logged, and the rest of the frame is skipped.
        try {
            if (getHeight() < minHeight/2) return;
            if (processes == null) return;

            // Collect needed info
            final int topL = leftMargin;
            final int topR = rightEdge;
            final int bottomL = leftMargin;
            final int bottomR = rightEdge;

            // horizY keeps the first series' key only if there is exactly one series, or if every
            // series has a key between -48 and -16; in every other case it is 0. With several
            // series and horizY of 0 or more, series with negative keys are skipped below.
            int horizY = 0;
	        if (processes.size() >= 1) { 
	        	GraphSeries series = processes.valueAt(0);
	        	horizY = series.key;
	        }
	        if (processes.size() != 1 && horizY >= 0) 
	        	horizY = 0;
	        if (horizY <= 0 && processes.size() > 1) {
	        	// all negative series?
	        	for (int i=0; i<processes.size(); i++) {
	        		int key = processes.keyAt(i);
	        		if (key <= -16 && key >= -48) continue;
		        	horizY = 0;
		        	break;
	        	}
	        }

            paint.setDither(true);
            paint.setAntiAlias(true);
            
            /* Draw axis */
            paint.setStrokeWidth(1.5f);
            paint.setColor(axisColor);
            // Y-axis
            canvas.drawLine(topL, topMargin, bottomL, bottomEdge, paint);
            canvas.drawLine(topR, topMargin, bottomR, bottomEdge, paint);
            // X-axis
            canvas.drawLine(bottomL, bottomEdge, bottomR, bottomEdge, paint);
            canvas.drawLine(topL, topMargin, topR, topMargin, paint);

            // Draw grid
            float gridSize = zoomFactor * getGridLength() * (float) (bottomR - bottomL) / timeOffset;
            paint.setColor(gridColor); 
            if (gridSize >= 0 && timeOffset != 0) {
                for (float x = bottomR; x > bottomL; x -= gridSize)
                    canvas.drawLine(x, topMargin, x, bottomEdge, paint);
            }
            // Ten equal horizontal bands from top to bottom.
            float step = (bottomEdge - topMargin) / 10.0f;
            if (step > 0) {
                for (float y = topMargin; y < bottomEdge; y += step)
                    canvas.drawLine(bottomL, y, bottomR, y, paint);
            }

            // Paint title
            if (title == null) title = "";
            final float baseFontSize = largeScreen ? (float) textSize : 0.75f * (float) textSize;
            paint.setTextSize(baseFontSize);
            float textWidth = paint.measureText(title);
            paint.setColor(textColor);
            paint.setFakeBoldText(true);
            // Centred under the x-axis, one text line below bottomEdge.
            canvas.drawText(title, 0, title.length(), (topL + topR - textWidth) / 2, bottomEdge + textSize + 2, paint);
            paint.setFakeBoldText(false);
            
            // Number of samples that fit across the plot at the current scale and zoom.
            int visWidth = (int) (plotWidth / (scale * zoomFactor));

            boolean ratio10;
            // ratio10 skips the divide-by-ten scaling in this method and in toPixelY; it holds
            // only for a single series whose key is -64 or -67, outside temperature mode.
            if ((horizY == -64 || horizY == -67) && !temperatureMode) {
            	ratio10 = true;
            }
            else {
            	ratio10 = false;
            }
            
            int sz = processes.size();
            int maxV = maxValue;
            int minV = minValue;
            // The visibility filters in both autoscale branches must match those in the drawing
            // loop below, or the range would include series that are never drawn.
            if (maxV == 0 && minV == 0) {
                // Get Max & Min values
            	if (stackMode && processes.size() != 0) {
            		// In stack mode the range is the min and max of the per-index sums over all
            		// visible series. The window comes from the first series' length, so every
            		// stacked series needs at least that many samples. The window reaches one
            		// sample further on each side than the drawn range.
            		GraphSeries series = processes.valueAt(0);
                	int size = 0;
                	switch (graphMode) {
                	case MODE_RAM: size = series.ramValues.size(); break;
                	case MODE_NET:
                	case MODE_IO:
                		size = series.ioValues.size(); break;
                	case MODE_CPU:
                	default:
                		size = series.cpuValues.size(); break;
                	}

                	int start = (int) (size - visWidth - shift - 1);
                	if (start < 0) start = 0;
                	int end = start + visWidth + 2;
                	if (end > size) end = size;
                	
                	// initialize
                	minV = Integer.MAX_VALUE;
                	maxV = 0;
                	
                	// same value for all data series
                	for (int i2=start; i2<end; i2++) {
                    	int sum = 0;
                    	for (int j2=0; j2<sz; j2++) { 
                            GraphSeries series2 = processes.valueAt(j2);
                            // weed out invisible series
                            if (series2 == null || hiddenProcesses.contains(series2.key))
                                continue;
                            // hidden due to no cpu
                            if (hideLevel * (float) timeOffset > 0 && series2.key > 0)
                                continue;
                            // no kernel
                            if (!includeZero && series2.key == 0)
                                continue;
                            // no horiz
                            if (series2.key < 0 && sz != 1 && horizY >= 0)
                                continue;
                            // calc stack
                            sum += getValue(series2, i2);
                    	}
                    	// check if min and max change
                    	if (sum > maxV) maxV = sum;
                    	if (minV > sum) minV = sum;
                	}
            	}
            	else {
                	// Without stacking, each visible series is scanned over its own visible
                	// window, and the range covers all of their values.
                	minV = Integer.MAX_VALUE;
                	maxV = 0;
	            	for (int j2=0; j2<sz; j2++) {
	                    GraphSeries series2 = processes.valueAt(j2);
	                    // weed out invisible series
	                    if (series2 == null || hiddenProcesses.contains(series2.key))
	                        continue;
	                    // hidden due to no cpu
	                    if (hideLevel * (float) timeOffset > 0 && series2.key > 0)
	                        continue;
	                    // no kernel
	                    if (!includeZero && series2.key == 0)
	                        continue;
	                    // no horiz
	                    if (series2.key < 0 && sz != 1 && horizY >= 0)
	                        continue;
	                    
	                	// Fix scale for current window; just collect what's currently visible
	                	int size = 0;
	                	switch (graphMode) {
	                	case MODE_RAM: size = series2.ramValues.size(); break;
	                	case MODE_NET:
	                	case MODE_IO:
	                		size = series2.ioValues.size(); break;
	                	case MODE_CPU:
	                	default:
	                		size = series2.cpuValues.size(); break;
	                	}
	
	                	int start = (int) (size - visWidth - shift - 1);
	                	if (start < 0) start = 0;
	                	int end = start + visWidth + 2;
	                	if (end > size) end = size;
	                	
	                	for (int i2=start; i2<end; i2++) {
	                        int value2 = getValue(series2, i2);
	                	
	                        if (value2 > maxV) maxV = value2;
	                        if (minV > value2) minV = value2;
	                	}
	            	}
                }
            }

            // Converts tenths to whole units for the labels and toPixelY; adding one first makes
            // 999 become 100, while 995 becomes 99.
            if (!ratio10) {
                minV /= 10;
                maxV++;
                maxV /= 10;
            }
            // make sure we have a roundup limit for positive numbers
            if (horizY == -16) maxV = ((maxV + 9) / 10) * 10;

            String maxstring;
            String minstring;
            int maxunit = 0;
            int minunit = 0;
    		String unit = "KB";

            // Builds label text from the range; maxunit and minunit record whether the larger unit
            // was used. CPU shows tenths, e.g. 1000 gives "100.0", which becomes "100" once ".0"
            // is stripped.
            switch (graphMode) {
            case MODE_CPU:
                maxstring = String.valueOf(maxV / 10.0f);
                minstring = String.valueOf(minV / 10.0f);
                break;

            case MODE_RAM:
            default:
	            // RAM: values up to 100 are multiplied by 10 in the small unit, larger ones
	            // divided by 100, e.g. 2048 gives 20.4 with unit flag 1.
	            if (maxV <= 100) {
	                maxstring = String.valueOf((float) maxV * 10.0f);
	                maxunit = 0;
	            }
	            else {
	                maxstring = String.valueOf((maxV / 10) / 10.0f);
	                maxunit = 1;
	            }
	
	            if (minV <= 100) {
	                minstring = String.valueOf((float) minV * 10.0f);
	                minunit = 0;
	            }
	            else {
	                minstring = String.valueOf((minV / 10) / 10.0f);
	                minunit = 1;
	            }
	            break;
	            
            case MODE_NET:
            case MODE_IO:
            	// NET/IO: up to 100000 the value is divided by 100, above that by 100000, e.g.
            	// 250000 gives 2.5 with unit flag 1.
            	if (maxV <= 100000) {
	                maxstring = String.valueOf((maxV / 10) / 10.0f);
	                maxunit = 0;
            	}
            	else {
            		maxstring = String.valueOf((maxV / 10000) / 10.0f);
            		maxunit = 1;
            	}            		
            	
            	if (minV <= 100000) {
	                minstring = String.valueOf((minV / 10) / 10.0f);
	                minunit = 0;
            	}
            	else {
            		minstring = String.valueOf((minV / 10000) / 10.0f);
            		minunit = 1;
            	}           		
            	
            	unit = "KB";
	            break;
            }

            maxstring = maxstring.replace(".0","");
            minstring = minstring.replace(".0","");

            if (percentMode) {
                maxstring += "%";
                minstring += "%";
            }
            else if (frequencyMode) {
                // Frequency mode replaces the numeric text entirely, passing the ranges multiplied
                // back by 10.
                minstring = DateFormats.formatFrequency(minV*10);
                maxstring = DateFormats.formatFrequency(maxV * 10);
            }
            else if (temperatureMode) {
            	Context ctx = getContext();
            	String unitName = ctx.getString(R.string.PREFSKEY_TEMPERATURE);
            	String unitTmpC = AppHelper.getPreferences().getString(unitName,"0", false);
            	
            	// Preference value 1 selects Fahrenheit, 2 Kelvin, and anything else Celsius.
            	int tempUnit = Integer.parseInt(unitTmpC);
            	String tail = "°C";
            	switch (tempUnit) {
            	case 1: tail = "°F"; break;
            	case 2: tail = "°K"; break;
            	}
                maxstring += tail;
                minstring += tail;

            }

            // Unit for the top label, chosen from maxunit; the bottom label later picks its own
            // unit from minunit.
            if (unitKB) {
            	if (maxunit != 0) unit = "GB";
            	else unit = "MB";
            }
            else {
                if (maxunit != 0) unit = "MB";
            }
            if (graphMode == MODE_IO) unit += "/s";
            
            paint.setColor(textColor);
            float maxTextWidth = paint.measureText(maxstring);
            // Value and unit are centred horizontally inside the left margin; the unit goes one
            // text line below the value, and CPU mode shows no unit.
            canvas.drawText(maxstring, 0, maxstring.length(), (bottomL - maxTextWidth) / 2, topMargin + (textSize >> 1), paint);
            if (graphMode != MODE_CPU) {
                maxTextWidth = paint.measureText(unit);
                canvas.drawText(unit, 0, unit.length(), (bottomL - maxTextWidth) / 2, topMargin + (textSize >> 1) + textSize, paint);
            }
            // has some margin
            if (viewHeight > textSize << 1) {
                if (unitKB) {
                	if (minunit == 0) unit = "MB";
                	else unit = "GB";
                }
                else {
	                if (minunit == 0) unit = "KB";
	                else unit = "MB";
                }
                if (graphMode == MODE_IO) unit += "/s";
    
                maxTextWidth = paint.measureText(minstring);
                canvas.drawText(minstring, 0, minstring.length(), (bottomL - maxTextWidth) / 2, bottomEdge + 5, paint);
                if (graphMode != MODE_CPU) {
                    maxTextWidth = paint.measureText(unit);
                    canvas.drawText(unit, 0, unit.length(), (bottomL - maxTextWidth) / 2, bottomEdge + 5 + textSize, paint);
                }
            }

            // stack the values between cores or apps
            // if we have an empty stack values, it's a first
            if (stackMode) {
            	previousStack.clear();
            	stackValues.clear();
            }

            // prepare an optional overlap path that will have to be drawn later
            Path selectionPath = null;
            // painting the graphs for each series
            for (int j=0; j<sz; j++) {
                GraphSeries series2 = processes.valueAt(j);

                // only paint series that exist already
                if (series2 == null) continue;

                // hidden due to hide level
                if (0 < hideLevel * timeOffset
                        && series2.key > 0) {
                    continue;
                }

                // hide explicitly selected
                if (hiddenProcesses.contains(series2.key)) continue;

                // no horiz
                if (series2.key < 0 && sz != 1 && horizY >= 0) continue;

                // no kernel
                if (!includeZero && series2.key == 0) continue;

                // see how many we should show, which depends on the zoom + shift
            	int size = 0;
            	switch (graphMode) {
            	case MODE_RAM: size = series2.ramValues.size(); break;
            	case MODE_NET:
            	case MODE_IO:
            		size = series2.ioValues.size(); break;
            	case MODE_CPU:
            	default:
            		size = series2.cpuValues.size(); break;
            	}

                // If no data to draw there is nothing to do.
                if (size < 2) continue;

                // Step 1: We need at least two points. Figure out where the first point is.
                int start = (int) (size - visWidth - shift);
                if (start < 1) start = 1;
                if (start > size) start = size;

                int end = start + visWidth;
                if (end > size) end = size;

                // Step 2.5: offset for the points missing in front of the data
                int missingPrefix = visWidth - (end - start);

                rangeBegin = start - 1;
                rangeEnd = end;

                // One extra point past the right edge is included when available; the clip
                // rectangle hides its overshoot.
                if (end < size) end++;

                // Step 3: Prepare the first value
                int y1 = toPixelY(getValue(series2, rangeBegin), ratio10, minV, maxV, bottomEdge, topMargin);
                
                // special case - stacking values
                if (stackMode) {
                	if (previousStack.size() == 0) {
                		stackValues.add(y1);
                	} else {
                		stackValues.add(previousStack.get(0) + y1 + 1);
                	}
                }

                // Step 4: Draw the path
                canvas.save();
                canvas.clipRect(bottomL, topMargin, bottomR, bottomEdge);
                paint.setStrokeWidth(1.5f);
                paint.setColor(series2.color);
                linePath.reset();

                // special case - stacking values
                if (!stackMode || previousStack.size() == 0) {
                    // The path starts on the baseline, or on the previous stack's edge, so the
                    // closed outline fills down to it.
                    linePath.moveTo(bottomL + missingPrefix * scale * zoomFactor, bottomEdge);
                    linePath.lineTo(bottomL + missingPrefix * scale * zoomFactor, bottomEdge - y1);
                }
                else {
                	// make sure we have a starting point; add stack's previous
                    linePath.moveTo(bottomL + missingPrefix * scale * zoomFactor, bottomEdge - previousStack.get(0) + 1);
                    linePath.lineTo(bottomL + missingPrefix * scale * zoomFactor, bottomEdge - (y1 + previousStack.get(0) + 1));
                    
                }

                for (int i=start; i<end; i++) {
                    // Position of the point in graph coordinates
                    int y = toPixelY(getValue(series2,i), ratio10, minV, maxV, bottomEdge, topMargin);
                    
                    // Are we using stacking values?
                    // if no stack value yet, we must be at the first item
                    if (stackMode && previousStack.size() != 0) {
                    	// Raises this point by the previous series' top edge at the same offset,
                    	// so the series is drawn on top of it.
                    	y += previousStack.get(i-start + 1);
                    }

                    // Draw line
                    linePath.lineTo(bottomL + (missingPrefix + i - start + 1) * scale * zoomFactor, bottomEdge - y);
                    
                    // special case - stacking values
                    if (stackMode) {
                    	stackValues.add(y);
                    }
                }
                
                // Special case - stacking values
                // We need to return back to 0 if no prev stack, or to drop back
                // down to the previous stack's line if it had one
                if (stackMode) {
                	if (previousStack.size() != 0) {
                		// Walks back along the previous stack's edge from right to left, closing
                		// the band between the two stacked lines.
                		for (int i=end-1; i>=start; i--) {
	                        linePath.lineTo(bottomL + (missingPrefix + i - start + 1) * scale * zoomFactor, bottomEdge - previousStack.get(i - start + 1) + 1);
                		}
                	} else {
                        linePath.lineTo(bottomL + (missingPrefix + end - start) * scale * zoomFactor, bottomEdge);
                        linePath.lineTo(bottomL + missingPrefix * scale * zoomFactor, bottomEdge);
                	}
                	// set up final stack values for next process
                	previousStack = (ArrayList<Integer>)stackValues.clone();
                	stackValues.clear();
                }
                else {
                    linePath.lineTo(bottomL + (missingPrefix + end - start) * scale * zoomFactor, bottomEdge);
                    linePath.lineTo(bottomL + missingPrefix * scale * zoomFactor, bottomEdge);
                }

                // Only the first series matching selectedKey is kept; linePath is replaced so that
                // resetting it for the next series leaves the saved outline intact.
                if (selectedKey == series2.key && selectionPath == null) {
                    // Save highlighted path to draw on top of other paths
                    selectionPath = linePath;
                    linePath = new Path();
                }
                else {
	                // Draws the outline at full opacity, then the fill at half alpha in the same
	                // colour; the alpha is restored because paint is shared.
	                paint.setStyle(Paint.Style.STROKE);
	                paint.setStrokeWidth(1.5f);
	                canvas.drawPath(linePath, paint);
	                paint.setStyle(Paint.Style.FILL);
	                paint.setAlpha(128);
	                canvas.drawPath(linePath, paint);
	                paint.setAlpha(255);
                }
                canvas.restore();
                canvas.clipRect(0, 0, viewWidth, viewHeight);
            }

            // And now highlighted path
            if (selectionPath != null) {
                canvas.save();
                canvas.clipRect(bottomL, topMargin, bottomR, bottomEdge);
                paint.setStrokeWidth(2.0f);
                paint.setColor(selectedColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1.5f);
                canvas.drawPath(selectionPath, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(128);
                canvas.drawPath(selectionPath, paint);
                paint.setAlpha(255);
                canvas.restore();
                canvas.clipRect(0, 0, viewWidth, viewHeight);
            }

            // The right label is startDate + timeOffset (or now) minus shift * refreshRate
            // seconds; the left label is visWidth * refreshRate seconds earlier, e.g. a shift of
            // 100 at 5 s moves the right label back 500 s.
            Calendar calendar = Calendar.getInstance();
            if (startDate != null) {
                calendar.setTime(startDate);
                calendar.add(Calendar.SECOND, timeOffset);
            }
            else {
                calendar.setTime(new Date());
            }
            calendar.add(Calendar.SECOND, -(int) (shift * refreshRate));
            Date sd = calendar.getTime();
            String t0 = (dmyMode ? dateFormat : timeFormat).format(sd);
            calendar.setTime(sd);
            calendar.add(Calendar.SECOND, -visWidth * refreshRate);
            Date ed = calendar.getTime();
            String t1 = (dmyMode ? dateFormat : timeFormat).format(ed);
            paint.setColor(textColor);
            paint.setTextSize(largeScreen ? (float) textSize : 0.75f * (float) textSize);
            maxTextWidth = paint.measureText(t0);
            canvas.drawText(t0, 0, t0.length(), (float)bottomR - maxTextWidth, bottomEdge + textSize + 2, paint);

            // has some margin
            if (viewHeight > textSize << 1) {
                canvas.drawText(t1, 0, t1.length(), (float) bottomL, bottomEdge + textSize + 2, paint);
            }
        }
        catch (Exception e) {
            Log.e("3c.ui", "Failed to draw frame", e);
        }
    }

    /**
     * Written by onDraw for each drawn series and read back through getRangeBegin and getRangeEnd.
     */
    public int rangeBegin;

    public int rangeEnd;

    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldHeight) {
        viewWidth = w;
        viewHeight = h;
    	
        // Leaves half a text line above and to the right of the plot, and one and a half lines
        // below it for labels. E.g. textSize 24, 480x300: topMargin 12, rightEdge 468, bottomEdge
        // 264.
        topMargin = textSize >> 1;
        rightEdge = w - (textSize >> 1);
        bottomEdge = h - textSize - (textSize >> 1);
        plotWidth = rightEdge - leftMargin;

        // scale depends on plotWidth, so it must be recomputed whenever the size changes.
        updateScale();

        super.onSizeChanged(w, h, oldW, oldHeight);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
    	// The coordinates come from a field reached through the TouchState class, so they are
    	// shared by every view that uses it; only touchState is per view.
    	TouchCoords coords = TouchState.coords;

    	switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            coords.lastX = (int) event.getX();
            touchState.dragDistance = 0;
            break;
        case MotionEvent.ACTION_POINTER_1_UP:
        case MotionEvent.ACTION_POINTER_2_UP:
            // clear any possible long click that zoom would consider click to trigger
        	touchState.consumed = true;
            break;
        case MotionEvent.ACTION_POINTER_1_DOWN:
        case MotionEvent.ACTION_POINTER_2_DOWN:
        	// Records the starting finger spacing; each later move compares against it to get an
        	// incremental zoom ratio.
        	coords.pinchWidth = (int) (event.getX(1) - event.getX(0));
        	touchState.multiTouch = true;
            cancelLongPress();
            // Stops parent views such as scrollers from taking over the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        case MotionEvent.ACTION_MOVE:
        	if (touchState.multiTouch) {
        		// This local scale shadows the field only inside this branch; the drag branch
        		// below uses the field.
        		float scale = 1.0f;
        		if (coords.pinchWidth != 0 && event.getPointerCount() == 2) {
        			// Ratio of the new finger spacing to the previous one, e.g. 300 px to 200 px
        			// zooms by 1.5; the spacing is then updated so the next move is relative to
        			// this one.
        			scale = (event.getX(1) - event.getX(0)) / coords.pinchWidth;
        			coords.pinchWidth = (int) (event.getX(1) - event.getX(0));
        		}
        		if (scale != 0.0f) {
            		setZoomFactor(zoomFactor * scale);
        			touchState.consumed = true;
        			getOnEvent();
        		}
        	}
        	else {
				// Dragging right by dx pixels adds dx / (scale * zoomFactor) samples to shift,
				// moving the view toward older data.
				int leftRight = (int) (event.getX() - coords.lastX);
                coords.lastX = (int) event.getX();
                if (leftRight != 0) {
                    shiftTo(shift + leftRight / (scale * zoomFactor));
                    touchState.dragDistance += leftRight;
                    // Past the drag slop the gesture counts as a drag: the long press is cancelled
                    // and the touch marked consumed so its release does not click.
                    if (touchState.dragDistance > touchState.dragSlop || touchState.dragDistance < -touchState.dragSlop) {
                        cancelLongPress();
                        touchState.consumed = true;
                    }
    				getOnEvent();
                }
        	}
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        case MotionEvent.ACTION_UP:
            // A consumed drag or pinch swallows the release so that the superclass does not treat
            // it as a click; other releases fall through to super.onTouchEvent.
            if (touchState.consumed || touchState.multiTouch) {
            	touchState.consumed = false;
                cancelLongPress();
                touchState.multiTouch = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            cancelLongPress();
            touchState.multiTouch = false;
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        default:
            break;
        }
        
        return super.onTouchEvent(event);
    }
    
	@Override
	public EventListener getOnEvent() {
		return null;
	}

	public void setOnEvent(EventListener onEvent) {
	}

	public void setDMYMode(boolean mode) {
		this.dmyMode = mode;
	}

    // Light data setters
    public void setData(GraphSeries series, boolean horizontal, int timeOffset, int timeShift, String title, Date startDate) {
        processes = new SparseArray<>();
        if (series != null)
            processes.put(series.key, series);
        setData(processes, horizontal, timeOffset, timeShift, title, startDate);
    }

    public void setData(GraphSeries series, boolean horizontal, String title) {
        processes = new SparseArray<>();
        if (series != null)
            processes.put(series.key, series);
        setData(processes, horizontal, title);
    }
    
    public void setData(GraphSeries series, boolean horizontal) {
        processes = new SparseArray<>();
        if (series != null)
            processes.put(series.key, series);
        setData(processes, horizontal);
    }
    
    /**
     * The third argument becomes refreshRate (seconds per sample) and the fourth becomes
     * timeOffset (window span in seconds). The scale is then recomputed and the view jumps back to
     * the newest data.
     */
    public void setData(SparseArray<GraphSeries> series, boolean horizontal, int timeOffset, int timeShift, String title, Date startDate) {
        processes = series;
        refreshRate = timeOffset;
        this.timeOffset = timeShift;
        this.title = title;
        this.startDate = startDate;
        this.includeZero = horizontal;

        updateScale();
        shiftTo(0.0f);

        invalidate();
    }

    /**
     * Keeps the existing timing, scale and shift; only the data, title and includeZero change.
     */
    public void setData(SparseArray<GraphSeries> series, boolean horizontal, String title) {
        processes = series;
        this.title = title;
        this.includeZero = horizontal;
        invalidate();
    }
    
    public void setData(SparseArray<GraphSeries> series, boolean horizontal) {
        processes = series;
        this.includeZero = horizontal;
        invalidate();
    }
    
    public void setSelectedProcess(int pid) {
        setSelectedProcess(pid, AppHelper.getUsageColor());
    }

    public void setSelectedProcess(final int key, int color) {
        if (selectedKey != key) {
            selectedKey = key;
            selectedColor = color;
            invalidate();
        }
    }

    /**
     * The new factor is clamped to 1..10, and the shift grows by half the drop in visible samples
     * so the centre stays put. E.g. plotWidth 600, scale 1, zoom 1 to 2: 600 to 300 visible, so
     * shift += 150 before shiftTo clamps it.
     */
    public void setZoomFactor(float zf) {
        if (zoomFactor != zf) {
        	float oldVisWidth = (float)plotWidth / zoomFactor;
            zoomFactor = zf;
            if (zoomFactor < 1.0f)
                zoomFactor = 1.0f;
            else if (zoomFactor > 10.0f)
                zoomFactor = 10.0f;

            // keep the center position, if possible 
            shiftTo(shift + (oldVisWidth - (int)(plotWidth / zoomFactor)) / 2 / scale);
            
            invalidate();
        }
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show on the next
     * redraw.
     */
    public void setHiddenProcesses(ArrayList<Integer> hiddenProcesses) {
        this.hiddenProcesses = hiddenProcesses;
        invalidate();
    }

    public void setHideLevel(float hideLevel) {
        if (this.hideLevel != hideLevel) {
            this.hideLevel = hideLevel;
            invalidate();
        }
    }

    /**
     * These three setters do not redraw; the new suffix shows on the next frame.
     */
    public void setPercentMode() {
        this.percentMode = true;
        this.frequencyMode = false;
        this.temperatureMode = false;
    }
    
    public void setFrequencyMode() {
        this.percentMode = false;
        this.frequencyMode = true;
        this.temperatureMode = false;
    }

    public void setTemperatureMode() {
        this.percentMode = false;
        this.frequencyMode = false;
        this.temperatureMode = true;
    }
    
    public void setUnitKB(boolean unitKB) {
		this.unitKB = unitKB;
	}

    /**
     * Values are in the series' raw units; passing 0, 0 brings back autoscaling. Takes effect on
     * the next redraw.
     */
    public void setMinMax(int min, int max) {
        this.maxValue = max;
        this.minValue = min;
    }

    public void setGraph(int graphMode) {
        if (this.graphMode != graphMode) {
            this.graphMode = graphMode;
            invalidate();
        }
    }

	/**
	 * Does not redraw; stacking expects all visible series to hold the same number of samples.
	 */
	public void setStackMode(boolean stackMode) {
		this.stackMode = stackMode;
	}
}
