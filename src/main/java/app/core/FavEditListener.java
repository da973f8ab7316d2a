package app.core;

/**
 * Marks the owner of the favourite rows' edit buttons (the favourites list).
 */
public interface FavEditListener {
}
