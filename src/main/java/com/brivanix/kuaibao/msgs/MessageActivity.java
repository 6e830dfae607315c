/*
 * Runs one chat screen: onCreate resolves the conversation from one of three intent extras, builds
 * the member strip, message list, input bar and GIF grid, then registers a bus listener and a
 * background history load in taskQueue. History, incoming bus messages and the three send paths
 * (text, GIF, file) all append rows to messageAdapter.items. Each of them inserts a time marker
 * first when the new message is more than five minutes past the shared lastMessageTime. Picker and
 * camera results come back through onActivityResult, which checks the network and then routes each
 * path to sendFile. onDestroy clears taskQueue and releases the shared MessageSender listener.
 */
package com.brivanix.kuaibao.msgs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.b.k.r;

import com.brivanix.kuaibao.PhoneResourses.FileActivity;
import com.brivanix.kuaibao.PhoneResourses.ResourcesActivity;
import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.cameraabout.CameraActivity;

import app.core.common.base.BaseActivity;
import app.core.common.base.TaskQueue;
import app.core.common.chat.GifAdapter;
import app.core.common.chat.GifListener;
import app.core.common.chat.InputWatcher;
import app.core.common.chat.MessageAdapter;
import app.core.common.chat.ProfileObserver;
import app.core.common.chat.UserListAdapter;
import app.core.common.env.AppContext;
import app.core.common.env.DebugUtil;
import app.core.common.event.Event;
import app.core.common.event.EventBus;
import app.core.common.event.EventListener;
import app.core.common.im.ConversationManager;
import app.core.common.im.MessageSender;
import app.core.common.im.cache.UserRepository;
import app.core.common.im.db.DatabaseManager;
import app.core.common.im.db.MessageDao;
import app.core.common.im.entity.ChatMessage;
import app.core.common.im.entity.Conversation;
import app.core.common.im.entity.MessageItem;
import app.core.common.im.entity.MessageStatus;
import app.core.common.im.entity.MessageType;
import app.core.common.im.entity.TimeMarker;
import app.core.common.list.ActionListener;
import app.core.common.model.Group;
import app.core.common.model.MessageBuilder;
import app.core.common.model.User;
import app.core.common.model.UserProfile;
import app.core.common.net.ApiClient;
import app.core.common.support.view.helper.AppUtil;
import app.core.common.util.DismissClickListener;
import app.core.common.util.FileTypes;
import app.core.common.util.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the shared MessageSender's listener and used as the click handler for every button
 * on the screen. onAction handles deletes and resends.
 */
public class MessageActivity extends BaseActivity implements ActionListener, View.OnClickListener {

    /**
     * Set in onCreate before setContentView. Every later step reads its uid, type or name.
     */
    public Conversation conversation;
    public RecyclerView messageList, userList;
    public MessageAdapter messageAdapter;
    public UserListAdapter userAdapter;
    /**
     * Holds the bus listener, the history load and the profile observer under keys 0, 1 and 2.
     * onDestroy clears all of them.
     */
    public final TaskQueue taskQueue = new TaskQueue(5);
    /**
     * Time of the newest time marker shown. It starts at 0, so the first message on screen always
     * gets a marker. The history load, incoming messages and every send path read it and move it
     * forward.
     */
    public long lastMessageTime;
    /**
     * 200 * 1024 * 1024 = 209,715,200 bytes. sendFile refuses anything longer.
     */
    public long maxFileSize = 200 * 1024 * 1024;
    public RecyclerView gridView;
    public GifAdapter gridAdapter;
    /**
     * Static, so its value is shared by every instance of this screen. It is only read here, to
     * decide whether onCreate starts the profile fetch.
     */
    public static boolean subscribed;
    public EditText inputEditor;
    public TextView sendButton;
    public ImageView addButton;
    public LinearLayout addMorePanel;
    public FrameLayout gifPanel;
    public MessageSender messageSender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        //获取uid参数
        String uid = intent.getStringExtra("uid");
        // b set to true means the member strip is hidden further down.
        boolean b = false;
        // A uid opens an existing conversation and finishes the screen if none is found. Otherwise
        // group_id is tried, then user_id, and the screen finishes when both extras are missing.
        if (uid != null) {
            conversation = ConversationManager.get(uid);//根据uid获取会话
            if (conversation == null) {
                finish();
                return;
            }
            //判断是否是群组
            if (uid.contains("u")) {
                b = true;
            }
        } else {
            //获取群id
            String groupId = intent.getStringExtra("group_id");
            if (groupId == null) {
                //获取用户id
                String user_id = intent.getStringExtra("user_id");
                if (user_id == null) {
                    finish();
                    return;
                }
                // A conversation opened by user id is always one-to-one, so the member strip is
                // hidden.
                conversation = ConversationManager.createForUser(user_id, null);
                b = true;
            } else {
                conversation = ConversationManager.findGroup(groupId);
            }

        }

