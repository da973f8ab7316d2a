package app.core;

public interface WidgetProvider {

	WidgetCategory[] getAvailableCategories();
	
	WidgetInfo[] getAvailableWidgets();

	int getWidgetType(int category);

	/**
	 * The app's provider of widget data items, lib3c.ui.lib3c_widgets; a provider with no items
	 * when it cannot be created.
	 */
	static WidgetProvider getInstance() {
		try {
			return (WidgetProvider) Class.forName("lib3c.ui.lib3c_widgets").newInstance();
		} catch (Exception e) {
			return new EmptyWidgetProvider();
		}
	}

}
