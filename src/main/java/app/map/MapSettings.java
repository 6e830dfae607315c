/*
 * Caches the map type preference in a static field; zero means not loaded yet, so a stored zero is
 * re-read on every call.
 */
package app.map;

import app.util.sys.AppUtils;
import app.support.ActivityTracker;

public class MapSettings {
    public static int cachedMapType;

    public static int getMapType() {
        if (cachedMapType == 0) {
            cachedMapType = AppUtils.getPrefInt(ActivityTracker.instance.appContext, "pref_app", "map_type", 1);
        }
        return cachedMapType;
    }
}
