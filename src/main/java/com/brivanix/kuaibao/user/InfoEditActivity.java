/*
 * Lets the signed-in user edit their profile (first name, last name, birthday and avatar) and also
 * log out. onCreate fills the form from the session's cached UserInfo for the current uid. The
 * birthday picker, the avatar menu and the activity results then update the fields, the birthday
 * string and the avatarChanged flag. Tapping finish either starts the avatar upload chain when a
 * new photo is pending, or checks the names, copies the form into userInfo and sends it through
 * updateProfile. Requests are held in taskRunner so onDestroy can dispose them, and
 * CharLimitWatcher warns when a name reaches its length cap.
 */
package com.brivanix.kuaibao.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import app.ui.base.BaseActivity;
import app.ui.base.DisposableHolder;
import app.dialog.NoticeDialog;
import app.support.FileLogger;
import app.bitmap.BitmapSampling;
import app.util.sys.AppUtils;
import app.memo.AvatarHelper;
import app.memo.AvatarPickCallback;
import app.memo.AvatarUploadCallback;
import app.memo.InfoEditCallback;
import app.upload.FileEtagTask;
import app.upload.FileUploadMapper;
import app.upload.UploadTokenMapper;
import app.im.session.SessionManager;
import app.menu.MenuDialogs;

import core.chat.ChatHelper;

import util.text.IntentUtils;
import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventBus;
import app.client.core.calendar.picker.BirthdayPicker;
import app.client.core.calendar.picker.options.DatePickerOptions;
import app.client.core.calendar.picker.value.DatePickerMode;
import app.client.core.calendar.picker.value.DateTimeValue;
import app.client.core.calendar.picker.listener.DatePickerListener;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import app.image.AvatarLoader;

import io.reactivex.Observable;

