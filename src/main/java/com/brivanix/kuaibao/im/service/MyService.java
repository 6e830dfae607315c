/*
 * Runs as a foreground service that hands bound clients a Messenger and forwards every incoming
 * Message to a MessageDispatcher. onCreate posts the ongoing notification before building the
 * dispatcher. onDestroy takes the dispatcher's parts down one by one: its ticker, connection,
 * reporter, tracker, app-usage service and handler.
 */
package com.brivanix.kuaibao.im.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import app.messaging.MessageDispatcher;
import app.support.ActivityTracker;
import app.support.FileLogger;
import lib.app.core.tracking.TrackingClient;
import app.ui.base.DisposableHolder;
import lib.app.core.usage.AppUsageService;

import androidx.core.app.NotificationCompat;

import com.brivanix.kuaibao.R;

import io.reactivex.internal.disposables.DisposableHelper;

import org.eclipse.paho.android.service.MqttAndroidClient;

public class MyService extends Service {
    /**
     * Each message goes to imService.dispatch. Any Throwable is caught and logged only when
     * FileLogger is enabled, so a failing message is dropped rather than crashing the process.
     * Returning true marks the message as handled.
     */
    public final Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            try {
                imService.dispatch(message);
            } catch (Throwable e) {
                if (FileLogger.isEnabled()) {
                    FileLogger.debugWithThrowable("MyService", "handleMessage what=" + message.what, e);
                }
            }
            return true;
        }
    });
    /**
     * Clients get this Messenger's binder from onBind, so the messages they send land in
     * messageHandler.
     */
    public final Messenger messenger = new Messenger(messageHandler);

    public MessageDispatcher imService;


    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // From API 26 a notification must name an existing channel, so the Location channel is
        // created before the notification that uses it; creating it again with the same id on a
        // later start does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel nc = new NotificationChannel(
                    "Location",
                    "Location",
                    NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                    .createNotificationChannel(nc);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                "Location");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(getString(R.string.service_title));
        builder.setContentText(getString(R.string.service_content));
        builder.setOngoing(true);
        builder.setCategory("service");
        builder.setPriority(1);
        // Tapping the notification opens StartupActivity; request code 0 with FLAG_UPDATE_CURRENT
        // reuses one PendingIntent across service restarts.
        Intent intent = new Intent().setClassName(this, "com.brivanix.kuaibao.main.StartupActivity");
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // The Notification returned by builder.build is shown under id 4096 before the dispatcher is
        // constructed.
        startForeground(4096, notification);

        ActivityTracker.register(this);
        imService = new MessageDispatcher(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageDispatcher imService = this.imService;
        // Teardown works on the dispatcher built in onCreate; the connection is closed only if one
        // exists, and the app-usage requests are disposed only if that holder was created.
        DisposableHelper.dispose(imService.ticker.disposableRef);
        MqttAndroidClient connection = imService.client.client;
        if (connection != null) {
            connection.close();
        }
        imService.reporter.requests.stop();
        ((TrackingClient) imService.tracker).release();
        AppUsageService appUsageService = imService.appUsageService;
        FileLogger.debug("pcm", "appusageService destroy");
        DisposableHolder requests = appUsageService.requests;
        if (requests != null) {
            requests.disposeAll();
        }
        // A null token clears every queued message and runnable on both handlers.
        appUsageService.handler.removeCallbacksAndMessages(null);
        appUsageService.context.unregisterReceiver(appUsageService.receiver);
        imService.handler.removeCallbacksAndMessages(null);
    }
}
