/*
 * Stand-in for the Baidu map SDK's SDKInitializer (the SDK is not served): it keeps the settings
 * it is given, so the map stand-ins can read them; there is no map server to reach.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static Context context;
    public static CoordType coordType = CoordType.BD09LL;
    public static boolean httpsEnable;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    public static void setHttpsEnable(boolean enable) {
        httpsEnable = enable;
    }
}
