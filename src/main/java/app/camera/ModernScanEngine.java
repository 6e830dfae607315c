package app.camera;

import android.app.Activity;

/**
 * The scanner's camera for newer systems; it runs on the same Camera API engine.
 */
public class ModernScanEngine extends ScanEngine {

    public ModernScanEngine(Activity activity, ScanLifecycle lifecycle) {
        super(activity, lifecycle);
    }
}
