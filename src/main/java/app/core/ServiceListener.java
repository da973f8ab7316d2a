/*
 * declares callbacks that build ServiceItem objects from a map or fields and edit an item list by
 * position.
 */
package app.core;

import java.util.HashMap;
import java.util.List;

    public interface ServiceListener {
        ServiceItem createFromMap(HashMap values);

        ServiceItem createItem(int type, String title, String description, int state);

        void addItem(int type, String title, String description, int state);

        void clear();

        void removeItem(int position);

        void setItems(List items);

        void setLabel(int position, String label);
    }
