package app.camera;

import android.app.Activity;

/**
 * The scanner's camera for older systems (and Xiaomi on Android 10): the Camera API engine as it is.
 */
public class LegacyScanEngine extends ScanEngine {

    public LegacyScanEngine(Activity activity, ScanLifecycle lifecycle) {
        super(activity, lifecycle);
    }
}
