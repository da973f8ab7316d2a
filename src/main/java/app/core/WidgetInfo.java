package app.core;

/**
 * A data item that widgets can show: its id, name and the lib3c_widget_data class creating it.
 */
public class WidgetInfo {
	public final int id;
	public final int nameRes;
	public final Class<?> widgetClass;
	public boolean rootOnly;
	public boolean available = true;

	public WidgetInfo(int id, int nameRes, Class<?> widgetClass) {
		this.id = id;
		this.nameRes = nameRes;
		this.widgetClass = widgetClass;
	}
}
