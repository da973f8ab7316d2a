/*
 * Holds twelve Android device and app descriptors, including SDK level, model, hardware, build
 * strings, locale, country, carrier code and app build, in final public fields set once by the
 * constructor. equals, hashCode and toString all go through the same twelve fields. equals and
 * hashCode treat null as an ordinary value, so two instances with nulls in the same places compare
 * equal and hash alike. Any field added here must be added to all three methods, or equal objects
 * could hash differently.
 */
package app.core;

public final class AndroidClientInfo extends ClientInfoBase {
    public final String applicationBuild;
    public final String country;
    public final String device;
    public final String fingerprint;
    public final String hardware;
    public final String locale;
    public final String manufacturer;
    public final String mccMnc;
    public final String model;
    public final String osBuild;
    public final String product;
    /**
     * Boxed, so it may be null. equals compares it with Integer.equals rather than ==, so two
     * separately boxed equal levels still match.
     */
    public final Integer sdkVersion;

    /**
     * The parameter order differs from the field declaration order, and eleven of the twelve are
     * Strings. Swapping two string arguments at a call site still compiles and silently stores
     * values in the wrong fields.
     */
    public AndroidClientInfo(Integer sdkVersion, String model, String hardware, String device, String product, String osBuild, String manufacturer, String fingerprint, String locale, String country, String mccMnc, String applicationBuild) {
        this.sdkVersion = sdkVersion;
        this.model = model;
        this.hardware = hardware;
        this.device = device;
        this.product = product;
        this.osBuild = osBuild;
        this.manufacturer = manufacturer;
        this.fingerprint = fingerprint;
        this.locale = locale;
        this.country = country;
        this.mccMnc = mccMnc;
        this.applicationBuild = applicationBuild;
    }

