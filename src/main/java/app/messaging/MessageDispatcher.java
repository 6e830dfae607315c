package app.messaging;

import android.app.Service;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.eclipse.paho.client.mqttv3.IMqttToken;

import app.chat.model.Message2;
import app.data.GroupInfo;
import app.data.GroupsResponse;
import app.data.LocationInfo;
import app.data.LoginCookie;
import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventListener;
import app.support.FileLogger;
import app.util.JsonUtil;
import d.c.a.http.ApiClient;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.schedulers.Schedulers;
import lib.app.core.tracking.TrackingClient;
import lib.app.core.usage.AppUsageService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The service side of IMManager: takes the UI's messages (what, Bundle from/data) from MyService,
 * turns them into MQTT publishes through MqttEngine, and turns what MqttEngine receives (bus
 * events 1000...) back into messages to the bound clients. It also keeps the cookie fresh
 * (CookieRefresher), sends this device's location to its groups (tracker, reporter, ticker) and
 * counts screen time (appUsageService).
 */
public class MessageDispatcher {
    public final Service service;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final MqttEngine client = new MqttEngine();
    public final CookieRefresher cookieRefresher = new CookieRefresher();
    public final Ticker ticker = new Ticker();
    public final Reporter reporter = new Reporter();
    public final Object tracker;
    public final AppUsageService appUsageService;
    public final List<Messenger> clients = new ArrayList<>();
    public final List<String> groupIds = new ArrayList<>();
    /** The members told of my presence (what 70/71): told again on each fresh connection. */
    public final List<String> presenceUids = new ArrayList<>();
    public final EventListener listener;

    public MessageDispatcher(Service service) {
        this.service = service;
        this.tracker = new TrackingClient(service, new TrackingClient.Listener() {
            @Override
            public void onLocation(LocationInfo location) {
                reporter.report(location);
            }
        });
        this.appUsageService = new AppUsageService(service);
        this.listener = new EventListener(false) {
            @Override
            public void onEvent(BusEvent e) {
                onMqttEvent(e);
            }
        };
    }

    /** One message from a bound client. */
    public void dispatch(Message msg) {
        Bundle bundle = msg.peekData();
        String from = bundle == null ? null : bundle.getString("from");
        String data = bundle == null ? null : bundle.getString("data");
        FileLogger.debug("MessageDispatcher", "dispatch what=" + msg.what + "; from=" + from);
        String me = UserInfo.currentUid;
        switch (msg.what) {
            case 0:
                if (msg.replyTo != null && !clients.contains(msg.replyTo))
                    clients.add(msg.replyTo);
                break;
            case 1: {
                LoginCookie cookie = JsonUtil.fromJson(data, LoginCookie.class);
                // a login signed out before the service took it stays signed out
                if (cookie == null || cookie.access_key == null || me.isEmpty())
                    break;
                if (cookie.userId == null)
                    cookie.userId = from;
                if (cookie.update_time == 0)
                    cookie.update_time = System.currentTimeMillis();
                cookieRefresher.updateCookie(cookie);
                client.connect();
                ((TrackingClient) tracker).start();
                reply(3, UserInfo.currentUid, JsonUtil.toJson(cookie));
                break;
            }
            case 2:
                cookieRefresher.requestQueue.disposeAll();
                DisposableHelper.dispose(ticker.disposableRef);
                groupIds.clear();
                presenceUids.clear();
                client.connect();
                break;
            case 8:
                client.disconnect();
                client.tryConnect();
                break;
            case 9:
                ticker.start(bundle.getLong("when"), bundle.getLong("time"));
                break;
            case 10:
                send("IMS/U/" + from + "/Inbox/m1/" + me, data);
                break;
            case 11:
                send("IMS/G/" + from + "/m1/" + me, data);
                break;
            case 12:
                // MomentPublishCallback names no target: my moment goes to my own inbox and comes back as what 12
                client.sendMediaCommand(me, data);
                break;
            case 13:
                client.sendMediaDelete(from, data);
                break;
            case 20:
                client.publish("IMS/G/" + from + "/g0/" + me, data);
                break;
            case 21:
                subscribeGroup(from);
                client.publish("IMS/G/" + from + "/g1/" + me, data);
                break;
            case 23:
                client.sendGroupMessage(from, data);
                client.publish("IMS/G/" + from + "/g2/" + me, "{\"uid\":\"" + data + "\"}");
                break;
            case 24:
                client.publish("IMS/G/" + from + "/g3/" + me, data);
                break;
            case 30:
                client.publish("IMS/U/" + from + "/Inbox/c0/" + me, data);
                break;
            case 31:
                client.publish("IMS/U/" + from + "/Inbox/c1/" + me, data);
                break;
            case 60:
                client.sendRelayRequest(from, data);
                break;
            case 70:
            case 71: {
                String[] uids = JsonUtil.fromJson(data, String[].class);
                if (uids != null) {
                    for (String uid : uids)
                        if (!presenceUids.contains(uid))
                            presenceUids.add(uid);
                    // while MQTT is still connecting, connectComplete (bus 101) sends it to them all
                    if (client.client != null && client.client.isConnected())
                        sendPresence(java.util.Arrays.asList(uids));
                }
                break;
            }
            default:
                FileLogger.debug("MessageDispatcher", "no MQTT form for what=" + msg.what);
                break;
        }
    }

