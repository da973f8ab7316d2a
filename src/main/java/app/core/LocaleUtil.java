/*
 * Compares a LocaleList with any object through LocaleList.equals; list must not be null.
 */
package app.core;

import android.os.LocaleList;

public abstract class LocaleUtil {
    public static boolean localesEqual(Object other, LocaleList list) {
        return list.equals(other);
    }
}
