/*
 * Sizes the 5x1 graph as 360 by 72 dp, converted to pixels by density and doubled on large
 * screens, before the 2x1 initialization runs.
 */
package ccc71.at.widgets;

import android.content.Context;

import app.core.ViewHelpers;

import lib3c.widgets.data.lib3c_widget_config;

public class at_widget_graph_5x1 extends at_widget_graph_2x1 {
	@Override
	public final void initialize(lib3c_widget_config config, Context context) {
		// set the width and height based on density
	    float scale = context.getResources().getDisplayMetrics().density;
	    if (ViewHelpers.isLargeScreen(context))
	    	scale *= 2.0f;
	    // Adding 0.5 rounds: density 1.5 gives 540.5, stored as 540 px.
	    graphWidth = (int) (360.0f * scale + 0.5f);
	    graphHeight = (int) (72.0f * scale + 0.5f); 
		super.initialize(config, context);
	}
}
