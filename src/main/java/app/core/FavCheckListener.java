package app.core;

/**
 * Listener type lib3c_browse_edit_item.setOnCheckListener takes.
 */
public interface FavCheckListener {
}
