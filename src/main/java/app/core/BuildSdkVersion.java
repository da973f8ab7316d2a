/*
 * Reads Build.VERSION.SDK_INT by reflection once; it is null off Android, on any error, or when
 * the value is not positive.
 */
package app.core;

public abstract class BuildSdkVersion {
    public static final Integer SDK_INT;

    static {
        Integer x = null;
        try {
            x = (Integer) Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
        } catch (Throwable unused) {
        }
        SDK_INT = x == null || x <= 0 ? null : x;
    }
}
