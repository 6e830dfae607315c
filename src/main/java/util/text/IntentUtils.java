package util.text;

/**
 * Text helpers shared by the app; only the members that the app calls.
 */
public class IntentUtils {

    /** The id behind a one-letter kind prefix, e.g. ("g", "42") gives "g42". */
    public static String prefixed(String prefix, String id) {
        return prefix + id;
    }
    /** A builder that starts with the text, e.g. startBuilder("screen_lock").append(key). */
    public static StringBuilder startBuilder(String text) {
        return new StringBuilder(text);
    }

    /** A builder holding the parts one after the other. */
    public static StringBuilder joinToBuilder(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }

    /** The two texts one after the other, e.g. ("g", "42") gives "g42". */
    public static String concat(String first, String second) {
        return first + second;
    }

    /** The text of the field, trimmed. */
    public static String textOf(android.widget.EditText edit) {
        return edit.getText().toString().trim();
    }

    public static String prefixedInt(String prefix, int value) {
        return prefix + value;
    }

    public static String join(String first, String second) {
        return first + second;
    }

    public static String joinInt(String first, int value) {
        return first + value;
    }

    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder builderWith(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    /** Appends four texts to the builder, e.g. a column name and its type twice. */
    public static StringBuilder appendColumns(StringBuilder builder, String a, String b, String c, String d) {
        return builder.append(a).append(b).append(c).append(d);
    }

    /** Appends text to the builder and logs the whole line under tag. */
    public static void appendAndLog(StringBuilder builder, String text, String tag) {
        app.support.FileLogger.debug(tag, builder.append(text).toString());
    }

    /** The end of a span that starts at start and covers the decimal digits of value. */
    public static int spanEnd(int value, int start) {
        return start + String.valueOf(value).length();
    }

    /** The intent aimed at the class of another package, with this app's package name under key. */
    public static android.content.Intent putPackageAndComponent(android.content.Context context, android.content.Intent intent,
                                                                String key, String packageName, String className) {
        intent.putExtra(key, context.getPackageName());
        intent.setClassName(packageName, className);
        return intent;
    }

    /** A new paint with the settings of paint and the given colour (CircleProgressBar's clear paint). */
    public static android.graphics.Paint applyColor(android.graphics.Paint paint, int color) {
        android.graphics.Paint copy = new android.graphics.Paint(paint);
        copy.setColor(color);
        return copy;
    }
}
