package app.core;

import android.content.Context;

import java.util.Calendar;

/**
 * Static helpers: calendars for the usage periods, preference keys and values, and the names of
 * connection states and protocols.
 */
public final class DateUtil {
    private static final String[] TCP_STATES = { "", "ESTABLISHED", "SYN_SENT", "SYN_RECV", "FIN_WAIT1", "FIN_WAIT2",
            "TIME_WAIT", "CLOSE", "CLOSE_WAIT", "LAST_ACK", "LISTEN", "CLOSING" };
    private static final String[] PROTOCOLS = { "tcp", "udp", "tcp6", "udp6" };

    private DateUtil() {
    }

    /** The current time with two Calendar fields set, e.g. (HOUR, 0, MINUTE, 0). */
    public static Calendar createCalendar(int field1, int value1, int field2, int value2) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(field1, value1);
        calendar.set(field2, value2);
        return calendar;
    }

    public static Calendar getCalendar(int field1, int value1, int field2, int value2) {
        return createCalendar(field1, value1, field2, value2);
    }

    /** A preference key made of the key resource followed by a number, e.g. a widget id. */
    public static String buildKey(Context context, int keyId, StringBuilder sb, int n) {
        return sb.append(context.getString(keyId)).append(n).toString();
    }

    /** Stores String.format(format, args) under key in editor, then commits commitEditor. */
    public static void putFormatted(String format, Object[] args, PreferenceEditor editor, String key, PreferenceEditor commitEditor) {
        editor.putCached(key, String.format(format, args));
        AppHelper.commitEditor(commitEditor);
    }

    public static void formatColor(String format, Object[] args, PreferenceEditor editor, String key, PreferenceEditor commitEditor) {
        putFormatted(format, args, editor, key, commitEditor);
    }

    /** value * mul / div + add, in integers. */
    public static int mulDivAdd(int value, int mul, int div, int add) {
        return value * mul / div + add;
    }

    /** The TCP state name of a /proc/net state number. */
    public static String getStateName(int state) {
        return state > 0 && state < TCP_STATES.length ? TCP_STATES[state] : "";
    }

    /** The protocol name: 0 tcp, 1 udp, 2 tcp6, 3 udp6. */
    public static String getProtocolName(int protocol) {
        return protocol >= 0 && protocol < PROTOCOLS.length ? PROTOCOLS[protocol] : "";
    }
}
