/*
 * Holds the attribute ids nav_back_clears_tray, rootFragmentSource and useDarkTheme, in that
 * order.
 */
package app.core;

import ccc71.nm.R;

public abstract class ResourceIds {
    public static final int[] ATTRS = {R.attr.nav_back_clears_tray, R.attr.rootFragmentSource, R.attr.useDarkTheme};
}
