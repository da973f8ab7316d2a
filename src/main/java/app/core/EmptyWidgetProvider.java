/*
 * Widget provider that offers nothing: every type query returns 0, and both listings return new
 * empty arrays.
 */
package app.core;

public final class EmptyWidgetProvider implements WidgetProvider {

	@Override
	public final int getWidgetType(int WidgetBox) {
		return 0;
	}

	@Override
	public final WidgetInfo[] getAvailableWidgets() {
		return new WidgetInfo[] {};
	}

	@Override
	public final WidgetCategory[] getAvailableCategories() {
		return new WidgetCategory[] {};
	}
}
