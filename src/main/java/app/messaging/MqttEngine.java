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

import j.a.a.a.a.n;
import j.a.a.b.a.g_2;
import j.a.a.b.a.i_2;
import j.a.a.b.a.k_2;
import j.a.a.b.a.l;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.android.service.MqttService;
import org.json.JSONObject;

public class MqttEngine {
    public final i_2 options;
    public j.a.a.a.a.g_2 client;
    public boolean connecting;
    public String uid;
    public String key;
    public String reportedUid;
    public final g_2 callback =
            new g_2() {
                @Override
                public void a(String topic, j.a.a.b.a.l message) throws Exception {
                    String payload = new String(message.a);
                    FileLogger.debug("MqttEngine", "messageArrived: topic=" + topic + "; message=" + payload + "; qos=" + message.b);
                    // Topics look like IMS/scope/.../type/sender; fewer than three parts or
                    // another prefix are ignored.
                    String[] array = topic.split("/");
                    if (array.length <= 2 || !"IMS".equals(array[0]))
                        return;
                    String sender = array[array.length - 1];
                    String scope = array[1];
                    // On group topics array[2] is passed on as the topic, while the sender is used
                    // to skip this user's own messages.
                    if (scope.equals("G")) {
                        // 群组主题：忽略自己发出的消息
                        String type = array[array.length - 2];
                        switch (type) {
                            case "g0":
                                if (!sender.equals(UserInfo.userId))
                                    postEvent(1010, array[2], payload);
                                break;
                            case "g1":
                                if (!sender.equals(UserInfo.userId))
                                    postEvent(1011, array[2], payload);
                                break;
                            case "g2":
                                if (!sender.equals(UserInfo.userId))
                                    postEvent(1015, array[2], payload);
                                break;
                            case "g3":
                                if (!sender.equals(UserInfo.userId))
                                    postEvent(1016, array[2], payload);
                                break;
                            case "m1":
                                if (!sender.equals(UserInfo.userId))
                                    postEvent(1001, array[2], payload);
                                break;
                            case "Lbs":
                                if (!sender.equals(UserInfo.userId))
                                    postEvent(500, sender, payload);
                                break;
                            default:
                                break;
                        }
                    } else if (scope.equals("U")) {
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
                            // A payload with remove true posts only its id as event 1031;
                            // otherwise its data object is posted as 1030. A malformed payload
                            // throws out of this callback.
                            case "Cal": {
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
                public void b(Throwable cause) {
                    FileLogger.debugWithThrowable("MqttEngine", "connectionLost connecting=" + connecting, cause);
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("connectionLost connecting=");
                    stringBuilder.append(connecting);
                    stringBuilder.append("; name=");
                    stringBuilder.append(options.b);
                    stringBuilder.append("; uid=");
                    stringBuilder.append(UserInfo.userId);
                    FileLogger.debugWithThrowable("MqttEngine", stringBuilder.toString(), cause);
                    // Reason code 4 reconnects straight away; code 2 is reported once per uid
                    // through reportError.
                    if (cause instanceof k_2) {
                        k_2 mqttException = (k_2) cause;
                        switch (mqttException.a_4) {
                            case 4:
                                connect();
                                break;
                            case 2:
                                reportError(MqttEngine.this, mqttException.a_4, mqttException.getMessage());
                                break;
                        }
                    }
                }

                @Override
                public void c(j.a.a.b.a.c_2 token) {

                }

                @Override
                public void d(boolean reconnect, String serverURI) {
                    FileLogger.debug("MqttEngine", "connectComplete: reconnect=" + reconnect);
                    try {
                        // Subscribes only on a fresh connection, to this user's inbox and the S
                        // topics at QoS 1.
                        if (client != null && !reconnect) {
                            String topic = String.format(Locale.ROOT, "IMS/U/%s/Inbox/#", UserInfo.userId);
                            client.M(new String[]{topic, "IMS/S/#"}, new int[]{1, 1});
                            EventBus.instance.post(new BusEvent(101));
                        }
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
            };


    public MqttEngine() {
        options = new i_2();
        options.f = false;
        options.g = 30;
        options.a_4 = 60;
        options.i = true;
        // A failure here is only printed, and the options keep no socket factory.
        try {
            options.d_4 = createSslSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        options.e = h.p0.m.d_2.a_4;
    }

    public static void postEvent(int WHAT, String topic, String message) {
        BusEvent event = new BusEvent(WHAT, topic, message);
        EventBus.instance.post(event);
    }

    /**
     * 报告错误编码
     */
    public static void reportError(MqttEngine engine, int error, String message) {
        // Reports at most once per uid until ReconnectCallback clears reportedUid.
        if (engine.uid.equals(engine.reportedUid))
            return;
        engine.reportedUid = engine.uid;
        ErrorReport report = new ErrorReport(error, message);
        ApiClient.api.reportMqttError(report).l(e.a.q.a.c).b(new ReconnectCallback(engine));
    }

    public void connect() {
        StringBuilder logStr = new StringBuilder();

        logStr.append("connect new uid=");
        logStr.append(UserInfo.userId);
        logStr.append("; old uid=");
        logStr.append(uid);

        FileLogger.debug("MqttEngine", logStr.toString());
        // A changed user drops the old client, because the client id is built from the user id.
        boolean reset = !UserInfo.userId.equals(uid);
        if (reset) {
            disconnectClient();
            uid = UserInfo.userId;
        }
        // A changed access key also forces a reconnect, since it is the connection password.
        if (!UserInfo.accessKey.equals(key)) {
            key = UserInfo.accessKey;
            reset = true;
        }
        options.b = UserInfo.userId;
        options.c = UserInfo.accessKey.toCharArray();
        if (reset) {
            disconnect();
            // Stays disconnected while the user id or access key is empty.
            if (!UserInfo.userId.isEmpty() && !UserInfo.accessKey.isEmpty())
                tryConnect();
        }
    }

    public final void createClient() {
        if (client == null) {
            Context context = ActivityTracker.instance.appContext;
            // The client id is "android@" plus the user id; tryConnect compares against this form.
            client = new j.a.a.a.a.g_2(context, "ssl://mq.example:8883", "android@" + UserInfo.userId);
            FileLogger.debug("MqttEngine", "create client id=" + client.d_4);
            client.m = callback;
            if (context != null) {
                client.h = context;
                if (!client.n)
                    client.I(client);
            }
        }
    }

    public final SSLSocketFactory createSslSocketFactory() throws Exception {
        // Trusts only the certificate in the bundled asset, so TLS fails for a server not chained
        // to it.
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
            // Any failure, including a null client, is swallowed; connecting is cleared either
            // way.
            j.a.a.a.a.g_2 current = client;
            String tokenId = current.L(new n(current, null, null));
            MqttService service = current.f;
            String handle = current.g;
            service.f(handle).g(null, tokenId);
            service.g.remove(handle);
            service.stopSelf();
        } catch (Exception e) {
        }
        connecting = false;
    }

    public void sendMediaCommand(String target, String message) {
        String str = "IMS/U/" + target + "/Inbox/mc/";
        publish(str + UserInfo.userId, message);
    }

    public void sendMediaDelete(String target, String message) {
        String str = "IMS/U/" + target + "/Inbox/md/";
        publish(str + UserInfo.userId, message);
    }

    public void sendStatusUpdate(String target, String message) {
        String str = "IMS/U/" + target + "/Inbox/s0/";
        publish(str + UserInfo.userId, message);
    }

    public final void publish(String topic, String message) {
        publishWithCallback(topic, message, new MqttEngine.PublishCallback(topic, message));
    }

    public final void publishWithCallback(String topic, String message, j.a.a.b.a.a callback) {
        FileLogger.debug("MqttEngine", "publish topic=" + topic + "; message=" + message);
        try {
            client.H(topic, new l(message.getBytes()), null, callback);
        } catch (Exception exception) {
            FileLogger.debugWithThrowable("MqttEngine", "publish error", exception);
            callback.a(null, exception);
        }
    }

    public void sendGroupMessage(String message, String target) {
        String str = "IMS/U/" + target + "/Inbox/g1/";
        publish(str + UserInfo.userId, message);
    }

    public final void disconnectClient() {
        if (client != null) {
            j.a.a.a.a.g_2 t = client;
            // The field is cleared first so other calls no longer reach the client being torn
            // down.
            client = null;
            if (t.h != null && t.n) {
                synchronized (t) {
                    c.p.a.a.a(t.h).b(t);
                    t.n = false;
                }
                if (t.o) {
                    try {
                        t.h.unbindService(t.a_4);
                        t.o = false;
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
            t.m = null;
            t.close();
        }
    }

    public void sendRelayRequest(String target, String message) {
        String str = "IMS/U/" + target + "/Inbox/r0/";
        publish(str + UserInfo.userId, message);
    }

    public final void tryConnect() {
        FileLogger.debug("MqttEngine", "tryConnect connecting=" + this.connecting);
        // Only one connection attempt runs at a time; the flag clears on success, failure or
        // disconnect.
        if (this.connecting)
            return;
        try {
            if (this.client == null) {
                if (UserInfo.userId.isEmpty()) {
                    FileLogger.debug("MqttEngine", "tryConnect user is unknown");
                    return;
                }
                createClient();
            }
            this.connecting = true;
            n token = (n) this.client.F(this.options);
            token.a = new j.a.a.b.a.a() {
                @Override
                public void a(j.a.a.b.a.e_2 token, Throwable cause) {
                    connecting = false;
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("connect onFailure token=");
                    stringBuilder.append(token);
                    FileLogger.debugWithThrowable("MqttEngine", stringBuilder.toString(), cause);
                    if (cause instanceof k_2) {
                        k_2 mqttException = (k_2) cause;
                        int code = mqttException.a_4;
                        // Code 2 with the client id of the current uid is reported; with another
                        // id, the stale client is rebuilt and the attempt retried.
                        if (code == 2) {
                            String clientId = token.d().m();
                            FileLogger.debug("MqttEngine", "incorrect client id=" + clientId);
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
                public void b(j.a.a.b.a.e_2 token) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("connect onSuccess token=");
                    stringBuilder.append(token);
                    stringBuilder.append("; client id=");
                    stringBuilder.append(token.d().m());
                    FileLogger.debug("MqttEngine", stringBuilder.toString());
                    connecting = false;
                }
            };
        } catch (Exception exception) {
            FileLogger.debugWithThrowable("MqttEngine", "tryConnect ex=" + exception, exception);
        }
    }

    public class PublishCallback implements j.a.a.b.a.a {
        public final String topic, message;


        public PublishCallback(String topicName, String message) {
            this.topic = topicName;
            this.message = message;
        }

        @Override
        public void a(j.a.a.b.a.e_2 token, Throwable cause) {
            FileLogger.debugWithThrowable("MqttEngine", "publish failure topic=" + topic + "; message=" + message + "; tr=" + (cause != null ? cause.getMessage() : "null"), cause);
            // Any failed publish triggers a reconnect attempt; the message itself is not resent.
            tryConnect();
        }

        @Override
        public void b(j.a.a.b.a.e_2 token) {
            FileLogger.debug("MqttEngine", "publish success topic=" + topic + "; message=" + message);
        }
    }

    /**
     * Also posts event 604 with the parsed message and status: 0 on success, 4 on failure.
     */
    public class PublishReporter extends PublishCallback {
        public final String id;

        public PublishReporter(String id, String topic, String message) {
            super(topic, message);
            this.id = id;
        }

        @Override
        public void a(j.a.a.b.a.e_2 token, Throwable cause) {
            super.a(token, cause);
            reportStatus(4);
        }

        @Override
        public void b(j.a.a.b.a.e_2 token) {
            super.b(token);
            reportStatus(0);
        }


        public final void reportStatus(int status) {
            Message2 msg = JsonUtil.fromJson(message, Message2.class);
            msg.status = status;
            EventBus.dispatch(new BusEvent(604, id, msg));
        }

    }
}
