/*
 * Sizes the 4x2 graph as 288 dp wide and two 72 dp rows high, in density pixels doubled on large
 * screens, before the 2x1 initialization runs.
 */
package ccc71.at.widgets;

import android.content.Context;

import app.core.ViewHelpers;

import lib3c.widgets.data.lib3c_widget_config;

public class at_widget_graph_4x2 extends at_widget_graph_2x1 {
	@Override
	public final void initialize(lib3c_widget_config config, Context context) {
		// set the width and height based on density
	    float scale = context.getResources().getDisplayMetrics().density;
	    if (ViewHelpers.isLargeScreen(context))
	    	scale *= 2.0f;
	    graphWidth = (int) (288.0f * scale + 0.5f);
	    // The row is rounded before doubling: density 1.5 gives 108 px, then 216 px.
	    graphHeight = (int) (72.0f * scale + 0.5f) * 2; 
		super.initialize(config, context);
	}
}
