package util.text;

/**
 * Text helpers shared by the app; only the members that the app calls.
 */
public class IntentUtils {

    /** The id behind a one-letter kind prefix, e.g. ("g", "42") gives "g42". */
    public static String prefixed(String prefix, String id) {
        return prefix + id;
    }
}
