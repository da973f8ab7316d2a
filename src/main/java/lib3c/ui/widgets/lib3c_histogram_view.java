/*
 * Draws a bar chart with one bar per bin: the bars share the view width equally, and each height
 * is scaled against the largest value. Data comes in through setTimes. setGPUTimes and
 * setSingleTimes first wrap their input into its list-of-lists form. setTimes sums the time for
 * each frequency across all lists, subtracts an optional baseline, and orders the bins by
 * frequency. It then fills the values and colors arrays and calls invalidate so onDraw repaints.
 * Colors come from a caller map keyed by frequency, or from a 24-entry palette chosen by theme.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.core.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class lib3c_histogram_view extends View {
	public static final int vividColors[] = {
		0xffff8080, 0xff80ff80, 0xff8080ff, 0xffff80ff, 0xffffff80, 0xff80ffff,
		0xff8f0000, 0xff008f00, 0xff00008f, 0xff8f008f, 0xff8f8f00, 0xff008f8f,
		0xffff008f, 0xff8f00ff, 0xffff8f00, 0xff8fff00, 0xff00ff8f, 0xff008fff,
		0xffff0000, 0xff00ff00, 0xff0000ff, 0xffff00ff, 0xffffff00, 0xff00ffff,
	};

	public static final int mutedColors[] = {
		0xffcc8080, 0xff80cc80, 0xff8080cc, 0xffcc80cc, 0xffcccc80, 0xff80cccc,
		0xff8f0000, 0xff008f00, 0xff00008f, 0xff8f008f, 0xff8f8f00, 0xff008f8f,
		0xffcc008f, 0xff8f00cc, 0xffcc8f00, 0xff8ccf00, 0xff00cc8f, 0xff008ccf,
		0xffcc0000, 0xff00cc00, 0xff0000cc, 0xffcc00cc, 0xffcccc00, 0xff00cccc
	};
	
	/**
	 * Negative indices are mirrored first and then wrapped by 24, the length of each palette. For
	 * example, index -25 becomes 25 and then 1.
	 */
	public static int colorAt(int index, final boolean lightTheme) {
		if (index < 0) index = -index;
		int i = index % 24;
		return lightTheme ? mutedColors[i] : vividColors[i];
	}

	public final Paint fillPaint = new Paint(); 
	public final Paint strokePaint = new Paint();
	/**
	 * Stays null until setTimes runs, and onDraw draws nothing while it is null.
	 */
	public long [] values = null;
	/**
	 * Holds one color per entry of values. When it is null, onDraw falls back to colorAt by bin
	 * index.
	 */
	public int [] colors = null; 
	public final RectF rect = new RectF();
	/**
	 * When true, the muted palette is used instead of the vivid one.
	 */
	public boolean lightTheme;

	public lib3c_histogram_view(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor the theme lookup is skipped, so lightTheme stays false and the
		// vivid palette is used.
		if (isInEditMode() == false) {
    		this.lightTheme = AppHelper.isLightTheme(); 
		}
	}

	public lib3c_histogram_view(Context context) {
		super(context);
		if (isInEditMode() == false) {
			this.lightTheme = AppHelper.isLightTheme();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (values == null) return;
		
		final float w = (float)getWidth();
		final float h = (float)getHeight();
		
		// Zero means there is no cache background, and the canvas is left as it is.
		int bg = this.getDrawingCacheBackgroundColor();
		if (bg != 0) canvas.drawColor(bg);
		
		Paint fillPaint = this.fillPaint;
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0x88ffffff);
		fillPaint.setStrokeWidth(0.5f);
		
		Paint strokePaint = this.strokePaint;
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0xff000000);
		strokePaint.setStrokeWidth(0.5f);
		
		final long [] values = this.values;
		final int count = values.length;
		
		// The largest value becomes the full view height. Because peak starts at 0, negative
		// values never raise it.
		long peak = 0;
		for (int i=0; i<count; i++) {
			if (values[i] > peak) peak = values[i];
		}
		
		// An empty or all-zero array would put a zero divisor into the bar height, so nothing is
		// drawn.
		if (peak == 0 || count == 0) return;
		
		// Every bin gets the same width. For example, a 300 px view with 6 bins gives 50 px per
		// bar.
		final float binsize = w / (float)count;
		
		fillPaint.setColor(0x80808080);
		// Draws a thin line along the top edge across all bins, which is the full view width.
		canvas.drawLine(0, 0, binsize*(float)count, 0, fillPaint);
		
		final RectF rect = this.rect;
		
		for (int i=0; i<count; i++) {
			final long value = values[i];
			
			rect.left = i * binsize;
			// The bar rises from the bottom by value/peak of the height. For example, with h=200,
			// peak=400 and value=100, top = 200 - 50 = 150, which gives a 50 px bar.
			rect.top = h - (float)value*h/(float)peak;
			rect.right = (i + 1) * binsize;
			rect.bottom = h;
			
			final int color = this.colors == null ? colorAt(i, lightTheme) : this.colors[i];
			fillPaint.setColor(color);
			canvas.drawRect(rect, fillPaint);
		}
	}
		
	@Override
    public final void onMeasure(int wMeasSpec, int hMeasSpec) {
        int desiredWidth;
        int desiredHeight;
        
    	int specModeW = MeasureSpec.getMode(wMeasSpec);
    	int specSizeW = MeasureSpec.getSize(wMeasSpec);
    	int specModeH = MeasureSpec.getMode(hMeasSpec);
    	int specSizeH = MeasureSpec.getSize(hMeasSpec);
    	
    	// Both branches take the size the parent offers, whatever the mode, so the view has no
    	// preferred size of its own.
    	if (specModeW == MeasureSpec.UNSPECIFIED || specModeW == MeasureSpec.AT_MOST) {
    		desiredWidth = specSizeW;
    	} else {
    		desiredWidth = MeasureSpec.getSize(wMeasSpec);
    	}
    	
    	if (specModeH == MeasureSpec.UNSPECIFIED || specModeH == MeasureSpec.AT_MOST) {
    		desiredHeight = specSizeH;
    	} else {
    		desiredHeight = MeasureSpec.getSize(hMeasSpec);
    	}
 
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

	/**
	 * Pairs each time with a synthetic key (1024, 2048, … by position), so the bins keep the order
	 * of the deltas array. The freqs list is the baseline subtracted position by position.
	 */
	public void setGPUTimes(final long deltas[], final ArrayList<long []> freqs) {
		ArrayList<ArrayList<long []>> all_deltas = new ArrayList<ArrayList<long []>>();
		ArrayList<ArrayList<long []>> all_freqs = new ArrayList<ArrayList<long []>>();
		ArrayList<long []> sorted_freqs = new ArrayList<long []>();
		
		for (int i=0, n=deltas.length; i<n; i++) sorted_freqs.add(new long[] { (i+1)*1024, deltas[i] } );
		
		all_deltas.add(sorted_freqs);
		if (freqs != null) all_freqs.add(freqs);
		setTimes(all_deltas, all_freqs, null);
	}
	
	/**
	 * Wraps a single list of {frequency, time} pairs, with an optional baseline list, into the
	 * shape setTimes expects.
	 */
	public void setSingleTimes(final ArrayList<long []> deltas, final ArrayList<long []> freqs, HashMap<Long, Integer> colorsMap) {
		ArrayList<ArrayList<long []>> all_deltas = new ArrayList<ArrayList<long []>>();
		ArrayList<ArrayList<long []>> all_freqs = new ArrayList<ArrayList<long []>>();
		 
		all_deltas.add(deltas);
		if (freqs != null) all_freqs.add(freqs);
		setTimes(all_deltas, all_freqs, colorsMap);
	}

	@SuppressLint("UseSparseArrays")
	public void setTimes(final ArrayList<ArrayList<long []>> deltas, final ArrayList<ArrayList<long []>> freqs, final HashMap<Long, Integer> colorsMap) {
		ArrayList<ArrayList<long []>> all_deltas = new ArrayList<ArrayList<long []>>(deltas);
		final ArrayList<ArrayList<long []>> all_freqs = freqs != null ? new ArrayList<ArrayList<long []>>(freqs) : null;
		
		final int total_cpus = all_deltas.size();
		// With no lists, the previous values and colors are kept and no redraw is requested.
		if (total_cpus == 0) return;
		// The first list sets how many positions are read. Entries beyond that count in longer
		// lists are ignored, and shorter lists are skipped by the size check below.
		final int total_freqs = all_deltas.get(0).size();
		
		final HashMap<Long, Long> all_times = new HashMap<Long, Long>();
		
		// First group per total time per freq
		for (int j=0; j<total_freqs; j++) {
			for (int i=0; i<total_cpus; i++) {
				final ArrayList<long []> lfrq = all_deltas.get(i);
				if (lfrq.size() <= j) continue;
				final long freq = lfrq.get(j)[0];
				Long d = all_times.get(freq);
				if (d == null) d = 0L;
				long t = lfrq.get(j)[1];
				// The baseline is matched by list index and position, not by frequency value.
				if (all_freqs != null && all_freqs.size() > i) {
					ArrayList<long []> list = all_freqs.get(i);
					if (list.size() > j) t -= list.get(j)[1];
				}
				// Equal frequencies from different lists add up. For example, times 50 and 30 at
				// the same frequency give 80.
				all_times.put(freq, d+t);
			}
		}
		
		// Second, sort by freq
		TreeSet<Long> allFrequencies = new TreeSet<Long>(all_times.keySet());
		// The TreeSet orders frequencies ascending, so bins run from the lowest frequency on the
		// left to the highest on the right.
		this.colors = new int[allFrequencies.size()];
		this.values = new long[allFrequencies.size()];
		int id = 0;
		for (Long freq : allFrequencies) {
			Long l = all_times.get(freq);
			if (l == null) continue;
			values[id] = l;
			Integer color = colorsMap != null ? colorsMap.get(freq) : null;
			// A mapped color wins. Otherwise the palette color for the bin position is used.
			if (colorsMap != null && color != null) colors[id] = color;
			else colors[id] = colorAt(id, lightTheme);
			id++;
		}
		
		invalidate();
	}
}
