package app.util.support;

/**
 * App-wide switches.
 */
public class Constants {

    /** Turned on by the hidden debug toggle; shows debug-only buttons and texts. */
    public static boolean debugEnabled;
}
