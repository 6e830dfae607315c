/*
 * Stand-in for WebRTC's PeerConnectionFactory (org.webrtc is a device and renderer library that is
 * not served): initialization keeps the context it is given.
 */
package org.webrtc;

import android.content.Context;

public class PeerConnectionFactory {

    public static Context applicationContext;

    public static void initialize(InitializationOptions options) {
        applicationContext = options.applicationContext;
    }

    public static class InitializationOptions {
        final Context applicationContext;

        InitializationOptions(Context applicationContext) {
            this.applicationContext = applicationContext;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder(applicationContext);
        }

        public static class Builder {
            private final Context applicationContext;

            Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(applicationContext);
            }
        }
    }
}
