package app.core;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Splitting and replacing of plain (not regular expression) strings.
 */
public final class StringOps {
    public static List<String> split(String text, String[] delimiters) {
        StringBuilder pattern = new StringBuilder();
        for (String delimiter : delimiters) {
            if (pattern.length() != 0) pattern.append('|');
            pattern.append(Pattern.quote(delimiter));
        }
        return Arrays.asList(text.split(pattern.toString(), -1));
    }

    public static String replace(String text, String oldValue, String newValue) {
        return text.replace(oldValue, newValue);
    }
}
