/*
 * A value pairing an optional default error code with a map of error codes by module, and it is
 * compared by content. EMPTY holds no default and an empty unmodifiable map.
 */
package app.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class LocalTestingConfig {

    public static final LocalTestingConfig EMPTY;

    static {
        Map map = Collections.unmodifiableMap(new HashMap<String, Integer>());
        if (map == null) {
            throw new NullPointerException("Null splitInstallErrorCodeByModule");
        }
        EMPTY = new LocalTestingConfig(null, map);
    }

    public final Integer defaultErrorCode;

    public final Map errorCodeByModule;

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof LocalTestingConfig) {
            LocalTestingConfig that = (LocalTestingConfig) obj;
            // A null default is equal only to another null default.
            if (this.defaultErrorCode == null
                    ? that.defaultErrorCode == null
                    : defaultErrorCode.equals(that.defaultErrorCode)) {
                if (this.errorCodeByModule.equals(that.errorCodeByModule)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Integer num = defaultErrorCode;
        // Each field is xor-folded and then multiplied by 1000003, wrapping on overflow; a null
        // default gives 1000003 at the first step.
        int hashCode = 1 * 1000003 ^ (num == null ? 0 : num.hashCode());
        hashCode *= 1000003;
        return hashCode ^ errorCodeByModule.hashCode();
    }

    @Override
    public final String toString() {
        String valueOf = String.valueOf(errorCodeByModule);
        // The capacity is only a starting size, and the builder grows if the text runs longer.
        StringBuilder stringBuilder = new StringBuilder(valueOf.length() + 107);
        stringBuilder.append("LocalTestingConfig{defaultSplitInstallErrorCode=");
        stringBuilder.append(defaultErrorCode);
        stringBuilder.append(", splitInstallErrorCodeByModule=");
        stringBuilder.append(valueOf);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    /**
     * The map is stored as given without a null check, and a null map makes equals and hashCode
     * throw.
     */
    public LocalTestingConfig(Integer defaultErrorCode, Map errorCodeByModule) {
        this.defaultErrorCode = defaultErrorCode;
        this.errorCodeByModule = errorCodeByModule;
    }
}
