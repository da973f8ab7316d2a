/*
 * Single-method callback receiving a lib3c_drop_down and a selected position.
 */
package app.core;

import lib3c.ui.widgets.lib3c_drop_down;

public interface DropDownListener {
  public void onSelected(lib3c_drop_down dropDown, int position);
}