import org.joda.time.LocalDate;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class InfoEditActivity extends BaseActivity implements View.OnClickListener, DatePickerListener {

    public EditText firstNameEdit;
    public EditText lastNameEdit;
    public TextView birthdayView;
    public ImageView avatarView;
    public BirthdayPicker birthdayPicker;
    /**
     * Birthday text as shown in birthdayView, set from the profile or by onDateSelected; it is
     * copied into userInfo only when finish saves the names.
     */
    public String birthday;
    public UserInfo userInfo;
    /**
     * Single slot; slot 0 holds the profile update callback so onDestroy can dispose a request
     * still in flight.
     */
    public final DisposableHolder taskRunner = new DisposableHolder(1);
    /**
     * Set only after a camera photo from request code 3 is shown; it picks the upload branch when
     * finish is tapped and is cleared after a successful profile update.
     */
    public boolean avatarChanged = false;
    public AvatarHelper avatarHelper;
    public View badgeView;

    /**
     * Returns true only when both names are empty, so one name is enough to save; the log line
     * joins the two flags, e.g. "truefalse" for an empty first name and a filled last name.
     */
    public final boolean isNameEmpty(String firstName, String lastName) {
        boolean emptyFName = TextUtils.isEmpty(firstName);
        boolean emptyLName = TextUtils.isEmpty(lastName);
        FileLogger.debug("InfoEdit",
                "" + emptyFName + emptyLName);
        return emptyFName && emptyLName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_layout);
        avatarHelper = new AvatarHelper(this);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        TextView finish = (TextView) findViewById(R.id.right_text_view);
        finish.setText(R.string.comm_finish);
        finish.setOnClickListener(this);
        TextView middleView = (TextView) findViewById(R.id.center_text_view);
        middleView.setText(R.string.profile_title);
        findViewById(R.id.avatar_edit).setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.preference_avatar_preview);
        birthdayView = (TextView) findViewById(R.id.birthday_tv);
        firstNameEdit = (EditText) findViewById(R.id.first_name_et);
        lastNameEdit = (EditText) findViewById(R.id.second_name_et);
        // Each name gets a watcher and a LengthFilter with the same cap (8 for the first name, 12
        // for the last): the filter limits the text, and the watcher only shows the warning toast.
        firstNameEdit.addTextChangedListener(new CharLimitWatcher(8));
        firstNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        lastNameEdit.addTextChangedListener(new CharLimitWatcher(12));
        lastNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        birthdayView.setOnClickListener(this);
        userInfo = SessionManager.getUserInfo(UserInfo.currentUid);
        // The watchers are attached before these setText calls, so the initial fill reaches them;
        // CharLimitWatcher ignores its first change, so a stored name already at the cap raises no
        // toast.
        firstNameEdit.setText(userInfo.firstName);
        lastNameEdit.setText(userInfo.lastName);
        birthday = userInfo.birthday;
        birthdayView.setText(birthday);
        AvatarLoader.loadAvatar(avatarView, userInfo);
        badgeView = findViewById(R.id.badge);
        // INVISIBLE, unlike GONE, keeps the badge's space in the layout for non-VIP users.
        badgeView.setVisibility(userInfo.isVip() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        //完成
        if (id == R.id.right_text_view) {
            // The waiting dialog is shown before branching; the empty-name path dismisses it here,
            // and the save paths hand it to their callbacks.
            NoticeDialog builder = new NoticeDialog(this);
            builder.layoutRes = R.layout.dialog_waiting;
            builder.setContentRes(R.string.saving_avatar);
            final Dialog dialog = builder.show();
            // With a new avatar pending, only the upload chain starts; the name check and the copy
            // of the form into userInfo in the else branch do not run on this tap.
            if (avatarChanged) {
                AvatarHelper helper = avatarHelper;
                InfoEditCallback editCallback = new InfoEditCallback(this, dialog);
                File photoFile = helper.photoFile;
                if (photoFile != null && photoFile.exists()) {
                    File uploadFile = helper.photoFile;
                    // holds the upload token between the two mapping steps
                    String[] uploadToken = new String[1];
                    FileEtagTask etagTask = new FileEtagTask(uploadFile);
                    // The chain starts from FileEtagTask on the file, then UploadTokenMapper fills
                    // uploadToken[0], and FileUploadMapper uses that token to send the file;
                    // applySchedulers wraps the whole chain.
                    Observable upload = ApiClient.applySchedulers(Observable.create(etagTask).flatMap(new UploadTokenMapper(uploadToken, uploadFile))
                            .flatMap(new FileUploadMapper(uploadFile, uploadToken)));
                    AvatarUploadCallback uploadCallback = new AvatarUploadCallback(helper, editCallback);
                    upload.subscribe(uploadCallback);
                    // The subscribed callback is kept on the helper as its current upload task.
                    helper.uploadTask = uploadCallback;
                }
            } else {
                String firstName = IntentUtils.textOf(firstNameEdit);
                // Both names are trimmed for the emptiness check, and the trimmed text is what
                // gets saved below.
                String lastName = lastNameEdit.getText().toString().trim();
                if (isNameEmpty(firstName, lastName)) {
                    AppUtils.showToast(R.string.profile_name_tip);
                    if (dialog != null)
                        dialog.dismiss();
                } else {
                    userInfo.firstName = firstName;
                    userInfo.lastName = lastName;
                    userInfo.birthday = birthday;
                    updateProfile(dialog);
                }
            }
        }
        //返回
        else if (id == R.id.left_image_view) {
            onBackPressed();
        }
        //选择头像
        else if (id == R.id.avatar_edit) {
            AvatarHelper helper = avatarHelper;
            MenuDialogs.show(helper.activity, MenuDialogs.mediaItems, new AvatarPickCallback(helper));
        }
        //生日
        else if (id == R.id.birthday_tv) {
            // The picker starts at today by default; a non-empty birthday that LocalDate.parse
            // accepts (ISO form such as 1990-05-20) replaces it, and a parse failure silently
            // keeps today.
            LocalDate date = LocalDate.now();
            try {
                if (!TextUtils.isEmpty(birthday))
                    date = LocalDate.parse(birthday);
            } catch (Exception e) {
            }
            long defMillis = ChatHelper.toMillis(date);
            // The picker and its options are built only on the first open and reused afterwards,
            // so the range and initial value come from the birthday present at that first open.
            if (birthdayPicker == null) {
                DatePickerOptions options = new DatePickerOptions();
                options.cancelText = getString(R.string.comm_cancel);
                options.confirmText = getString(R.string.common_sure);
                options.titleText = getString(R.string.select_time);
                options.listener = this;
                options.monthLabel = getString(R.string.month);
                options.dayLabel = getString(R.string.day);
                options.yearLabel = getString(R.string.year);
                options.showLabel = true;
                // Both bounds are fixed millisecond offsets from defMillis, so the selectable
                // range is anchored to the starting date rather than to today.
                options.minValue = new DateTimeValue(defMillis - 2207520000000L);
                options.maxValue = new DateTimeValue(31536000000L + defMillis);
                options.currentValue = new DateTimeValue(defMillis);
                options.dividerColor = getResources().getColor(R.color.divider);
                options.mode = DatePickerMode.YEAR_MONTH_DAY;
                options.hintColor = getResources().getColor(R.color.textHint);
                options.textColor = getResources().getColor(R.color.textMajor);
                options.textSize = 14;

                birthdayPicker = new BirthdayPicker();
                birthdayPicker.options = options;
            }
            birthdayPicker.show(getSupportFragmentManager(), "setBirthday");
        }
        else if (id == R.id.logout) {
            // Logs out, dispatches event 13 on the app bus for any listeners, then closes this
            // screen.
            ChatHelper.logout();
            EventBus.instance.dispatch(new BusEvent(13));
            finish();
        }
    }


    @Override
    public void onDateSelected(BirthdayPicker picker, long millis) {
        // Only the local string and label change here; the chosen date is sent to the server only
        // when finish is tapped without a pending avatar.
        birthday = AppUtils.formatDateTime(millis, true);
        birthdayView.setText(birthday);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes any task still held in taskRunner, such as a profile update started by
        // updateProfile.
        taskRunner.disposeAll();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the camera only when request 4006 returns with its first permission granted; a
        // denial or an empty result does nothing.
        if (requestCode == 4006 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            avatarHelper.openCamera();
        }
    }

    @Override
    public void onResult(int res, int requestid, Object result) {
        // A second route to the camera: result 500 for request 4006 carrying Boolean true; a false
        // value or any other payload type is ignored.
        if (res == 500 && requestid == 4006
                && (result instanceof Boolean) && (boolean) result) {
            avatarHelper.openCamera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 returns a picked content URI in data, which is handed to the helper.
        if (requestCode == 1
                && data != null && resultCode == Activity.RESULT_OK) {
            avatarHelper.processUri(data.getData());
        }
        // Request 3 needs a non-null data intent as well as RESULT_OK before the helper's photo
        // file is read.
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
                    // The first pass decodes bounds only: outWidth and outHeight are filled
                    // without allocating pixels, and they stay -1 when the file cannot be decoded.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFileDescriptor(fdm, null, options);
                    if (!options.mCancel && options.outWidth != -1 && options.outHeight != -1) {
                        // The second pass subsamples toward a 300x300 target; RGB_565 uses 2 bytes
                        // per pixel instead of 4, which halves the memory for the preview.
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
                // If decoding gave no bitmap, the view loads the file by URI instead; in both
                // cases the avatar is marked as changed.
                if (bitmap != null) {
                    avatarView.setImageBitmap(bitmap);
                } else {
                    avatarView.setImageURI(AppUtils.fileToUri(photoFile));
                }
                avatarChanged = true;
            }

        }
        // Request 2 takes its output from the helper's crop file rather than from data, so data
        // may be null here.
        if (requestCode == 2
                && resultCode == Activity.RESULT_OK) {
            File cropFile = avatarHelper.cropFile;
            if (cropFile != null && cropFile.exists()) {
                Uri uri = AppUtils.fileToUri(cropFile);
                avatarHelper.processUri(uri);
            }
        }
    }

    /**
     * Sends the current userInfo to the server and registers the callback in slot 0. On a non-null
     * reply, the returned user is marked loaded, saved, cached by uid and announced with event
     * 302, and the screen finishes. A null reply shows a failure toast, and the waiting dialog is
     * dismissed in both cases.
     */
    public final void updateProfile(final Dialog dialog) {
        FileLogger.debug("InfoEdit", "update profile");
        final DisposableHolder holder = taskRunner;
        Observable observable = ApiClient.applySchedulers(ApiClient.api.updateProfile(userInfo));
        AuthFailedObserver callback = new AuthFailedObserver() {
            @Override
            public void onResult(int code, Object obj) {
                UserInfo user = (UserInfo) obj;
                // Frees slot 0 as soon as the reply arrives, before the reply is handled.
                holder.dispose2(0);
                if (user != null) {
                    user.loaded = true;
                    ChatHelper.saveUserInfo(user);
                    SessionManager.userCache.put(user.uid, user);
                    EventBus.instance.dispatch(new BusEvent(302, user));
                    finish();
                    avatarChanged = false;
                } else {
                    AppUtils.showToast(R.string.update_profile_fail);
                }
                if (dialog != null)
                    dialog.dismiss();
            }
        };
        observable.subscribe(callback);
        // Registered right after subscribing, so onDestroy can dispose the request.
        holder.set(0, callback);
    }

    /**
     * Shows a toast naming the cap whenever a change leaves the text at or above maxLength, except
     * on the first change it sees. Example with cap 8: the initial setText of an 8-character name
     * is change 0 and stays silent, while a later edit that reaches 8 characters shows the toast.
     */
    public class CharLimitWatcher implements TextWatcher {

        /**
         * Counts onTextChanged calls; only whether it is still zero matters, so the first call can
         * be skipped.
         */
        public int changeCount = 0;
        public int maxLength;

        public CharLimitWatcher(int max) {
            maxLength = max;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() >= maxLength && changeCount > 0) {
                AppUtils.showToast(getString(R.string.no_more_than_max, maxLength), 0);
            }
            changeCount++;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
