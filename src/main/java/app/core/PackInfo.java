package app.core;

import android.graphics.drawable.Drawable;

/**
 * An installed app listed on the icon packs screen.
 */
public final class PackInfo {
    public String label;
    public Drawable icon;
    public String packageName;
}
