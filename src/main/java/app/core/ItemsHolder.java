/*
 * Pairs a response with its list of items in final fields; the list is stored as passed, not
 * copied.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public final class ItemsHolder {
    public final List items;
    public final ResponseInfo response;

    public ItemsHolder(final ResponseInfo response, final ArrayList items, int n) {
        this.items = items;
        this.response = response;
    }
}
