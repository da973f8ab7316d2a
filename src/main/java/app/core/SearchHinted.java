package app.core;

/**
 * A tab that offers a search box in its options menu: the hint shown in it and the search it runs.
 */
public interface SearchHinted {
    int getSearchHint();

    void applySearch(String filter);
}
