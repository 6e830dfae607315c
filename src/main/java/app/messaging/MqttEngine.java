/*
 * Runs one MQTT client that logs in with the current user id as username and the access key as
 * password. It turns incoming IMS topics into numbered EventBus events and publishes outgoing
 * commands to a target user's inbox topic. connect compares the stored uid and key with UserInfo
 * and rebuilds the connection when either changed. tryConnect is guarded by the connecting flag,
 * and the client is created lazily. Connect failures with reason code 2 are reported once per uid
 * through reportError, and ReconnectCallback retries afterwards.
 */
package app.messaging;

import android.content.Context;

import app.chat.model.Message2;
import app.data.ErrorReport;
import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.ApiClient;
import app.support.ActivityTracker;
import app.support.FileLogger;
import app.util.JsonUtil;

import okhttp3.internal.tls.OkHostnameVerifier;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import io.reactivex.schedulers.Schedulers;

public class MqttEngine {
    /**
     * Shared by every connect attempt; connect rewrites the username and password each time before
     * tryConnect uses them.
     */
    public final MqttConnectOptions options;
    public MqttAndroidClient client;
    /**
     * True from the moment a connect is issued until its success or failure callback runs, so
     * tryConnect does not start a second attempt.
     */
    public boolean connecting;
    /**
     * uid and key are the credentials last applied, and they are compared in connect to detect a
     * change.
     */
    public String uid;
    public String key;
    /**
     * Uid already reported through reportError; it suppresses repeat reports until
     * ReconnectCallback clears it.
     */
    public String reportedUid;
    public final MqttCallbackExtended callback =
            new MqttCallbackExtended() {
                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    // Decoded with the platform default charset, matching publishWithCallback,
                    // which encodes with getBytes().
                    String payload = new String(message.getPayload());
                    FileLogger.debug("MqttEngine", "messageArrived: topic=" + topic + "; message=" + payload + "; qos=" + message.getQos());
                    String[] array = topic.split("/");
                    // A topic needs at least three segments with IMS first. The second segment is
                    // the scope, the second-to-last is the type and the last is the sender.
                    if (array.length <= 2 || !"IMS".equals(array[0]))
                        return;
                    String sender = array[array.length - 1];
                    String scope = array[1];
                    // For "IMS/G/42/g1/7", the type is g1 and the sender is 7. Unless 7 is the
                    // current uid, event 1011 is posted with "42" as the topic argument. Scopes
                    // other than G and U post nothing.
                    if (scope.equals("G")) {
                        // 群组主题：忽略自己发出的消息
                        String type = array[array.length - 2];
                        switch (type) {
                            case "g0":
                                if (!sender.equals(UserInfo.currentUid))
                                    postEvent(1010, array[2], payload);
                                break;
                            case "g1":
                                if (!sender.equals(UserInfo.currentUid))
                                    postEvent(1011, array[2], payload);
                                break;
                            case "g2":
                                if (!sender.equals(UserInfo.currentUid))
                                    postEvent(1015, array[2], payload);
                                break;
                            case "g3":
                                if (!sender.equals(UserInfo.currentUid))
                                    postEvent(1016, array[2], payload);
                                break;
                            case "m1":
                                if (!sender.equals(UserInfo.currentUid))
                                    postEvent(1001, array[2], payload);
                                break;
                            case "Lbs":
                                if (!sender.equals(UserInfo.currentUid))
                                    postEvent(500, sender, payload);
                                break;
                            default:
                                break;
                        }
                    } else if (scope.equals("U")) {
                        // Inbox messages carry the sender as the event topic and are not filtered
                        // against the current uid.
                        String type = array[array.length - 2];
                        switch (type) {
                            case "Notify":
                                postEvent(1022, sender, payload);
                                break;
                            case "Presence":
                                postEvent(1041, sender, payload);
                                break;
                            case "c0":
                                postEvent(1020, sender, payload);
                                break;
                            case "c1":
                                postEvent(1021, sender, payload);
                                break;
                            case "au":
                                postEvent(2050, sender, payload);
                                break;
                            case "g1":
                                postEvent(1012, sender, payload);
                                break;
                            case "m1":
                                postEvent(1000, sender, payload);
                                break;
                            case "mc":
                                postEvent(1005, sender, payload);
                                break;
                            case "md":
                                postEvent(1006, sender, payload);
                                break;
                            case "r0":
                                postEvent(2022, sender, payload);
                                break;
                            case "s0":
                                postEvent(1040, sender, payload);
                                break;
                            case "Cal": {
                                // A JSON payload that fails to parse throws out of messageArrived.
                                // When "remove" is true, only the id goes out as event 1031;
                                // otherwise the data object goes out as event 1030.
                                JSONObject object = new JSONObject(payload);
                                if (object.optBoolean("remove")) {
                                    postEvent(1031, sender, object.get("id").toString());
                                    break;
                                }
                                postEvent(1030, sender, object.getJSONObject("data").toString());
                                break;
                            }
                            case "Ftc":
                                postEvent(12, sender, payload);
                                break;
                            case "Lbs":
                                postEvent(500, sender, payload);
                                break;
                            case "PowerLow":
                                postEvent(1023, sender, payload);
                                break;
                            case "CourseReport":
                                postEvent(1025, sender, payload);
                                break;
                            default:
                                break;
                        }
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    FileLogger.debugWithThrowable("MqttEngine", "connectionLost connecting=" + connecting, cause);
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("connectionLost connecting=");
                    stringBuilder.append(connecting);
                    stringBuilder.append("; name=");
                    stringBuilder.append(options.getUserName());
                    stringBuilder.append("; uid=");
                    stringBuilder.append(UserInfo.currentUid);
                    FileLogger.debugWithThrowable("MqttEngine", stringBuilder.toString(), cause);
                    // Only MqttException reason codes 4 and 2 get a reaction. Code 4 calls
                    // connect, which reconnects only if the uid or access key changed since the
                    // last connect.
                    if (cause instanceof MqttException) {
                        MqttException mqttException = (MqttException) cause;
                        switch (mqttException.getReasonCode()) {
                            case 4:
                                connect();
                                break;
                            case 2:
                                reportError(MqttEngine.this, mqttException.getReasonCode(), mqttException.getMessage());
                                break;
                        }
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {

                }

                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    FileLogger.debug("MqttEngine", "connectComplete: reconnect=" + reconnect);
                    try {
                        // Subscribes to the own inbox and to system topics at QoS 1 only on a
                        // fresh connect. On an automatic reconnect with a non-clean session, the
                        // broker keeps the earlier subscriptions, then event 101 is dispatched.
                        if (client != null && !reconnect) {
                            String topic = String.format(Locale.ROOT, "IMS/U/%s/Inbox/#", UserInfo.currentUid);
                            client.subscribe(new String[]{topic, "IMS/S/#"}, new int[]{1, 1});
                            EventBus.instance.dispatch(new BusEvent(101));
                        }
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
            };


    public MqttEngine() {
        options = new MqttConnectOptions();
        // A non-clean session, a 30-second connect timeout, a 60-second keep-alive and automatic
        // reconnect apply to every client this engine creates.
        options.setCleanSession(false);
        options.setConnectionTimeout(30);
        options.setKeepAliveInterval(60);
        options.setAutomaticReconnect(true);
        try {
            // The pinned-certificate socket factory is set unless the mqtt.broker.url property
            // starts with tcp:. If loading fails, the exception is printed and the default factory
            // stays.
            if (!System.getProperty("mqtt.broker.url", "ssl:").startsWith("tcp:")) options.setSocketFactory(createSslSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
        options.setSSLHostnameVerifier(OkHostnameVerifier.INSTANCE);
    }

    /**
     * Every incoming message becomes a BusEvent carrying the numeric code, the topic argument and
     * the payload.
     */
    public static void postEvent(int WHAT, String topic, String message) {
        BusEvent event = new BusEvent(WHAT, topic, message);
        EventBus.instance.dispatch(event);
    }

    /**
     * 报告错误编码
     */
    public static void reportError(MqttEngine engine, int error, String message) {
        // Reports at most once per uid. The report's result goes to ReconnectCallback, which
        // clears reportedUid and retries the connection on code 0.
        if (engine.uid.equals(engine.reportedUid))
            return;
        engine.reportedUid = engine.uid;
        ErrorReport report = new ErrorReport(error, message);
        ApiClient.api.reportMqttError(report).subscribeOn(Schedulers.io()).subscribe(new ReconnectCallback(engine));
    }

    public void connect() {
        StringBuilder logStr = new StringBuilder();

        logStr.append("connect new uid=");
        logStr.append(UserInfo.currentUid);
        logStr.append("; old uid=");
        logStr.append(uid);

        FileLogger.debug("MqttEngine", logStr.toString());
        // A new uid drops the old client, because its client id embeds the previous uid.
        boolean reset = !UserInfo.currentUid.equals(uid);
        if (reset) {
            disconnectClient();
            uid = UserInfo.currentUid;
        }
        // A changed access key alone also forces a reconnect, so the broker sees the new password.
        if (!UserInfo.accessKey.equals(key)) {
            key = UserInfo.accessKey;
            reset = true;
        }
        options.setUserName(UserInfo.currentUid);
        options.setPassword(UserInfo.accessKey.toCharArray());
        if (reset) {
            disconnect();
            // A reconnect is attempted only when both the uid and the access key are non-empty;
            // otherwise the engine stays disconnected.
            if (!UserInfo.currentUid.isEmpty() && !UserInfo.accessKey.isEmpty())
                tryConnect();
        }
    }

    public final void createClient() {
        if (client == null) {
            Context context = ActivityTracker.instance.appContext;
            // The client id "android@" plus the uid is what tryConnect's failure handler compares
            // against to tell a stale client from the current one.
            client = new MqttAndroidClient(context, System.getProperty("mqtt.broker.url", "ssl://mq.example:8883"), "android@" + UserInfo.currentUid);
            FileLogger.debug("MqttEngine", "create client id=" + client.getClientId());
            client.setCallback(callback);
            // registerResources is skipped when no application context is available.
            if (context != null) {
                client.registerResources(context);
            }
        }
    }

    public final SSLSocketFactory createSslSocketFactory() throws Exception {
        // Builds an empty key store holding the single certificate from the asset, so the TLS
        // trust manager accepts only server chains anchored at that certificate.
        InputStream open = ActivityTracker.instance.appContext.getAssets().open("trust_hosts.pem");
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null);
        keyStore.setCertificateEntry("xxq", certificateFactory.generateCertificate(open));
        open.close();
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
        trustManagerFactory.init(keyStore);
        SSLContext instance = SSLContext.getInstance("TLS");
        SecureRandom secureRandom = new SecureRandom();
        instance.init(null, trustManagerFactory.getTrustManagers(), secureRandom);
        return instance.getSocketFactory();
    }

    public void disconnect() {
        try {
            MqttAndroidClient current = client;
            // MqttService forgets a client once it is disconnected ("Invalid ClientHandle" on its
            // next connect), so it is let go first and the next connect builds a new one.
            disconnectClient();
            current.disconnect();
        } catch (Exception e) {
        }
        // Cleared even if the disconnect throws, so the next tryConnect is not blocked.
        connecting = false;
    }

    public void sendMediaCommand(String target, String message) {
        // Inbox topics take the form IMS/U/<target>/Inbox/<type>/<own uid>, which the receiver's
        // U-scope parsing splits back into type and sender.
        String str = "IMS/U/" + target + "/Inbox/mc/";
        publish(str + UserInfo.currentUid, message);
    }

    public void sendMediaDelete(String target, String message) {
        String str = "IMS/U/" + target + "/Inbox/md/";
        publish(str + UserInfo.currentUid, message);
    }

    public void sendStatusUpdate(String target, String message) {
        String str = "IMS/U/" + target + "/Inbox/s0/";
        publish(str + UserInfo.currentUid, message);
    }

    public final void publish(String topic, String message) {
        publishWithCallback(topic, message, new MqttEngine.PublishCallback(topic, message));
    }

    public final void publishWithCallback(String topic, String message, IMqttActionListener callback) {
        FileLogger.debug("MqttEngine", "publish topic=" + topic + "; message=" + message);
        try {
            // A null client throws here, and the catch passes the error to callback.onFailure. For
            // PublishCallback, that calls tryConnect, so a send made while disconnected triggers a
            // reconnect.
            client.publish(topic, new MqttMessage(message.getBytes()), null, callback);
        } catch (Exception exception) {
            FileLogger.debugWithThrowable("MqttEngine", "publish error", exception);
            callback.onFailure(null, exception);
        }
    }

    /**
     * The parameter order here is message first, then target. From uid 7, sendGroupMessage("hi",
     * "9") publishes to IMS/U/9/Inbox/g1/7, which the receiver turns into event 1012 from sender
     * 7.
     */
    public void sendGroupMessage(String message, String target) {
        String str = "IMS/U/" + target + "/Inbox/g1/";
        publish(str + UserInfo.currentUid, message);
    }

    public final void disconnectClient() {
        if (client != null) {
            MqttAndroidClient t = client;
            // The field is cleared before teardown so that later calls see no client. The old
            // instance is then unregistered, detached from callback and closed.
            client = null;
            t.unregisterResources();
            t.setCallback(null);
            t.close();
        }
    }

    public void sendRelayRequest(String target, String message) {
        String str = "IMS/U/" + target + "/Inbox/r0/";
        publish(str + UserInfo.currentUid, message);
    }

    public final void tryConnect() {
        FileLogger.debug("MqttEngine", "tryConnect connecting=" + this.connecting);
        if (this.connecting)
            return;
        try {
            if (this.client == null) {
                // Without a known user no client is created, since its client id needs the uid.
                if (UserInfo.currentUid.isEmpty()) {
                    FileLogger.debug("MqttEngine", "tryConnect user is unknown");
                    return;
                }
                createClient();
            }
            this.connecting = true;
            // The connect is asynchronous; connecting stays true until one of the listener methods
            // below resets it.
            IMqttToken token = this.client.connect(this.options);
            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onFailure(IMqttToken token, Throwable cause) {
                    connecting = false;
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("connect onFailure token=");
                    stringBuilder.append(token);
                    FileLogger.debugWithThrowable("MqttEngine", stringBuilder.toString(), cause);
                    if (cause instanceof MqttException) {
                        MqttException mqttException = (MqttException) cause;
                        int code = mqttException.getReasonCode();
                        if (code == 2) {
                            String clientId = token.getClient().getClientId();
                            FileLogger.debug("MqttEngine", "incorrect client id=" + clientId);
                            // If the rejected client id belongs to the current uid, the error is
                            // reported instead of retried. Otherwise the client was built for an
                            // older uid, so it is discarded and a fresh one is created and
                            // connected.
                            if (("android@" + uid).equals(clientId)) {
                                reportError(MqttEngine.this, code, mqttException.getMessage());
                                return;
                            }
                            disconnectClient();
                            tryConnect();
                        }
                    }
                }

                @Override
                public void onSuccess(IMqttToken token) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("connect onSuccess token=");
                    stringBuilder.append(token);
                    stringBuilder.append("; client id=");
                    stringBuilder.append(token.getClient().getClientId());
                    FileLogger.debug("MqttEngine", stringBuilder.toString());
                    connecting = false;
                }
            });
        } catch (Exception exception) {
            FileLogger.debugWithThrowable("MqttEngine", "tryConnect ex=" + exception, exception);
            // Resets the flag when connect throws synchronously, so later attempts are not blocked
            // forever.
            this.connecting = false;
        }
    }

    /**
     * Logs each publish outcome. A failure calls tryConnect, which does nothing while a connect is
     * already pending.
     */
    public class PublishCallback implements IMqttActionListener {
        public final String topic, message;


        public PublishCallback(String topicName, String message) {
            this.topic = topicName;
            this.message = message;
        }

        @Override
        public void onFailure(IMqttToken token, Throwable cause) {
            FileLogger.debugWithThrowable("MqttEngine", "publish failure topic=" + topic + "; message=" + message + "; tr=" + (cause != null ? cause.getMessage() : "null"), cause);
            tryConnect();
        }

        @Override
        public void onSuccess(IMqttToken token) {
            FileLogger.debug("MqttEngine", "publish success topic=" + topic + "; message=" + message);
        }
    }

    /**
     * Adds a status report for the message identified by id: event 604 carries the message parsed
     * as Message2, with status 4 on failure and 0 on success.
     */
    public class PublishReporter extends PublishCallback {
        public final String id;

        public PublishReporter(String id, String topic, String message) {
            super(topic, message);
            this.id = id;
        }

        @Override
        public void onFailure(IMqttToken token, Throwable cause) {
            super.onFailure(token, cause);
            reportStatus(4);
        }

        @Override
        public void onSuccess(IMqttToken token) {
            super.onSuccess(token);
            reportStatus(0);
        }


        public final void reportStatus(int status) {
            // The published message must be JSON that parses as Message2, because its status is
            // set right after parsing.
            Message2 msg = JsonUtil.fromJson(message, Message2.class);
            msg.status = status;
            EventBus.instance.dispatch(new BusEvent(604, id, msg));
        }

    }
}
