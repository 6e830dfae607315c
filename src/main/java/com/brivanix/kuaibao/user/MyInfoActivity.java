/*
 * Shows the current user's own settings inside one group, and sends changes to the location
 * permission switch to the server. onCreate finds the group from the "group_id" extra and the
 * caller's member entry in it, and finishes early if either is missing. Click handling sends
 * requests through ApiClient and keeps their observers in taskQueue. A successful permission
 * update changes the shared GroupMember's permit bits in place and broadcasts an event on
 * EventBus.
 */
package com.brivanix.kuaibao.user;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import app.ui.base.BaseActivity;
import app.ui.base.DisposableHolder;
import app.dialog.NoticeDialog;
import app.memo.MyInfoDeleteCallback;
import app.im.session.SessionManager;
import app.data.GroupInfo;
import app.data.GroupMember;
import app.data.UserInfo;
import app.data.Permissions;
import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import app.image.AvatarLoader;
import io.reactivex.Observable;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Resolved in onCreate from the "group_id" intent extra; the activity finishes before any view
     * is set up when no session matches.
     */
    public GroupInfo group;
    /**
     * Entry of group.members whose uid equals UserInfo.currentUid; this same object is changed in
     * place and sent in the event after an update succeeds.
     */
    public GroupMember member;

    public UserInfo userInfo;

    /**
     * Slot 0 holds the permission update observer and slot 1 the leave observer; a repeated tap
     * puts the new observer into the same slot.
     */
    public final DisposableHolder taskQueue = new DisposableHolder(2);

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.allow_location) {
            // CompoundButton toggles itself before calling the click listener, so isChecked() is
            // the new state; the notice appears only when switching off while pendingUids is
            // non-empty, and the request below is sent whether or not it is shown.
            if (SessionManager.pendingUids.size() > 0 && !((CompoundButton) v).isChecked()) {
                NoticeDialog dlg = new NoticeDialog(this);
                dlg.layoutRes = R.layout.dialog_note;
                dlg.setContentRes(R.string.tips_close_location_permission);
                dlg.show();
            }
            final Permissions request = new Permissions(true, true, ((CompoundButton) v).isChecked());
            DisposableHolder holder = taskQueue;
            Observable call = ApiClient.applySchedulers(ApiClient.api.updateGroupAttr(group.id, request));
            AuthFailedObserver<Object> observer = new AuthFailedObserver<Object>() {
                @Override
                public void onResult(int code, Object data) {
                    taskQueue.dispose2(0);
                    // Any non-zero code leaves member.permit unchanged and sends no event, while
                    // the switch stays where the user moved it.
                    if (code == 0) {
                        GroupMember member = MyInfoActivity.this.member;
                        // bit 4 of permit: location may be viewed
                        if (request.allowViewLbs) {
                            // Example: permit 3 becomes 7.
                            member.permit |= 4;
                        } else {
                            // Example: permit 7 becomes 3, and other bits are kept.
                            member.permit &= ~4;
                        }
                        // notify others
                        BusEvent event = new BusEvent(2015, group, member);
                        // Listeners get the group and the same changed member object, so they see
                        // the new permit value.
                        EventBus.instance.dispatch(event);
                    }
                }
            };
            call.subscribe(observer);
            holder.set(0, observer);
        } else if (id == R.id.leave) {
            // do leave
            DisposableHolder holder = taskQueue;
            // The leave result is handled by MyInfoDeleteCallback, which is given this activity.
            Observable call = ApiClient.applySchedulers(ApiClient.api.leaveGroup(group.id));
            MyInfoDeleteCallback observer = new MyInfoDeleteCallback(this);
            call.subscribe(observer);
            holder.set(1, observer);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = SessionManager.findSession(getIntent().getStringExtra("group_id"));
        if (group == null) {
            finish();
            return;
        }
        // The loop does not break, so if currentUid matched more than once the last match would win.
        for (GroupMember member : group.members) {
            if (member.uid.equals(UserInfo.currentUid)) {
                this.member = member;
            }
        }
        // The caller is not a member of this group, so there is no permit to edit.
        if (this.member == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_my_info);

        // my info(self)
        userInfo = SessionManager.getUserInfo(UserInfo.currentUid);
        ImageView avatarView = (ImageView) findViewById(R.id.avatar);
        // Without cached user info, the avatar, title, name and summary views keep their layout
        // defaults.
        if (userInfo != null) {
            AvatarLoader.loadAvatar(avatarView, userInfo);
            ((TextView)findViewById(R.id.title)).setText(userInfo.name);
            ((TextView)findViewById(R.id.name)).setText(userInfo.name);
            ((TextView)findViewById(R.id.summary)).setText(userInfo.birthday);
        }
        CompoundButton checkable = (CompoundButton) findViewById(R.id.allow_location);
        checkable.setOnClickListener(this);
        checkable.setChecked(member.canManage());

        findViewById(R.id.back).setOnClickListener(this);

        // INVISIBLE hides the leave button but keeps its space in the layout.
        findViewById(R.id.leave).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        taskQueue.disposeAll();
    }

}
