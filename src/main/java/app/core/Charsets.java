/*
 * Resolves the standard charsets once, when the class loads, checks each lookup through Validator,
 * and exposes UTF-8 as the shared UTF_8 constant.
 */
package app.core;

import java.nio.charset.Charset;

public abstract class Charsets {
    public static final Charset UTF_8;

    static {
        // Charset.forName throws for an unsupported name rather than returning null, so a missing
        // charset fails class initialization.
        Charset forName = Charset.forName("UTF-8");
        Validator.checkNotNullExpressionValue(forName, "forName(...)");
        UTF_8 = forName;
        Charset forName2 = Charset.forName("UTF-16");
        Validator.checkNotNullExpressionValue(forName2, "forName(...)");
        Charset forName3 = Charset.forName("UTF-16BE");
        Validator.checkNotNullExpressionValue(forName3, "forName(...)");
        Charset forName4 = Charset.forName("UTF-16LE");
        Validator.checkNotNullExpressionValue(forName4, "forName(...)");
        Charset forName5 = Charset.forName("US-ASCII");
        Validator.checkNotNullExpressionValue(forName5, "forName(...)");
        Charset forName6 = Charset.forName("ISO-8859-1");
        Validator.checkNotNullExpressionValue(forName6, "forName(...)");
    }
}
