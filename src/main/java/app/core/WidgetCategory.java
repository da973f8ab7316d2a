package app.core;

/**
 * A group of widget data items, shown by the item picker with its name and icon.
 */
public class WidgetCategory {
	public int id;
	public int nameRes;
	public int iconRes;
}
