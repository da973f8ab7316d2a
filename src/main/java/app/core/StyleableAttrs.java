/*
 * Holds the attribute-id arrays passed when reading styled attributes. The last two fields refer
 * to the same arrays as the senary and quinary fields rather than copies, so a change to an
 * element shows through both names.
 */
package app.core;

public abstract class StyleableAttrs {
    public static final int[] ATTRS_PRIMARY = {2130968634, 2130968854, 2130969211, 2130969804};
    public static final int[] ATTRS_SECONDARY = {2130969607};
    public static final int[] ATTRS_TERTIARY = {2130969022};
    public static final int[] ATTRS_QUATERNARY = {2130968624, 2130969020, 2130969021, 2130969971};
    public static final int[] ATTRS_QUINARY = {2130969419, 2130969468, 2130969528, 2130969812, 2130970058};
    public static final int[] listPreference = {ccc71.nm.R.attr.entryIcons};
    public static final int[] ATTRS_SENARY = {2130968910, 2130969551, 2130969808, 2130969932, 2130969933, 2130969934};
    public static final int[] styleables = ATTRS_SENARY;
    public static final int[] SEEK_VALUE_BAR = ATTRS_QUINARY;
}
