/*
 * Edits the memo for one cared-for user, identified by the user_id extra: a nickname, an age, a
 * father or mother role, the avatar and the user's Android devices. The form comes from
 * SessionManager's nick cache when an entry exists; otherwise a dossier request is started and
 * MemberListCallback handles the reply. The top-left view saves: it compares the form with the
 * cached ChildInfo and either just finishes or sends an updated dossier. Deleting the care link
 * asks for confirmation first, and each request is kept in a taskRunner slot so onDestroy can
 * dispose it.
 */
package com.brivanix.kuaibao.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.ui.base.BaseActivity;
import app.ui.base.DisposableHolder;
import app.dialog.NoticeDialog;
import app.im.session.SessionManager;
import app.bitmap.BitmapSampling;
import app.util.sys.AppUtils;
import app.memo.AvatarHelper;
import app.memo.AvatarPickCallback;
import app.memo.DeviceInfoAdapter;
import app.memo.MemoActionListener;
import app.memo.MemoRefreshCallback;
import app.memo.ProgressDismissCallback;
import app.memo.MemoSaveCallback;
import app.memo.MemberListCallback;
import app.menu.MenuDialogs;

import app.data.ChildInfo;
import app.data.UserInfo;
import app.data.DeviceInfo;
import d.c.a.http.ApiClient;
import app.image.AvatarLoader;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MemoManagementActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Slots in use: 0 for the delete-care request, 1 for the dossier save, 2 for the dossier
     * fetch.
     */
    public DisposableHolder taskRunner = new DisposableHolder(4);
    public ChildInfo childInfo;
    public ImageView avatarView;
    public EditText nameEdit;
    public EditText ageEdit;
    public TextView titleView;
    public TextView nameTitle;
    public TextView ageTitle;
    public RoleView fatherRole;
    public RoleView motherRole;
    public String userId;
    public UserInfo userInfo;
    public RecyclerView deviceList;
    public DeviceInfoAdapter deviceAdapter;
    /**
     * Holds the devices from userInfo whose id contains "android"; the adapter is filled from this
     * list once, in onCreate.
     */
    public final List<DeviceInfo> devices = new ArrayList<>();
    public Dialog waitingDialog;
    public LinearLayout roleLayout;

    public AvatarHelper avatarHelper;
    /**
     * Set only by a camera photo result (request 3); a changed avatar alone is enough for the
     * top-left view to send a save.
     */
    public boolean avatarChanged = false;
    /**
     * Selected parent role, matching ChildInfo.type: 1 is father, 2 is mother, and the initial 0
     * leaves neither selected.
     */
    public int role = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo_management);
        userId = getIntent().getStringExtra("user_id");
        userInfo = SessionManager.getUserInfo(userId);
        childInfo = SessionManager.nickCache.get(userId);
        avatarHelper = new AvatarHelper(this);
        nameTitle = (TextView) findViewById(R.id.name_edit_title);
        ageTitle = (TextView) findViewById(R.id.age_edit_title);
        roleLayout = (LinearLayout) findViewById(R.id.parent_role_edit);
        // Members get different field titles and no role picker, so for them role keeps its loaded
        // or initial value.
        if (userInfo.isMember()) {
            nameTitle.setText(R.string.older_role_title);
            ageTitle.setText(R.string.older_age_title);
            roleLayout.setVisibility(View.GONE);
            findViewById(R.id.divider_age_role).setVisibility(View.GONE);
        } else {
            nameTitle.setText(R.string.child_name_title);
            ageTitle.setText(R.string.child_age_title);
            roleLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.divider_age_role).setVisibility(View.VISIBLE);
        }
        titleView = (TextView) findViewById(R.id.center_text_view);
        avatarView = (ImageView) findViewById(R.id.preference_avatar_preview);
        ageEdit = (EditText) findViewById(R.id.age_edit_text);
        nameEdit = (EditText) findViewById(R.id.name_edit_text);
        motherRole = (RoleView) findViewById(R.id.role_mother);
        motherRole.setAvatar(R.mipmap.role_mother);
        fatherRole = (RoleView) findViewById(R.id.role_father);
        fatherRole.setAvatar(R.mipmap.role_father);
        fatherRole.setName(R.string.role_father);
        motherRole.setName(R.string.role_mother);
        motherRole.setOnClickListener(this);
        fatherRole.setOnClickListener(this);
        findViewById(R.id.avatar_edit).setOnClickListener(this);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        findViewById(R.id.delete_care_user).setOnClickListener(this);
        deviceList = findViewById(R.id.device_info_list);
        deviceList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter receives the same member flag, plus a MemoActionListener bound to this
        // activity for item actions.
        deviceAdapter = new DeviceInfoAdapter(new MemoActionListener(this), userInfo.isMember());
        deviceList.setAdapter(deviceAdapter);
        if (userInfo != null) {
            titleView.setText(SessionManager.getDisplayName(userInfo));
            AvatarLoader.loadAvatar(avatarView, userInfo);
            // Keeps only devices whose id contains "android": an id such as "android-1234" is
            // listed, and an id without that text is not.
            for (DeviceInfo info : userInfo.devices) {
                if (info.id.contains("android"))
                    devices.add(info);
            }
            deviceAdapter.replaceAll(devices);
        }
        // A cached ChildInfo fills the form at once; otherwise the dossier is fetched and
        // MemberListCallback, held in slot 2, receives the result.
        if (childInfo != null) {
            fillForm();
        } else {
            DisposableHolder holder = taskRunner;
            Observable observable = ApiClient.applySchedulers(ApiClient.api.getDossier(0)).subscribeOn(Schedulers.io());

            MemberListCallback
                    callback = new MemberListCallback(this);
            observable.subscribe(callback);
            holder.set(2, callback);
        }
    }

    public final void fillForm() {
        nameEdit.setText(childInfo.nick);
        // Appending "" turns the int age into text, so a cached age of 8 shows as "8".
        ageEdit.setText(childInfo.age + "");
        // Type 1 selects father, type 2 selects mother, and any other value leaves both
        // unselected; role copies the type so an untouched form compares equal on save.
        if (childInfo.type == 1) {
            fatherRole.setSelStatus(true);
        } else if (childInfo.type == 2) {
            motherRole.setSelStatus(true);
        }
        role = childInfo.type;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uses the same request codes as the profile screen: 1 for a picked URI, 3 for a camera
        // photo, 2 for a crop file.
        if (requestCode == 1
                && data != null && resultCode == Activity.RESULT_OK) {
            avatarHelper.processUri(data.getData());
        }
        if (requestCode == 3
                && data != null && resultCode == Activity.RESULT_OK) {
            File photoFile = avatarHelper.photoFile;
            if (photoFile != null && photoFile.exists()) {
                FileInputStream in = null;
                Bitmap bitmap = null;
                try {
                    in = new FileInputStream(photoFile);
                    FileDescriptor fdm = in.getFD();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    // Bounds-only pass first; outWidth and outHeight stay -1 when the file is not
                    // decodable.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFileDescriptor(fdm, null, options);
                    if (!options.mCancel && options.outWidth != -1 && options.outHeight != -1) {
                        // Subsampled decode toward 300x300 in RGB_565 to keep the preview bitmap
                        // small.
                        options.inSampleSize = BitmapSampling.calculateInSampleSize(options, 300, 300);
                        options.inJustDecodeBounds = false;
                        options.inDither = false;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        bitmap = BitmapFactory.decodeFileDescriptor(fdm, null, options);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                }
                if (bitmap != null) {
                    avatarView.setImageBitmap(bitmap);
                } else {
                    avatarView.setImageURI(AppUtils.fileToUri(photoFile));
                }
                avatarChanged = true;
            }

        }
        if (requestCode == 2
                && resultCode == Activity.RESULT_OK) {
            // The crop result is read from the helper's crop file, so no data intent is required
            // here.
            File cropFile = avatarHelper.cropFile;
            if (cropFile != null && cropFile.exists()) {
                Uri uri = AppUtils.fileToUri(cropFile);
                avatarHelper.processUri(uri);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        //完成
        if (id == R.id.left_image_view) {
            String nick = nameEdit.getText().toString();
            // A blank or non-numeric age is left as 0, e.g. "abc" becomes 0.
            int age = 0;
            try {
                age = Integer.parseInt(ageEdit.getText().toString());
            } catch (Exception e) {
            }
            // With a cached memo and no change to nick, age, role or avatar, the screen closes
            // without a request, e.g. nick "Tom", age 8 and role 1 left as loaded. Without a
            // cached memo, the save always runs.
            if (childInfo != null && childInfo.nick.equals(nick)
                    && age == childInfo.age && role == childInfo.type && !avatarChanged) {
                finish();
                return;
            }
            NoticeDialog builder = new NoticeDialog(this);
            builder.layoutRes = R.layout.dialog_waiting;
            // The waiting dialog is stored in waitingDialog, so it remains reachable after this
            // method returns.
            builder.listener = new ProgressDismissCallback(this);
            waitingDialog = builder.show();
            // A new ChildInfo carries the form values, with userId as childId; slot 1 holds the
            // save request.
            final ChildInfo child = new ChildInfo();
            child.type = role;
            child.age = age;
            child.nick = nick;
            child.childId = userId;
            final DisposableHolder holder = taskRunner;
            Observable observable = ApiClient.applySchedulers(ApiClient.api.updateDossier(child));
            MemoSaveCallback callback = new MemoSaveCallback(this);
            observable.subscribe(callback);
            holder.set(1, callback);
        } else if (id == R.id.role_father) {
            // Father and mother are mutually exclusive: selecting one clears the other and updates
            // role.
            fatherRole.setSelStatus(true);
            motherRole.setSelStatus(false);
            role = 1;
        } else if (id == R.id.role_mother) {
            motherRole.setSelStatus(true);
            fatherRole.setSelStatus(false);
            role = 2;
        } else if (id == R.id.avatar_edit) {
            MenuDialogs.show(this, MenuDialogs.mediaItems, new AvatarPickCallback(avatarHelper));
        } else if (id == R.id.delete_care_user) {
            NoticeDialog builder = new NoticeDialog(this);
            builder.layoutRes = R.layout.dialog_note;
            builder.setContentRes(R.string.tips_care_end);
            // Only the positive button starts the delete request in slot 0; other buttons do
            // nothing here.
            builder.listener = new NoticeDialog.NoticeListener() {
                @Override
                public void onButtonClick(int btn) {
                    if (btn == DialogInterface.BUTTON_POSITIVE) {
                        final DisposableHolder holder = taskRunner;
                        Observable dObs = ApiClient.applySchedulers(ApiClient.api.deleteCare(userId));
                        MemoRefreshCallback callback = new MemoRefreshCallback(MemoManagementActivity.this);
                        dObs.subscribe(callback);
                        holder.set(0, callback);
                    }
                }
            };
            builder.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes every held request: delete, save and fetch.
        taskRunner.disposeAll();
    }

}
