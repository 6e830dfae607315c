/*
 * Ends an MQTT error report: it clears the engine's reported uid so later errors report again, and
 * retries connecting when code is 0.
 */
package app.messaging;

import d.c.a.http.AuthFailedObserver;

public class ReconnectCallback extends AuthFailedObserver {
    public final MqttEngine engine;

    public ReconnectCallback(MqttEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onResult(int code, Object result) {
        this.engine.reportedUid = null;
        if (code == 0)
            this.engine.tryConnect();
    }
}