    /** What MqttEngine and CookieRefresher post on the bus, turned into messages to the clients. */
    public void onMqttEvent(BusEvent e) {
        if (!(e.arg1 instanceof String) && e.what != 101 && e.what != 1)
            return;
        String from = (String) e.arg1;
        String data = e.arg2 instanceof String ? (String) e.arg2 : null;
        switch (e.what) {
            case 1:
                if (e.arg2 instanceof LoginCookie)
                    client.connect();
                break;
            case 101:
                loadGroups();
                sendPresence(presenceUids);
                break;
            case 500: reply(8, from, data); break;
            case 1000: reply(10, from, data); break;
            case 1001: reply(11, from, data); break;
            case 1005: reply(12, from, data); break;
            case 1006: reply(13, from, data); break;
            case 1010: reply(20, from, data); break;
            case 1011: reply(21, from, data); break;
            case 1012: reply(23, from, data); break;
            case 1015: reply(22, from, data); break;
            case 1016: reply(24, from, data); break;
            case 1020: reply(30, from, data); break;
            case 1021: reply(31, from, data); break;
            case 1023: reply(41, from, data); break;
            case 1025: reply(42, from, data); break;
            case 1030: reply(50, from, data); break;
            case 1031: reply(51, from, data); break;
            case 1040:
            case 1041: reply(81, from, data); break;
            case 2022: reply(60, from, data); break;
            case 2050: reply(100, from, data); break;
            default:
                break;
        }
    }

    /** Publishes a chat message; its send status goes back to the clients as what 14 (0 sent, 4 failed). */
    public void send(String topic, String data) {
        Message2 m = JsonUtil.fromJson(data, Message2.class);
        client.publishWithCallback(topic, data, new SendReporter(client, m.uid, topic, data));
    }

    /** Tells each member that this device is online (topic IMS/U/uid/Inbox/s0/me). */
    public void sendPresence(List<String> uids) {
        String presence = "{\"clientId\":\"android@" + UserInfo.currentUid + "\",\"online\":true}";
        for (String uid : new ArrayList<>(uids))
            client.sendStatusUpdate(uid, presence);
    }

    /** Subscribes to the topics of each of my groups. */
    public void loadGroups() {
        ApiClient.api.getGroups().subscribeOn(Schedulers.io()).subscribe(
                (GroupsResponse response) -> {
                    if (response.groups != null)
                        for (GroupInfo group : response.groups)
                            handler.post(() -> subscribeGroup(group.id));
                },
                (Throwable t) -> FileLogger.debugWithThrowable("MessageDispatcher", "loadGroups", t));
    }

    public void subscribeGroup(String gid) {
        if (gid == null || gid.isEmpty() || client.client == null)
            return;
        try {
            client.client.subscribe("IMS/G/" + gid + "/#", 1);
            if (!groupIds.contains(gid))
                groupIds.add(gid);
        } catch (Exception ex) {
            FileLogger.debugWithThrowable("MessageDispatcher", "subscribe group " + gid, ex);
        }
    }

    /** Sends one message (what, from, data) to every bound client. */
    public void reply(int what, String from, String data) {
        for (Messenger messenger : new ArrayList<>(clients)) {
            Message msg = Message.obtain(null, what);
            Bundle bundle = msg.getData();
            bundle.putString("from", from);
            bundle.putString("data", data);
            try {
                messenger.send(msg);
            } catch (Exception ex) {
                clients.remove(messenger);
            }
        }
    }

    /** The publish of one chat message, reporting its status to the clients. */
    public class SendReporter extends MqttEngine.PublishCallback {
        public final String id;

        public SendReporter(MqttEngine engine, String id, String topic, String message) {
            engine.super(topic, message);
            this.id = id;
        }

        @Override
        public void onFailure(IMqttToken token, Throwable cause) {
            super.onFailure(token, cause);
            reply(14, id, "4");
        }

        @Override
        public void onSuccess(IMqttToken token) {
            super.onSuccess(token);
            reply(14, id, "0");
        }
    }

    /** Sends the tracker's latest location to my groups every `time` ms, starting after `when` ms. */
    public class Ticker {
        public final AtomicReference<Disposable> disposableRef = new AtomicReference<>();

        public void start(long when, long time) {
            Disposable tick = Observable.interval(Math.max(0, when), Math.max(1000, time), TimeUnit.MILLISECONDS)
                    .subscribe(n -> handler.post(() -> reporter.report(((TrackingClient) tracker).lastLocation)));
            DisposableHelper.set(disposableRef, tick);
        }
    }

    /** Publishes locations of this device to my groups (topic IMS/G/gid/Lbs/uid) off the main thread. */
    public class Reporter {
        public final RequestQueue requests = new RequestQueue();

        public void report(LocationInfo location) {
            if (location == null || UserInfo.currentUid.isEmpty())
                return;
            final String json = JsonUtil.toJson(location);
            final String me = UserInfo.currentUid;
            for (final String gid : new ArrayList<>(groupIds))
                requests.executor.execute(() -> client.publish("IMS/G/" + gid + "/Lbs/" + me, json));
        }
    }

    /** The reporter's worker thread; stop() ends it. */
    public static class RequestQueue {
        public final ExecutorService executor = Executors.newSingleThreadExecutor();

        public void stop() {
            executor.shutdownNow();
        }
    }
}