        setContentView(R.layout.activity_message);
        r.b(conversation.uid, 0);
        // Event 602 is sent once the layout is in place.
        Event event = new Event(602);
        EventBus.instance.send(event);


        messageSender = MessageSender.getInstance();
        // The sender is a singleton. onDestroy clears this field only if it still points at this
        // activity, so a newer screen that took it over keeps its listener.
        messageSender.listener = this;
        userList = findViewById(R.id.user_list);
        if (!b) {
            userList.setVisibility(View.VISIBLE);
            userList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            // Only action 1 is handled. Tapping your own entry does nothing. Tapping any other
            // member opens a one-to-one chat through the user_id extra and finishes this screen.
            userAdapter = new UserListAdapter(new ActionListener() {
                @Override
                public void onAction(int what, int pos, Object data) {
                    if (what != 1) {
                        return;
                    }
                    User user = (User) data;
                    if (user.uid.equals(User.self_uid)) {
                        return;
                    }
                    MessageActivity.this.startActivity(new Intent(MessageActivity.this, MessageActivity.class)
                            .putExtra("user_id", user.uid));
                    MessageActivity.this.finish();
                }
            });
            List<User> users = ConversationManager.getMembers(conversation);
            // Clearing before addAll(0, …) leaves the strip holding exactly the conversation's
            // members.
            userAdapter.clear();
            userAdapter.addAll(0, users);
            userList.setAdapter(userAdapter);
        } else {
            userList.setVisibility(View.GONE);
        }

        messageList = findViewById(R.id.msgs_list);
        messageList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        messageAdapter = new MessageAdapter(this, conversation.uid);
        messageList.setAdapter(messageAdapter);

