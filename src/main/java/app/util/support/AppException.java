package app.util.support;

/**
 * A checked error of the app's own parsing, such as a malformed APK Signing Block.
 */
public class AppException extends Exception {

    public AppException(String message) {
        super(message);
    }
}
