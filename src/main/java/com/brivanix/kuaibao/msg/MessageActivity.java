/*
 * Runs the chat screen for one private or group session. onCreate picks the session from the
 * intent extras, builds the member strip (groups only), the message list, the input bar and the
 * add and GIF panels. It then loads stored history on an io thread, adding time-separator rows.
 * Outgoing text and files are added to the list first, then handed on as bus event 2000 or to
 * FileTransferManager.upload. Bus events, picker and camera results, and permission results update
 * the adapters on the main thread. lastTimeMillis is shared by the history load and live appends,
 * so separators carry on from the last one shown. Everything stored in taskQueue is disposed in
 * onDestroy.
 */
package com.brivanix.kuaibao.msg;

import android.app.ActivityOptions;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.transition.TransitionSet;
import androidx.transition.ChangeTransform;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.file.image.ImageSelectActivity;
import com.brivanix.kuaibao.file.ui.FileSelectActivity;

import app.ui.base.BaseActivity;
import app.ui.base.DisposableHolder;
import app.im.IMManager;
import app.chat.db.DatabaseHelper;
import app.chat.db.MessageDao;
import app.chat.model.Message2;
import app.chat.model.Session;
import app.im.session.SessionManager;
import app.im.filetransfer.FileTransferManager;
import app.im.filetransfer.FileUrlTask;
import app.dialog.NoticeDialog;
import app.event.BusEvent;
import app.event.EventBus;
import app.event.EventListener;
import app.file.model.FileItem;
import app.recycler.ItemClickListener;
import app.menu.MenuDialogs;
import app.data.ApiResponse;
import app.data.GroupInfo;
import app.data.UserInfo;
import app.chat.ui.ChatImageFragment;
import app.chat.ui.CommentImageAdapter;
import app.chat.ui.DeleteConfirmListener;
import app.chat.ui.GifCacheCallback;
import app.chat.ui.InputTextWatcher;
import app.chat.ui.MessageAdapter;
import app.chat.ui.MessageEmojiListener;
import app.chat.ui.UserAdapter;
import d.c.a.http.ApiClient;
import app.permission.PermitManager;
import app.support.FileLogger;
import app.support.NetworkType;
import app.support.ActivityTracker;
import app.util.sys.AppUtils;
import util.text.IntentUtils;

