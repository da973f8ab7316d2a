/*
 * Two lookup tables keyed by the same integer error codes -1, -2 and -100. messages holds the
 * explanation text and names holds the constant name.
 */
package app.core;

import java.util.HashMap;

public abstract class PlayErrorCodes {
    public static final HashMap messages;
    public static final HashMap names;

    static {
        // Keys are autoboxed Integer values, so a lookup with a Long of the same number finds
        // nothing.
        HashMap hashMap = new HashMap();
        messages = hashMap;
        HashMap hashMap2 = new HashMap();
        names = hashMap2;
        hashMap.put(-1, "The Play Store app is either not installed or not the official version.");
        hashMap.put(-2, "Call first requestReviewFlow to get the ReviewInfo.");
        hashMap.put(-100, "Retry with an exponential backoff. Consider filing a bug if fails consistently.");
        hashMap2.put(-1, "PLAY_STORE_NOT_FOUND");
        hashMap2.put(-2, "INVALID_REQUEST");
        hashMap2.put(-100, "INTERNAL_ERROR");
    }
}
