/*
 * Static helpers that join two strings or start and fill a StringBuilder. Several methods only
 * forward to another: newBuilder behaves exactly like builderWith, appendAll like appendBoth, and
 * buildKey like concat.
 */
package app.text;

/**
 * String building helpers shared by the handlers.
 */
public final class StringUtil {

    public static String concat(String a, String b) {
        return a + b;
    }

    /** A builder that starts with s. */
    public static StringBuilder builderWith(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder newBuilder(String s) {
        return builderWith(s);
    }

    public static StringBuilder builderWithBoth(String a, String b) {
        // The builder holds a followed by b, so any later append lands after both.
        return new StringBuilder(a).append(b);
    }

    /** Appends a and b to sb and returns the whole text. */
    public static String appendBoth(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String appendAll(StringBuilder sb, String a, String b) {
        return appendBoth(sb, a, b);
    }

    /** The key of a process and a type, as their concatenation. */
    public static String buildKey(String process, String type) {
        return concat(process, type);
    }
}