        inputEditor = findViewById(R.id.editor);
        inputEditor.requestFocus();
        inputEditor.setOnClickListener(this);
        // The editor takes focus but the keyboard is hidden right away, so the screen opens
        // without it.
        inputEditor.addTextChangedListener(new InputWatcher(this));
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEditor.getWindowToken(), 0);
        sendButton = findViewById(R.id.send);
        addButton = findViewById(R.id.add);
        addMorePanel = findViewById(R.id.add_more);
        gifPanel = findViewById(R.id.fl_gif);
        sendButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        findViewById(R.id.select_Gif).setOnClickListener(this);
        findViewById(R.id.select_file).setOnClickListener(this);
        findViewById(R.id.select_video_photo).setOnClickListener(this);
        findViewById(R.id.select_camera).setOnClickListener(this);
        findViewById(R.id.gif_hide).setOnClickListener(this);
        TextView title = findViewById(R.id.title);
        title.setText(conversation.name);
        findViewById(R.id.back).setOnClickListener(this);
        // The bus listener is stored under key 0 and dispatches on the event code. Each branch
        // changes the adapters directly.
        taskQueue.add(0, new EventListener(true) {
            @Override
            public void onEvent(Event event) {
                switch (event.code) {
                    case 302:
                    // For 302 and 303 the rows are only walked when a member strip exists and
                    // replaceUser reports a match. Every row whose sender uid equals the updated
                    // user is then refreshed with code 100.
                    case 303: {
                        User user = (User) event.data;
                        if (userAdapter != null && userAdapter.replaceUser(user)) {
                            int count = messageAdapter.getItemCount();
                            for (int i = 0; i < count; i++) {
                                ChatMessage msg = (ChatMessage) messageAdapter.getItem(i);
                                if (user.uid.equals(msg.user)) {
                                    messageAdapter.update(100, i, user);
                                }
                            }
                        }
                        break;
                    }
                    // For 804 the event data is turned into a new User and passed to the member
                    // strip.
                    case 804: {
                        if (conversation.equals(event.data)) {
                            User u = new User((String) event.data);
                            userAdapter.updateUser(u);
                        }
                        break;
                    }
                    case 601: {
                        // For 601 the event carries a serialized message, which is parsed and
                        // handed to updateMessage.
                        ChatMessage msg = ChatMessage.fromString((String) event.data);
                        messageAdapter.updateMessage(msg);
                        String message = "main:  " + msg;
                        break;
                    }
                    // For 803 the fetched user is appended, and its position is the list size
                    // taken before the add. With 3 members, for example, the new one is inserted
                    // at index 3.
                    case 803: {
                        if (conversation.equals(event.data)) {
                            User u = UserRepository.fetchUser((String) event.data);
                            int size = userAdapter.items.size();
                            userAdapter.items.add(u);
                            userAdapter.notifyItemInserted(size);
                        }
                        break;
                    }
                    case 600: {
                        // For 600, messages for other conversations are ignored.
                        if (((String) event.data).equals(conversation.uid)) {
                            markRead((ChatMessage) event.extra);
                            ChatMessage msg = (ChatMessage) event.extra;
                            long t = msg.time;
                            // Incoming messages use the same marker rule as the history load and
                            // the shared lastMessageTime. The marker is appended before
                            // the message so it shows above it.
                            if (t - lastMessageTime > 300000) {
                                ChatMessage m = new ChatMessage(new TimeMarker(t));
                                m.time = msg.time;
                                lastMessageTime = msg.time;
                                int size = messageAdapter.items.size();
                                messageAdapter.items.add(m);
                                messageAdapter.notifyItemInserted(size);
                            }
                            int size = messageAdapter.items.size();
                            messageAdapter.items.add(msg);
                            messageAdapter.notifyItemInserted(size);
                            // The list scrolls to the last row, so the new message is in view.
                            messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
                        }
                        break;
                    }
                    // For 409 the title is reset to the conversation's name when that name equals
                    // the one derived from the changed group's id.
                    case 409: {
                        Group gr = (Group) event.data;
                        if (conversation.name.equals(Conversation.nameFor(gr.id))) {
                            ((TextView) findViewById(R.id.title)).setText(conversation.name);
                        }
                        break;
                    }
                }
            }
        });
        // History is loaded off the main thread, with time markers inserted as it loads. The
        // finished list is then put ahead of any rows already shown on the main thread, so the
        // adapter is only touched from the UI thread.
        final long[] historyLast = new long[1];
        taskQueue.add(1, Observable.fromCallable(() -> {
            // Runs on the background scheduler, so the list is only touched here and not by the
            // adapter until the subscriber runs.
            List<ChatMessage> messageList = MessageDao.load(conversation.uid, 0L);
            int count = messageList.size();
            for (int i = 0; i < count; i++) {
                ChatMessage msg = messageList.get(i);
                long t = msg.time;
                // A marker goes in when a message is more than 300000 ms (5 minutes) after
                // the load's own last marker time. That time starts at 0, so the first message always gets a
                // marker. It only advances when a marker is added, so the gap is measured from the
                // last marker, not from the previous message. Example: a marker at 10:00 and
                // messages at 10:03 and 10:06. The 10:06 message is 360000 ms past the marker, so
                // it gets a new marker even though it came only 3 minutes after 10:03.
                if (t - historyLast[0] > 300000) {
                    ChatMessage m = new ChatMessage(new TimeMarker(t));
                    m.time = msg.time;
                    // Inserting the marker at i pushes the message to i + 1, so both count and i
                    // are bumped. For example, with [A, B] and A needing a marker the list becomes
                    // [M, A, B], count becomes 3, and the loop's own increment moves i on to B.
                    messageList.add(i, m);
                    ++count;
                    ++i;
                    historyLast[0] = msg.time;
                }
                // Looks up each sender while still on the background thread.
                markRead(msg);
            }
            return messageList;
        }).subscribeOn(e.a.p.a.c)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // Rows sent or received during the load may already have moved lastMessageTime
                    // later. The later of the two values is kept.
                    if (historyLast[0] > lastMessageTime) {
                        lastMessageTime = historyLast[0];
                    }
                    // Inserting at 0 puts the history above any rows appended while the load ran.
                    messageAdapter.addAll(0, items);
                    messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
                }));
        gridView = findViewById(R.id.recycler_view);
        // A two-row grid that scrolls horizontally.
        LinearLayoutManager gridLayoutManager = new GridLayoutManager(AppContext.instance.context, 2);
        gridLayoutManager.C1(GridLayoutManager.HORIZONTAL);
        gridAdapter = new GifAdapter(new GifListener(this));
        gridView.setLayoutManager(gridLayoutManager);
        gridView.setAdapter(gridAdapter);
        if (!subscribed) {
            // The profile fetch runs on the background scheduler. Its observer goes under key 2 so
            // onDestroy's clear covers it.
            Observable<UserProfile> profiles = ApiClient.instance.fetchUsers().subscribeOn(e.a.p.a.c);
            ProfileObserver observer = new ProfileObserver(this);
            profiles.subscribe(observer);
            taskQueue.add(2, observer);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        //清空线程队列
        taskQueue.clear();
        // The listener is only reset when it is still this activity, for the reason given on the
        // field.
        if (messageSender != null && messageSender.listener == this) {
            messageSender.listener = null;
        }
    }

    @Override
    public void onAction(int what, int pos, Object data) {//what 2 为删除，6 为重新发送
        // Action 2 asks for confirmation before deleting. Action 6 resends by resetting the status
        // to CREATE and posting event 2000, the same event the text send uses.
        switch (what) {
            case 2:
                DeleteOnClickListener l = new DeleteOnClickListener(pos, ((ChatMessage) data));
                String tips = AppContext.instance.resources.getString(R.string.delete);
                Dialog dialog = AppUtil.createDialog(this, R.layout.dialog_delete, Gravity.CENTER);
                TextView tv_delete = dialog.findViewById(R.id.tv_delete);
                tv_delete.setText(tips);
                // The delete label is wired through DismissClickListener with the dialog and the
                // delete handler.
                tv_delete.setOnClickListener(new DismissClickListener(dialog, l));
                dialog.getWindow().setWindowAnimations(R.style.NoticeAnimation);
                dialog.show();
                break;
            case 6:
                ((ChatMessage) data).status = MessageStatus.CREATE;
                EventBus.post(new Event(2000, conversation.type, data, conversation.uid));
                break;
        }
    }

    /**
     * Deletes one row after confirmation. pos is the adapter index captured when the dialog
     * opened, so it must still point at the same row when the user confirms.
     */
    class DeleteOnClickListener implements DialogInterface.OnClickListener {
        private int pos;
        private ChatMessage data;

        public DeleteOnClickListener(int pos, ChatMessage data) {
            this.pos = pos;
            this.data = data;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button deletes. The row is removed from the database first, then
            // from the adapter, and the whole list is refreshed before event 603 is sent.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                MessageDao.delete(conversation.uid, data.uid);
                messageAdapter.items.remove(pos);
                messageAdapter.notifyDataSetChanged();
                Event event = new Event(603);
                EventBus.instance.send(event);
            }
        }
    }

    /**
     * 查询消息发送者
     *
     * @param message
     */
    public final void markRead(ChatMessage message) {
        UserRepository.fetchUser(message.user);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.editor:
                // Tapping the editor hides both the add-more panel and the GIF panel.
                addMorePanel.setVisibility(View.GONE);
                gifPanel.setVisibility(View.GONE);
                break;
            case R.id.send:
                String text = inputEditor.getText().toString();
                // Empty text is ignored. Whitespace-only text is not empty, so it is sent.
                if (text.isEmpty())
                    return;
                ChatMessage msg = new ChatMessage();
                msg.user = User.self_uid;
                markRead(msg);
                msg.time = System.currentTimeMillis();
                // The id hashes the sender uid followed by the send time in hex. A time of 1000
                // ms, for example, adds "3e8".
                msg.uid = AppUtil.hash(msg.user + String.format("%x", msg.time));
                msg.item = new MessageItem(text, MessageType.TEXT);
                msg.status = MessageStatus.CREATE;
                //如果和上次消息间隔大于5分钟，则加入时间标记
                if (msg.time - lastMessageTime > 300000) {
                    ChatMessage m = new ChatMessage(new TimeMarker(msg.time));
                    m.time = msg.time;
                    lastMessageTime = msg.time;
                    int markerPos = messageAdapter.items.size();
                    messageAdapter.items.add(m);
                    messageAdapter.notifyItemInserted(markerPos);
                }
                int msgPos = messageAdapter.items.size();
                messageAdapter.items.add(msg);
                messageAdapter.notifyItemInserted(msgPos);
                messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
                // Event 2000 carries the conversation type, the message and the conversation uid.
                // It is sent after the row is shown.
                EventBus.instance.send(new Event(2000, conversation.type,
                        msg, conversation.uid));
                // The editor is cleared only after its text has been copied into the message.
                inputEditor.getText().clear();
                break;
            case R.id.add:
                // Acts as a toggle. Opening the panel hides the keyboard and the GIF panel;
                // closing it shows the keyboard again.
                if (addMorePanel.getVisibility() == View.GONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputEditor.getWindowToken(), 0); //隐藏键盘
                    addMorePanel.setVisibility(View.VISIBLE);
                    if (gifPanel.getVisibility() == View.VISIBLE) {
                        gifPanel.setVisibility(View.GONE);
                    }
                } else {
                    addMorePanel.setVisibility(View.GONE);
                    InputMethodManager mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mImm.showSoftInput(inputEditor, 0);
                }
                break;
            case R.id.select_Gif:
                addMorePanel.setVisibility(View.GONE);
                gifPanel.setVisibility(View.VISIBLE);
                // The GIF list is reread from the local database each time and replaces the grid's
                // contents.
                List<String> gifs = getGifs();
                gridAdapter.clear();
                gridAdapter.addAll(0, gifs);
                break;
            case R.id.select_file:
                Intent intent = new Intent(getApplicationContext(), FileActivity.class);
                // Request code 1 comes back as case 1 in onActivityResult. Request 19 carries
                // skip_code 1001 and is handled as case 19.
                startActivityForResult(intent, 1);
                break;
            case R.id.select_video_photo:
                intent = new Intent(AppContext.instance.context, ResourcesActivity.class);
                intent.putExtra("skip_code", 1001);
                startActivityForResult(intent, 19);
                break;
            // Hiding the GIF grid goes back to the add-more panel instead of closing both.
            case R.id.gif_hide:
                gifPanel.setVisibility(View.GONE);
                addMorePanel.setVisibility(View.VISIBLE);
                break;
            case R.id.select_camera:
                // From API 23 both storage and camera permissions must read 0 (PERMISSION_GRANTED)
                // before the camera opens. Otherwise they are requested with code 100 and handled
                // in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(AppContext.instance.context, "android.permission.WRITE_EXTERNAL_STORAGE") == 0 && ContextCompat.checkSelfPermission(AppContext.instance.context, "android.permission.CAMERA") == 0) {
                        startActivityForResult(new Intent(AppContext.instance.context, CameraActivity.class), 100);
                    } else {
                        ActivityCompat.requestPermissions(AppContext.instance.context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"}, 100);
                    }
                } else {
                    startActivityForResult(new Intent(AppContext.instance.context, CameraActivity.class), 100);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the url column of every row in the gif table. On an exception the trace is printed in
     * debug builds only and the urls read so far are returned, which may be an empty list. The
     * cursor is closed in every case.
     */
    private List<String> getGifs() {
        List<String> gifs = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = DatabaseManager.getInstance().getReadableDatabase().query("gif",
                    new String[]{"url"},
                    null,
                    null, null, null, null);
            while (cursor.moveToNext()) {
                gifs.add(cursor.getString(cursor.getColumnIndex("url")));
            }
        } catch (Exception e) {
            if (DebugUtil.isDebug())
                e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return gifs;
    }

    /**
     * Takes the same steps as the text send but with a GIF item holding the url, and posts through
     * EventBus.post. It also clears the editor text.
     */
    public static void sendGif(MessageActivity activity, String url) {
        ChatMessage msg = new ChatMessage();
        msg.user = User.self_uid;
        activity.markRead(msg);
        msg.time = System.currentTimeMillis();
        msg.uid = AppUtil.hash(msg.user + String.format("%x", msg.time));
        msg.item = new MessageItem(url, MessageType.GIF);
        msg.status = MessageStatus.CREATE;
        long ttmp = activity.lastMessageTime;
        if (msg.time - ttmp > 300000) {
            ChatMessage m = new ChatMessage(new TimeMarker(msg.time));
            m.time = msg.time;
            activity.lastMessageTime = msg.time;
            int markerPos = activity.messageAdapter.items.size();
            activity.messageAdapter.items.add(m);
            activity.messageAdapter.notifyItemInserted(markerPos);
        }
        int msgPos = activity.messageAdapter.items.size();
        activity.messageAdapter.items.add(msg);
        activity.messageAdapter.notifyItemInserted(msgPos);
        activity.messageList.scrollToPosition(activity.messageAdapter.getItemCount() - 1);
        EventBus.post(new Event(2000, activity.conversation.type,
                msg, activity.conversation.uid));
        activity.inputEditor.getText().clear();
    }

    /**
     * Returns silently on a null path or a missing file. A file over maxFileSize shows a toast
     * instead. The message time comes from MessageBuilder.build and drives the marker check. The
     * message goes straight to messageSender rather than through the bus. Exceptions are printed
     * and dropped.
     */
    public final void sendFile(String sendPath, MessageType type) {
        if (sendPath == null)
            return;
        File file = AppUtil.getFile(sendPath);
        if (!file.exists())
            return;
        // For example, 210,000,000 bytes exceeds 209,715,200, so the toast is shown.
        if (file.length() > maxFileSize) {
            AppUtil.showToast(R.string.toast_chat_file_toobig1);
            return;
        }

        try {
            MessageBuilder mb = new MessageBuilder(type);
            mb.sendPath = sendPath;
            mb.size = file.length();
            mb.name = file.getName();
            ChatMessage msg = mb.build();
            long ttmp = lastMessageTime;
            if (msg.time - ttmp > 300000) {
                ChatMessage m = new ChatMessage(new TimeMarker(msg.time));
                m.time = msg.time;
                lastMessageTime = msg.time;
                int markerPos = messageAdapter.items.size();
                messageAdapter.items.add(m);
                messageAdapter.notifyItemInserted(markerPos);
            }
            int msgPos = messageAdapter.items.size();
            messageAdapter.items.add(msg);
            messageAdapter.notifyItemInserted(msgPos);
            messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
            messageSender.send(msg, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no connection only a toast is shown. On a mobile connection the send waits for the
     * positive button of a confirmation dialog. Any other connection sends at once.
     */
    public final void checkNetworkAndSend(final ArrayList<String> paths, final int type) {
        if (!NetworkUtil.isConnected()) {
            AppUtil.showToast(R.string.network_error);
            return;
        }
        if (NetworkUtil.isMobile()) {
            AppUtil.showConfirmDialog(this, R.string.alertdialog_message_net, 0, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        sendSelected(MessageActivity.this, paths, type);
                    }
                }
            });
            return;
        }
        sendResources(paths, type);
    }

    public final void sendResources(ArrayList<String> paths, final int type) {
        // Type 1 sends each path as VIDEO when FileTypes.getType returns 3, and as IMAGE
        // otherwise. Type 6 sends each path as FILE and type 5 as APP.
        if (type == 1) {
            for (String path : paths) {
                MessageType messageType = FileTypes.getType(path) == 3 ? MessageType.VIDEO : MessageType.IMAGE;
                sendFile(path, messageType);
            }
        } else if (type == 7) {
            for (String path : paths) {
            }
        } else if (type == 6) {
            for (String path : paths) {
                sendFile(path, MessageType.FILE);
            }
        } else if (type == 4) {
            for (String path : paths) {
            }
        } else if (type == 5) {
            for (String path : paths) {
                sendFile(path, MessageType.APP);
            }
        }
    }

    /**
     * Forwards to sendResources on the given activity. The mobile-network dialog callback uses it.
     */
    public static void sendSelected(MessageActivity activity, ArrayList<String> paths, int type) {
        activity.sendResources(paths, type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 102 and 101 are checked whatever the request code was, and send the
        // returned path as a video or an image.
        if (resultCode == 102) {
            String path = data.getStringExtra("path");
            sendFile(path, MessageType.VIDEO);
        } else if (resultCode == 101) {
            String path = data.getStringExtra("path");
            sendFile(path, MessageType.IMAGE);
        }
        // The picker results below are read only when the result is RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    ArrayList<String> selectPics = data.getStringArrayListExtra("resourse_select_result");
                    // The send type is taken from the first selected path only. File type 4
                    // becomes 5, file type 2 keeps 4, and anything else becomes 6. A getType
                    // result of 2, for example, leaves type at 4.
                    int fileType = FileTypes.getType(selectPics.get(0));
                    int type = 4;
                    if (fileType == 4) {
                        type = 5;
                    } else if (fileType != 2) {
                        type = 6;
                    }
                    checkNetworkAndSend(selectPics, type);
                    break;
                case 19:
                    ArrayList<String> resources = data.getStringArrayListExtra("select_result");
                    // Gallery picks always use type 1, so each path is sent as an image or a
                    // video.
                    checkNetworkAndSend(resources, 1);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 100 is handled. Both results must be 0 for the camera to open. For example,
        // [0, 0] keeps granted true and opens it, while [0, -1] sets granted to false, marks the
        // request refused, and nothing opens.
        boolean granted = false;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 100) {
            return;
        }
        if (grantResults.length >= 1) {
            boolean permissionRefused = false;
            if (grantResults[0] == 0) {
                granted = true;
            }
            if (!granted) {
                permissionRefused = true;
            }
            if (grantResults[1] != 0) {
                granted = false;
            }
            if (!granted) {
                permissionRefused = true;
            }
            if (!permissionRefused) {
                startActivityForResult(new Intent(AppContext.instance.context, CameraActivity.class), 100);
            }
        }
    }
}
