/*
 * Plain holder for a tab's fragment, its class, tag, title, arguments and hidden flag.
 */
package app.core;

import android.os.Bundle;

public final class FragmentInfo {
    public TabContent fragment;
    public boolean hidden;
    public String tag;
    public String title;
    public Bundle args;
    public Class fragmentClass;
}
