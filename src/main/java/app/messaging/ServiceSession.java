/*
 * Starts MyService and binds to it, then exchanges Android Messages with it through a Messenger. A
 * message sent while unbound is queued and the binding is retried. When the connection arrives, a
 * registration message carrying the reply handler goes first, then the queue is flushed in order.
 * A null messenger means no usable binding, and every failure path resets it to null.
 */
package app.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.brivanix.kuaibao.im.service.MyService;

import app.support.ActivityTracker;
import app.support.FileLogger;

import java.util.ArrayList;

public class ServiceSession {
    public final Handler handler;
    /**
     * Guarded by its own monitor, because connection callbacks and senders may run on different
     * threads.
     */
    public final ArrayList<Message> pendingMessages = new ArrayList<>();

    /**
     * Null while unbound; bindService binds only in that state.
     */
    public Messenger messenger;
    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onBindingDied(ComponentName name) {
            if (FileLogger.isEnabled())
                FileLogger.debug("MySession", "onBindingDied");
            // 绑定 MyService 失败
            messenger = null;
            // The dead binding is released before binding again, so a new connection callback can
            // arrive.
            ActivityTracker.instance.appContext.unbindService(connection);
            bindService();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (FileLogger.isEnabled())
                FileLogger.debug("MySession", "onServiceConnected");
            // 服务终于被绑定上了
            messenger = new Messenger(service);
            // 首先发送一个消息，告诉 MyService 我的消息接收 handler
            Message msg = Message.obtain(handler, 0);
            // replyTo tells the service where to send its replies. Because it is set, queueMessage
            // keeps this message if sending fails.
            msg.replyTo = new Messenger(handler);
            sendMessage(msg);
            // 然后发送等待发送的队列中的消息
            synchronized (pendingMessages) {
                // Copies the queue and clears it before sending, so a failed send that re-queues
                // during the flush adds to the emptied list instead of the one being iterated.
                ArrayList<Message> toSend = new ArrayList<>(pendingMessages);
                pendingMessages.clear();
                for (Message message : toSend) {
                    sendMessage(message);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (FileLogger.isEnabled())
                FileLogger.debug("MySession", "onServiceDisconnected");
            // 和 MyService 之间的连接中断
            messenger = null;
        }
    };

    public ServiceSession(Handler handler) {
        //创建iMServiceconnection 并绑定Service
        // 1. 启动 MyService
        Context context = ActivityTracker.instance.appContext;
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(new Intent(context, MyService.class));
        } else {
            context.startService(new Intent(context, MyService.class));
        }
        this.handler = handler;
        // 2. 绑定 MyService
        bindService();
    }

    public final void bindService() {
        if (messenger == null) {

            //通过binder实现调用者client与Service之间的通信
            Context context = ActivityTracker.instance.appContext;
            context.bindService(new Intent(context, MyService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    // 把要发送的消息加入队列
    public final void queueMessage(Message message) {
        //实现重连接 ， 与send方法相关联
        if (message.what != 0 || message.replyTo != null) {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
            bindService();
        }
    }

    // 发送消息给 MyService ，如果没绑定上就重新绑定
    public void sendMessage(Message message) {
        if (messenger != null) {
            try {
                messenger.send(message);
                if (FileLogger.isEnabled())
                    FileLogger.debug("MySession", "sendMessage what=" + message.what + " success");
            } catch (Exception e) {
                if (FileLogger.isEnabled())
                    FileLogger.debugWithThrowable("MySession", "sendMessage failed what=" + message.what + " alive=" + messenger.getBinder().isBinderAlive(), e);
                // Clearing messenger makes queueMessage's bindService call start a new binding;
                // the failed message waits in the queue for the next onServiceConnected.
                messenger = null;
                // 检测到绑定已断开，重新绑定，然后排队发送消息
                queueMessage(message);
            }
        } else {
            // 绑定已断开，重新绑定，然后排队发送消息
            FileLogger.debug("MySession", "sendMessage messenger null what=" + message.what);
            queueMessage(message);
        }
    }
}