    @Override
    public final boolean equals(Object o) {
        // Returns early when both sides are the same instance, so no field is read.
        if (o == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here without throwing.
        if (!(o instanceof ClientInfoBase)) {
            return false;
        }
        ClientInfoBase androidClientInfo = (ClientInfoBase) o;
        Integer num = this.sdkVersion;
        // Each field follows the same rule. A null field matches only a null field, and a non-null
        // field is compared with equals. The first mismatch returns false, so later fields are not
        // checked.
        if (num == null) {
            if (((AndroidClientInfo) androidClientInfo).sdkVersion != null) {
                return false;
            }
        } else if (!num.equals(((AndroidClientInfo) androidClientInfo).sdkVersion)) {
            return false;
        }
        String str = this.model;
        if (str == null) {
            if (((AndroidClientInfo) androidClientInfo).model != null) {
                return false;
            }
        } else if (!str.equals(((AndroidClientInfo) androidClientInfo).model)) {
            return false;
        }
        String str2 = this.hardware;
        if (str2 == null) {
            if (((AndroidClientInfo) androidClientInfo).hardware != null) {
                return false;
            }
        } else if (!str2.equals(((AndroidClientInfo) androidClientInfo).hardware)) {
            return false;
        }
        String str3 = this.device;
        if (str3 == null) {
            if (((AndroidClientInfo) androidClientInfo).device != null) {
                return false;
            }
        } else if (!str3.equals(((AndroidClientInfo) androidClientInfo).device)) {
            return false;
        }
        String str4 = this.product;
        if (str4 == null) {
            if (((AndroidClientInfo) androidClientInfo).product != null) {
                return false;
            }
        } else if (!str4.equals(((AndroidClientInfo) androidClientInfo).product)) {
            return false;
        }
        String str5 = this.osBuild;
        if (str5 == null) {
            if (((AndroidClientInfo) androidClientInfo).osBuild != null) {
                return false;
            }
        } else if (!str5.equals(((AndroidClientInfo) androidClientInfo).osBuild)) {
            return false;
        }
        String str6 = this.manufacturer;
        if (str6 == null) {
            if (((AndroidClientInfo) androidClientInfo).manufacturer != null) {
                return false;
            }
        } else if (!str6.equals(((AndroidClientInfo) androidClientInfo).manufacturer)) {
            return false;
        }
        String str7 = this.fingerprint;
        if (str7 == null) {
            if (((AndroidClientInfo) androidClientInfo).fingerprint != null) {
                return false;
            }
        } else if (!str7.equals(((AndroidClientInfo) androidClientInfo).fingerprint)) {
            return false;
        }
        String str8 = this.locale;
        if (str8 == null) {
            if (((AndroidClientInfo) androidClientInfo).locale != null) {
                return false;
            }
        } else if (!str8.equals(((AndroidClientInfo) androidClientInfo).locale)) {
            return false;
        }
        String str9 = this.country;
        if (str9 == null) {
            if (((AndroidClientInfo) androidClientInfo).country != null) {
                return false;
            }
        } else if (!str9.equals(((AndroidClientInfo) androidClientInfo).country)) {
            return false;
        }
        String str10 = this.mccMnc;
        if (str10 == null) {
            if (((AndroidClientInfo) androidClientInfo).mccMnc != null) {
                return false;
            }
        } else if (!str10.equals(((AndroidClientInfo) androidClientInfo).mccMnc)) {
            return false;
        }
        String str11 = this.applicationBuild;
        if (str11 == null) {
            if (((AndroidClientInfo) androidClientInfo).applicationBuild != null) {
                return false;
            }
        } else if (!str11.equals(((AndroidClientInfo) androidClientInfo).applicationBuild)) {
            return false;
        }
        // Reached only when all twelve fields matched.
        return true;
    }

    @Override
    public final int hashCode() {
        Integer num = this.sdkVersion;
        // The seed is the SDK hash XOR 1000003, multiplied by 1000003, with null contributing 0.
        // For example, a null sdkVersion gives 1000003 * 1000003 = 1000006000009, which int
        // arithmetic wraps to -721379959.
        int hashCode = ((num == null ? 0 : num.hashCode()) ^ 1000003) * 1000003;
        // Each following field is XORed into the running value, and the result is multiplied by
        // 1000003 again. A field's position changes its effect, so reordering these lines changes
        // every hash.
        hashCode = (hashCode ^ (this.model == null ? 0 : this.model.hashCode())) * 1000003;
        hashCode = (hashCode ^ (this.hardware == null ? 0 : this.hardware.hashCode())) * 1000003;
        hashCode = (hashCode ^ (this.device == null ? 0 : this.device.hashCode())) * 1000003;
        hashCode = (hashCode ^ (this.product == null ? 0 : this.product.hashCode())) * 1000003;
        hashCode = (hashCode ^ (this.osBuild == null ? 0 : this.osBuild.hashCode())) * 1000003;
        hashCode = (hashCode ^ (this.manufacturer == null ? 0 : this.manufacturer.hashCode())) * 1000003;
        hashCode = (hashCode ^ (this.fingerprint == null ? 0 : this.fingerprint.hashCode())) * 1000003;
        hashCode = (hashCode ^ (this.locale == null ? 0 : this.locale.hashCode())) * 1000003;
        hashCode = (hashCode ^ (this.country == null ? 0 : this.country.hashCode())) * 1000003;
        hashCode = (hashCode ^ (this.mccMnc == null ? 0 : this.mccMnc.hashCode())) * 1000003;
        // The last field is XORed in without a final multiplication. Keep this set of fields
        // identical to the one in equals so equal objects keep equal hashes.
        return (this.applicationBuild == null ? 0 : this.applicationBuild.hashCode()) ^ hashCode;
    }

    @Override // java.lang.Object
    public final String toString() {
        // Builds "AndroidClientInfo{sdkVersion=..., model=..., ...". It hands the builder, the
        // last field and the closing brace to StringHelper.appendAndBuild. StringBuilder.append
        // writes a null field as "null".
        return StringHelper.appendAndBuild(new StringBuilder("AndroidClientInfo{sdkVersion=").append(this.sdkVersion)
                .append(", model=").append(this.model)
                .append(", hardware=").append(this.hardware)
                .append(", device=").append(this.device)
                .append(", product=").append(this.product)
                .append(", osBuild=").append(this.osBuild)
                .append(", manufacturer=").append(this.manufacturer)
                .append(", fingerprint=").append(this.fingerprint)
                .append(", locale=").append(this.locale)
                .append(", country=").append(this.country)
                .append(", mccMnc=").append(this.mccMnc)
                .append(", applicationBuild="), this.applicationBuild, "}");
    }
}
