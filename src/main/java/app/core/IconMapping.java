package app.core;

import java.util.Objects;

/**
 * One notification icon pack in use: the pack's package name, the shortcut its icon opens and
 * that shortcut's intent URI, built once when first needed. Two mappings are equal when pack and
 * shortcut match, so lists read twice from the settings compare equal.
 */
public final class IconMapping {
    public String packageName = "";
    public int shortcutId;
    public String uri;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IconMapping)) return false;
        IconMapping other = (IconMapping) o;
        return shortcutId == other.shortcutId && Objects.equals(packageName, other.packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, shortcutId);
    }
}
