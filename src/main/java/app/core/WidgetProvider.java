package app.core;

public interface WidgetProvider {

	WidgetCategory[] getAvailableCategories();
	
	WidgetInfo[] getAvailableWidgets();

	int getWidgetType(int category);

}