import core.chat.ChatHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MessageActivity extends BaseActivity
        implements ItemClickListener, View.OnClickListener {
   /**
    * Static, so it is shared by every instance; onCreate only fetches GIFs from the API while it
    * is false.
    */
   public static boolean observerRegistered;

   /**
    * Session resolved in onCreate; its uid keys the message table, the unread counter and the
    * event filters, and its type and uid go into every 2000 event.
    */
   public Session chatTarget;
   public RecyclerView userListView, msgsListView;
   public UserAdapter userAdapter;
   public MessageAdapter msgAdapter;

   /**
    * Time of the newest separator row; the history load sets it, and addTimeSeparator measures
    * each new message against it.
    */
   public long lastTimeMillis;

   /**
    * Slots used here: 0 holds the bus listener, 1 the history load and 2 the GIF fetch callback.
    */
   public final DisposableHolder taskQueue = new DisposableHolder(5);

   public EditText editor;
   public TextView sendButton;
   public ImageView addButton;
   public View addMorePanel; //图片 文件 相机

   /**
    * Set when the photo button's storage request is not granted at once; onResult reads it to
    * choose the image picker over the file picker, then clears it.
    */
   public boolean pickImageWhenGranted;
   /**
    * MediaStore row created by openCamera for the camera to write into; read back for request 1001
    * and cleared after a successful capture.
    */
   public Uri cameraUri;
   public View gifPanel;
   public RecyclerView gridView;
   public CommentImageAdapter gridAdapter;

   /**
    * Adds a "chat/time" row when the message is more than 5 minutes (300,000 ms) after the last
    * separator, not after the last message. Example: last separator 1,000,000 and message
    * 1,300,001 gives a gap of 300,001, so a row is added and lastTimeMillis becomes 1,300,001.
    * Callers must call it before adding the message so the separator sits above it.
    */
   public final void addTimeSeparator(Message2 message) {
      if (message.time - lastTimeMillis > 300_000) {
         Message2 timeMessage = new Message2("chat/time");
         timeMessage.time = message.time;

         lastTimeMillis = message.time;
         int size = msgAdapter.items.size();
         msgAdapter.items.add(timeMessage);
         msgAdapter.notifyItemInserted(size);
      }
   }

   /**
    * Own messages: a file with no "url" yet is uploaded again with status 2; a file with a url, or
    * any non-file message, is dispatched again as event 2000. Messages from others get status 2
    * and a FileUrlTask on the io scheduler, keyed by message uid in activeTasks.
    */
   public final void retryOrSend(Message2 message) {
      if (message.user.equals(UserInfo.currentUid)) {
         if (message.isFile()) {
            String url = message.getString("url", "");
            if (url.isEmpty()) {
               message.status = 2;
               FileTransferManager.upload(message, true);
            } else {
               EventBus.instance.dispatch(new BusEvent(2000, chatTarget.type, message, chatTarget.uid));
            }
         } else {
            EventBus.instance.dispatch(new BusEvent(2000,
                    chatTarget.type, message, chatTarget.uid));
         }
      } else {
         message.status = 2;

         var tasks = FileTransferManager.activeTasks;
         //prevent resend on task-dispatched
         synchronized (tasks) {
            // The check and the put happen under one lock, so two quick taps on the same message
            // schedule at most one task, as long as other users of the map lock it too.
            if (!tasks.containsKey(message.uid)) {
               // Offline, only a toast is shown and nothing is put in the map, so a later tap can
               // try again.
               if (!NetworkType.isConnected()) {
                  AppUtils.showToast(R.string.network_error);
               } else {
                  FileTransferManager.TaskEntry entry = new FileTransferManager.TaskEntry();
                  entry.message = message;
                  message.status = 2;
                  // The entry is put before the task is scheduled, so a second call sees the key
                  // even before the task starts running.
                  tasks.put(message.uid, entry);
                  Schedulers.io().scheduleDirect(new FileUrlTask(message, entry));
               }
            }
         }
      }
   }

   /**
    * Files over 200 MiB (209,715,200 bytes) are refused with a toast. file.extra is copied first
    * and the named keys are then written over it, so path, name, size, time, mime and mobile win
    * over same-named extras.
    */
   public final void sendFile(FileItem file, boolean mobile) {
      if (file.size > 200 * 1024 * 1024) {
         AppUtils.showToast(R.string.toast_chat_file_toobig1);
         return;
      }
      Message2 message = ChatHelper.createMessage("chat/file", chatTarget.uid);
      message.extra.putAll(file.extra);
      message.extra.put("path", file.path);
      message.extra.put("name", file.name);
      message.extra.put("size", file.size);
      message.extra.put("time", file.time);
      message.extra.put("mime", file.mime);
      message.extra.put("mobile", mobile);

      // Type 6 files become kind 2, the only kind that a tap in onItemClick (action 1) opens in an
      // outside viewer.
      if (file.type == 6)
         message.kind = 2;

      addTimeSeparator(message);
      int size = msgAdapter.items.size();
      msgAdapter.items.add(message);
      msgAdapter.notifyItemInserted(size);
      msgsListView.scrollToPosition(msgAdapter.getItemCount() - 1);
      // The row is shown before the upload starts, and the mobile flag is passed to the upload as
      // well as stored in the message.
      FileTransferManager.upload(message, mobile);
   }

   /**
    * Each file is handled on its own, so an oversized file is refused with a toast while the rest
    * are still sent.
    */
   public final void sendFiles(List<FileItem> files, boolean mobile) {
      for (FileItem file : files) {
         sendFile(file, mobile);
      }
   }

   /**
    * The message is shown first and only then dispatched as event 2000 for sending.
    */
   public final void appendSentMessage(Message2 message) {
      addTimeSeparator(message);
      int size = msgAdapter.items.size();
      msgAdapter.items.add(message);
      msgAdapter.notifyItemInserted(size);
      msgsListView.scrollToPosition(msgAdapter.getItemCount() - 1);
      EventBus.instance.dispatch(new BusEvent(2000,
              chatTarget.type, message, chatTarget.uid));
   }

   /**
    * Does nothing when no app handles the capture intent. Otherwise it creates a MediaStore image
    * row named from the current time (pattern yyyyMMdd-HHmmss-SSS plus ".jpg"), has the camera
    * write into it, and keeps the uri for the 1001 result.
    */
   public final void openCamera() {
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      if (intent.resolveActivity(getPackageManager()) != null) {
         String filename = AppUtils.formatDateMillis("yyyyMMdd-HHmmss-SSS",
                 System.currentTimeMillis()) + ".jpg";
         ContentValues values = new ContentValues();
         values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
         Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
         cameraUri = uri;
         intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
         startActivityForResult(intent, 1001);
      }
   }

   @Override
   public void onItemClick(int action, int index, Object object) {
      switch (action) {
         case 1 -> {
            Message2 message = (Message2) object;
            // Builds ACTION_VIEW from the "path" and "mime" extras. Below Android N it uses a
            // plain file uri; from N on it goes through FileProvider and grants read access to the
            // receiving app. Any failure, such as no app for the mime type, is only logged, and
            // only when FileLogger is enabled.
            if (message.kind == 2) {
               try {
                  Intent intent = new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                  Uri uri;
                  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                     uri = Uri.fromFile(new File(message.getString("path", "")));
                  } else {
                     uri = FileProvider.getUriForFile(this,
                             "com.brivanix.kuaibao.files", new File(message.getString("path", "")));
                     intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                  }
                  intent.setDataAndType(uri, message.getString("mime", ""));
                  startActivity(intent);
               } catch (Exception e) {
                  if (FileLogger.isEnabled()) {
                     FileLogger.error("MessageActivity", "oMessageClick", e);
                  }
               }
            }
         }

         case 2 -> {
            //show more options
            final int position = index;
            MenuDialogs.show(this, MenuDialogs.deleteItems, new ItemClickListener() {
               @Override
               public void onItemClick(int action, int index, Object object) {
                  // The menu reports the chosen item as its string resource id, so only a Delete
                  // choice goes on.
                  if (object instanceof Integer id && id == R.string.delete) {
                     Message2 message1 = msgAdapter.items.get(position);
                     String tableName = MessageDao.tableName(chatTarget.uid);
                     // The per-session table is ensured before deleting. A database error is only
                     // logged, and the row is still removed from the list and event 603 is still
                     // sent.
                     MessageDao.ensureTable(tableName);
                     SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
                     try {
                        db.delete(tableName, "uid = ?", new String[]{message1.uid});
                     } catch (Exception e) {
                        if (FileLogger.isEnabled()) {
                           FileLogger.error("MessageDao", "deleteMessage", e);
                        }
                     }
                     msgAdapter.items.remove(position);
                     // Every row is rebound, not just the removed one.
                     msgAdapter.notifyDataSetChanged();

                     EventBus.instance.dispatch(new BusEvent(603));
                  }
               }
            });
         }

         case 6 -> {
            Message2 message = (Message2) object;
            // Status is set to 1 before the message goes back onto the bus as event 2000.
            message.status = 1;
            EventBus.instance.dispatch(new BusEvent(2000,
                    chatTarget.type, message, chatTarget.uid));
         }

         case 18 -> {
            final Message2 message = (Message2) object;
            // File messages go through retryOrSend whoever sent them; other messages are resent
            // only if the current user sent them.
            if (message.isFile()) {
               retryOrSend(message);
            } else if (message.user.equals(UserInfo.currentUid)) {
               EventBus.instance.dispatch(new BusEvent(2000,
                       chatTarget.type, message, chatTarget.uid));
            }
         }

         case 19 -> {
            retryOrSend((Message2) object);
         }

         case 20 -> {
            // The object is the tapped view (may be null) and index points into msgAdapter.items;
            // the fragment gets the session uid as "uid" and the message uid as "data".
            View view = (View) object;
            Message2 message = msgAdapter.items.get(index);
            String uid = chatTarget.uid;
            String messageId = message.uid;

            ChatImageFragment chatImageFragment = new ChatImageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putString("data", messageId);
            chatImageFragment.setArguments(bundle);

            FragmentManager fm = MessageActivity.this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The shared-element animation is set up only when a view is given; ChangeBounds,
            // ChangeTransform and ChangeImageTransform run together both in and out, pairing the
            // view under the image_element name.
            if (view != null) {
               //transition
               TransitionSet transitionSet = new TransitionSet();
               transitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER);
               transitionSet.addTransition(new androidx.transition.ChangeBounds());
               transitionSet.addTransition(new ChangeTransform());
               transitionSet.addTransition(new androidx.transition.ChangeImageTransform());

               chatImageFragment.setSharedElementEnterTransition(transitionSet);
               chatImageFragment.setSharedElementReturnTransition(transitionSet);

               String transitionName = getString(R.string.image_element);
               ft.addSharedElement(view, transitionName);
               ActivityOptions.makeSceneTransitionAnimation(this, view, transitionName);
            }

            // Added over the window's content area and put on the back stack, so Back pops the
            // viewer and shows the chat again.
            ft.add(android.R.id.content, chatImageFragment);
            ft.addToBackStack(null); //back-stack
            ft.commit();
         }
      }
   }

   @Override
   public void onResult(int action, int resultCode, Object data) {
      // Permission results arrive as action 500. Code 4012 with true opens the camera. Code 4001
      // opens a picker only if storage access is now held, and clears pickImageWhenGranted only in
      // that case.
      if (action == 500) {
         switch (resultCode) {
            case 4012:
               if (data instanceof Boolean && (Boolean) data) {
                  openCamera();
               }
               break;
            case 4001:
               if (PermitManager.hasStoragePermission(this)) {
                  if (pickImageWhenGranted) {
                     startActivityForResult(new Intent(this, ImageSelectActivity.class), 1000);
                  } else {
                     startActivityForResult(new Intent(this, FileSelectActivity.class), 1002);
                  }
                  pickImageWhenGranted = false;
               }
               break;
         }
      }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      switch (requestCode) {
         case 1000: //select photo or video
         case 1002: //select file
            if (resultCode == RESULT_OK && data != null) {
               // Both pickers return a serialized List<FileItem> under "data"; a null or empty
               // list does nothing.
               List<FileItem> items = (List<FileItem>) data.getSerializableExtra("data");
               if (items == null || items.size() <= 0)
                  break;
               if (!NetworkType.isConnected()) {
                  AppUtils.showToast(R.string.network_error);
                  break;
               }
               // A non-zero network type sends at once with mobile false. Type 0 shows a
               // confirmation dialog whose DeleteConfirmListener holds the items instead.
               if (NetworkType.currentType != 0) {
                  sendFiles(items, false);
               } else {
                  NoticeDialog dialog = new NoticeDialog(this);
                  dialog.layoutRes = R.layout.dialog_note2;
                  dialog.setContentRes(R.string.alertdialog_message_net);
                  dialog.listener = new DeleteConfirmListener(this, items);
                  dialog.show();
               }
            }
            break;

         case 1001:
            if (resultCode == RESULT_OK) {
               // Reads back the row that openCamera created. The getters below read columns by
               // position 0 to 8, so any change to the projection order must be matched there.
               Uri uri = cameraUri;
               Cursor c = null;
               String[] projection = new String[]{
                       MediaStore.Images.Media._ID,
                       MediaStore.Images.Media.DISPLAY_NAME,
                       MediaStore.Images.Media.SIZE,
                       ChatHelper.getRootColumn(),
                       MediaStore.Images.Media.MIME_TYPE,
                       MediaStore.Images.Media.DATE_TAKEN,
                       MediaStore.Images.Media.WIDTH,
                       MediaStore.Images.Media.HEIGHT,
                       MediaStore.Images.Media.DATA,
               };
               FileItem entry = null;
               try {
                  c = getContentResolver().query(uri, projection, null, null, null, null);
                  if (c != null && c.moveToFirst()) {
                     entry = new FileItem();
                     entry.uid = c.getLong(0);
                     entry.name = c.getString(1);
                     entry.size = c.getLong(2);
                     entry.uri = uri.toString();
                     entry.root = ChatHelper.getRoot(c.getString(3));
                     entry.mime = c.getString(4);
                     entry.time = c.getLong(5);
                     entry.extra.put("width", c.getInt(6));
                     entry.extra.put("height", c.getInt(7));
                     entry.type = 1;
                     entry.path = c.getString(8);
                  }
               } catch (Exception e) {
                  if (FileLogger.isEnabled()) {
                     FileLogger.debugWithThrowable("FileManager", "getFileInfo", e);
                  }
               } finally {
                  if (c != null)
                     c.close();
               }

               // If the row could not be read, nothing is sent; a read camera photo goes out with
               // mobile true.
               if (entry != null) {
                  sendFile(entry, true);
               }
               // Cleared only on RESULT_OK; on cancel the last uri stays until the next openCamera
               // replaces it.
               cameraUri = null;
            }
            break;

         default:
            // Request codes not handled here go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
      }
   }

   @Override
   public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.send) {
         //messageSend
         String text = IntentUtils.textOf(editor);
         // Blank input does nothing; the editor is cleared before the message is added and sent.
         if (!text.isEmpty()) {
            editor.getText().clear();

            Message2 message = ChatHelper.createMessage("chat/text", chatTarget.uid);
            message.extra.put("text", text);
            appendSentMessage(message);
         }
      } else if (id == R.id.add) {
         //add photo/file etc
         if (addMorePanel.getVisibility() == View.GONE) {
            //hide keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
            // Opening the add panel hides the keyboard and the GIF panel, so only one of them
            // shows; closing it brings the keyboard back.
            addMorePanel.setVisibility(View.VISIBLE);
            if (gifPanel.getVisibility() == View.VISIBLE) {
               gifPanel.setVisibility(View.GONE);
            }
         } else {
            addMorePanel.setVisibility(View.GONE);
            //show keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editor, 0);
         }
      } else if (id == R.id.editor) {
         // Tapping the editor closes both panels, leaving room for the keyboard.
         addMorePanel.setVisibility(View.GONE);
         gifPanel.setVisibility(View.GONE);
      } else if (id == R.id.select_Gif) {
         addMorePanel.setVisibility(View.GONE);
         gifPanel.setVisibility(View.VISIBLE);
         // The grid is cleared and reloaded from the local "gif" table on each open, so repeated
         // opens do not stack duplicates. If the query fails partway, the error is logged and the
         // urls read so far are still shown.
         gridAdapter.clear();

         Cursor cursor = null;
         List<String> arrlist = new ArrayList<>();
         try {
            cursor = DatabaseHelper.getInstance().getReadableDatabase().query("gif",
                    new String[]{"url"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
               arrlist.add(cursor.getString(cursor.getColumnIndex("url")));
            }
         } catch (Exception e) {
            if (FileLogger.isEnabled()) {
               FileLogger.debugWithThrowable("GifDao", "loadItemList", e);
            }
         } finally {
            if (cursor != null) {
               cursor.close();
            }
         }
         gridAdapter.insertAll(0, arrlist);
      } else if (id == R.id.select_video_photo) {
         // If storage is not yet granted, the flag tells onResult to open the image picker once it
         // is.
         if (PermitManager.requestStorage(this)) {
            startActivityForResult(new Intent(this, ImageSelectActivity.class), 1000);
         } else {
            pickImageWhenGranted = true;
         }
      } else if (id == R.id.select_camera) {
         // If the camera is not yet granted, onResult code 4012 opens the camera later.
         if (PermitManager.requestCamera(this)) {
            openCamera();
         }
         //take photo and send
      } else if (id == R.id.select_file) {
         // No flag is set here, so if access comes later, onResult sees pickImageWhenGranted false
         // and opens FileSelectActivity.
         if (PermitManager.requestStorage(this)) {
            startActivityForResult(new Intent(this, FileSelectActivity.class), 1002);
         }
      } else if (id == R.id.gif_hide) {
         // Hiding the GIF panel returns to the add panel, not to the keyboard.
         gifPanel.setVisibility(View.GONE);
         addMorePanel.setVisibility(View.VISIBLE);
      } else {
         // Other ids, such as the back button set in onCreate, go to the base class.
         super.onClick(v);
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Resolves the session in order: "uid" via findSession, finishing if none is found; else
      // "group_id" as a group session; else "user_id" as a user session that is created if needed;
      // with none of them the screen finishes. Each finish is followed by return, since everything
      // below uses chatTarget. A "uid" counts as private when it contains "u".
      super.onCreate(savedInstanceState);

      Intent intent = getIntent();
      boolean isPrivate = true;
      String uid = intent.getStringExtra("uid");

      if (uid != null) {
         chatTarget = IMManager.findSession(uid);
         if (chatTarget == null) {
            finish();
            return;
         }
         isPrivate = uid.contains("u");
      } else {
         String group_id = intent.getStringExtra("group_id");
         if (group_id == null) {
            uid = intent.getStringExtra("user_id");
            if (uid == null) {
               finish();
               return;
            }
            chatTarget = IMManager.getOrCreateUserSession(uid, null);
         } else {
            isPrivate = false;
            chatTarget = IMManager.getGroupSession(group_id);
         }
      }

      setContentView(R.layout.activity_message);

      userListView = findViewById(R.id.user_list);
      // Groups show a horizontal member strip. Tapping another member opens a private chat with
      // them and closes this screen; tapping yourself does nothing.
      if (!isPrivate) {
         userListView.setVisibility(View.VISIBLE);
         userListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

         userAdapter = new UserAdapter(new ItemClickListener() {
            @Override
            public void onItemClick(int action, int index, Object object) {
               if (action == 1) {
                  UserInfo user = (UserInfo) object;
                  if (!user.uid.equals(UserInfo.currentUid)) {
                     startActivity(new Intent(MessageActivity.this,
                             MessageActivity.class).putExtra("user_id", user.uid));
                     finish();
                  }
               }
            }
         });

         List<UserInfo> users = IMManager.getSessionUsers(chatTarget);
         userAdapter.clear();
         userAdapter.insertAll(0, users);
         userListView.setAdapter(userAdapter);
      } else {
         userListView.setVisibility(View.GONE);
      }

      msgsListView = findViewById(R.id.msgs_list);
      msgsListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
      // The adapter reports row taps to this activity's onItemClick.
      msgAdapter = new MessageAdapter(this);
      msgsListView.setAdapter(msgAdapter);

      editor = findViewById(R.id.editor);
      editor.requestFocus();
      editor.setOnClickListener(this);
      editor.addTextChangedListener(new InputTextWatcher(this));
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      // Focus is taken but the keyboard is kept closed when the screen opens.
      imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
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

      ((TextView) findViewById(R.id.title)).setText(SessionManager.getSessionName(chatTarget));

      findViewById(R.id.back).setOnClickListener(this);
      // Registered in slot 0 before the history load, so bus events sent during the load are not
      // missed; each case changes only rows that belong to this session or user.
      taskQueue.set(0, new EventListener(true) {
         @SuppressWarnings("unchecked")
         @Override
         public void onEvent(BusEvent event) {
            switch (event.what) {
               case 302, 303 -> {
                  UserInfo user = (UserInfo) event.arg1;
                  // Sender names in messages are refreshed only when the member list actually
                  // changed for this user.
                  // A private chat has no member list: there they are always refreshed.
                  if (userAdapter == null || userAdapter.update(user)) {
                     // Each message from that user gets the new display name in tag and is rebound
                     // with payload 100.
                     int idx = 0;
                     int m = msgAdapter.getItemCount();
                     for (; idx < m; idx++) {
                        Message2 message1 = (Message2) msgAdapter.getItem(idx);
                        if (user.uid.equals(message1.user)) {
                           message1.tag = SessionManager.getDisplayName(user);
                           msgAdapter.dispatchPayload(100, idx, user);
                        }
                     }
                  }
               }
               case 604 -> {
                  // Status update for one message by uid: the search runs from the newest row back
                  // and stops at the first match, which gets status arg2 and payload 110.
                  String systemId = (String) event.arg1;

                  int idx = -1;
                  int i = msgAdapter.getItemCount() - 1;
                  for (; i >= 0; --i) {
                     if (systemId.equals(((Message2) msgAdapter.getItem(i)).uid)) {
                        idx = i;
                        break;
                     }
                  }
                  if (idx != -1) {
                     Message2 message1 = (Message2) msgAdapter.getItem(idx);
                     message1.status = (Integer) event.arg2;
                     msgAdapter.dispatchPayload(110, idx, message1);
                  }
               }

               case 600 -> {
                  // New message for this session: it gets a sender name and a separator if due, is
                  // appended and scrolled to, and unread is reset to 0 because it is being viewed.
                  if (((String) event.arg1).equals(chatTarget.uid)) {
                     Message2 message = (Message2) event.arg2;
                     message.tag = SessionManager.getDisplayNameById(message.sid);
                     addTimeSeparator(message);
                     int size = msgAdapter.items.size();
                     msgAdapter.items.add(message);
                     msgAdapter.notifyItemInserted(size);
                     msgsListView.scrollToPosition(msgAdapter.getItemCount() - 1);
                     ChatHelper.setUnread(chatTarget.uid, 0);
                  }
               }

               case 601 -> {
                  Message2 message = (Message2) event.arg1;
                  // A different instance with the same identity replaces the stored one through
                  // update; the same instance is only rebound with payload 110.
                  int pos = msgAdapter.indexOf(message);
                  if (pos != -1) {
                     if (message != (Message2) msgAdapter.getItem(pos)) {
                        msgAdapter.update(message);
                     } else {
                        msgAdapter.dispatchPayload(110, pos, message);
                     }
                  }
               }

               case 803 -> {
                  // Member joined this session: added at the end of the member strip.
                  if (chatTarget.equals(event.arg1)) {
                     UserInfo user = SessionManager.getUserInfo((String) event.arg2);
                     int size = userAdapter.items.size();
                     userAdapter.items.add(user);
                     userAdapter.notifyItemInserted(size);
                  }
               }

               case 804 -> {
                  // Member left: removed from the strip through a UserInfo built from the uid in
                  // arg2.
                  if (chatTarget.equals(event.arg1)) {
                     UserInfo user = new UserInfo((String) event.arg2);
                     userAdapter.remove(user);
                  }
               }

               case 409 -> {
                  GroupInfo group = (GroupInfo) event.arg1;
                  // The title is reset only when the changed group is this session, matched
                  // through its group key.
                  if (chatTarget.uid.equals(Session.groupKey(group.id))) {
                     ((TextView) findViewById(R.id.title)).setText(chatTarget.name);
                  }
               }

               case 310 -> {
                  String uid1 = (String) event.arg1;

                  int idx = 0;
                  // Every member row with that uid gets payload 101 carrying arg2; private chats
                  // have no strip, so the loop does not run.
                  int m = userAdapter == null ? 0 : userAdapter.getItemCount();
                  for (; idx < m; idx++) {
                     if (uid1.equals(((UserInfo) userAdapter.getItem(idx)).uid)) {
                        userAdapter.dispatchPayload(101, idx, event.arg2);
                     }
                  }
               }
            }
         }
      });

      // A one-element array, so the Callable on the io thread can write the last separator time
      // and the main-thread consumer can read it.
      final long[] historyLast = new long[1];
      taskQueue.set(1, Observable.fromCallable(new Callable<List<Message2>>() {
         @Override
         public List<Message2> call() throws Exception {
            // Unread is cleared both in memory and in storage before history is read.
            chatTarget.unread = 0;
            ChatHelper.setUnread(chatTarget.uid, 0);

            List<Message2> messages = MessageDao.getItemList(chatTarget.uid,
                    "time >= 0", null, false, null);

            int i = 0;
            int m = messages.size();
            for (; i < m; i++) {
               Message2 message = messages.get(i);
               //insert time seperator by intervals
               if (message.time - historyLast[0] > 300_000) {
                  Message2 timeMessage = new Message2("chat/time");
                  timeMessage.time = message.time;

                  // Inserting at i pushes the message to i+1, so m and i both grow by one and the
                  // loop does not visit it twice. Example: A at 1,000,000 then B at 1,100,000,
                  // starting from 0: a separator goes in at 0, A moves to 1, i becomes 1; B's gap
                  // is 100,000, so no separator.
                  messages.add(i, timeMessage);
                  m += 1;
                  i += 1;

                  historyLast[0] = message.time;
               }

               //display name of the sender
               message.tag = SessionManager.getDisplayNameById(message.user);
            }
            // Event 602 is sent from the io thread before the list reaches the main thread.
            EventBus.instance.dispatch(new BusEvent(602));
            return messages;
         }
      }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Consumer<List<Message2>>() {
                 @Override
                 public void accept(List<Message2> item) throws Exception {
                    // On the main thread: the separator time is handed on for live messages, the
                    // adapter contents are replaced, and the list scrolls to the newest row.
                    lastTimeMillis = historyLast[0];
                    msgAdapter.clear();
                    msgAdapter.insertAll(0, item);
                    msgsListView.scrollToPosition(msgAdapter.getItemCount() - 1);
                 }
              }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
      gridView = findViewById(R.id.recycler_view);
      // Two spans turned horizontal give two rows that scroll sideways; the cast works because
      // GridLayoutManager extends LinearLayoutManager.
      RecyclerView.LayoutManager layoutManager =
              new GridLayoutManager(ActivityTracker.instance.appContext, 2);
      ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.HORIZONTAL);
      gridAdapter = new CommentImageAdapter(new MessageEmojiListener(this));
      gridView.setLayoutManager(layoutManager);
      gridView.setAdapter(gridAdapter);
      if (!observerRegistered) {
         // The fetch runs on the io scheduler, and its callback is kept in slot 2 so it is
         // disposed with the screen.
         Observable<ApiResponse> gifs = ApiClient.api.fetchGifs().subscribeOn(Schedulers.io());
         GifCacheCallback callback = new GifCacheCallback(this);
         gifs.subscribe(callback);
         taskQueue.set(2, callback);
      }

   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Disposes everything stored in taskQueue: the bus listener, the history load and the GIF
      // callback if one was set.
      taskQueue.disposeAll();
   }
}
