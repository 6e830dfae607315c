/*
 * Forwards its own launch intent to the activity class named by the "clazz" extra, started for
 * result with request code 100. The target id is taken from "uid", or from "group_id" when "uid"
 * is absent. With no id, or with the id of the user's own session, it first creates a group named
 * after that session and marked with a "#family_group#" description. On success, it announces the
 * new group on the event bus and puts the new id into both extras before forwarding. If creation
 * fails, it shows a toast and finishes.
 */
package com.brivanix.kuaibao.group;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.brivanix.kuaibao.R;

import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import app.im.session.SessionManager;
import app.data.GroupInfo;
import app.data.GroupMember;
import app.data.UserInfo;
import app.util.sys.AppUtils;
import app.ui.base.TransitionActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

public class GroupLoadActivity extends TransitionActivity {

    public Disposable disposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent it = getIntent();
        // "uid" takes precedence; "group_id" is only a fallback.
        String str = it.getStringExtra("uid");
        if (str == null) {
            str = it.getStringExtra("group_id");
        }
        // Reusing the received intent keeps all of its extras for the target. "clazz" must hold a
        // Class for the component to be built.
        it.setComponent(new ComponentName(this, (Class<?>) it.getSerializableExtra("clazz")));
        if (str == null || SessionManager.mySession.id.equals(str)) {
            final GroupInfo group = new GroupInfo(SessionManager.mySession.name);
            group.desc = "#family_group#";
            Observable call = ApiClient.applySchedulers(ApiClient.api.createGroup(group));
            AuthFailedObserver observer = new AuthFailedObserver() {
                @Override
                public void onResult(int action, Object result) {
                    GroupInfo groupInfo = (GroupInfo) result;
                    // Cleared once the result arrives, so onDestroy only disposes a request that
                    // is still pending.
                    disposable = null;
                    if (groupInfo != null) {
                        group.id = groupInfo.id;
                        // The current user is added locally with role value 1 before the group is
                        // broadcast.
                        group.members.add(new GroupMember(UserInfo.currentUid, 1));
                        // Event 402 carries the newly created group to bus listeners.
                        EventBus.instance.dispatch(new BusEvent(402, group));
                        // Both keys get the new id, so the target finds it whichever extra it
                        // reads.
                        it.putExtra("uid", groupInfo.id).putExtra("group_id", groupInfo.id);
                        startActivityForResult(it, 100);
                    } else {
                        AppUtils.showToast(R.string.group_create_failed);
                        finish();
                    }
                }
            };
            call.subscribe(observer);
            disposable = observer;
        } else {
            // An existing group id skips creation and forwards straight away.
            startActivityForResult(it, 100);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no request was made or it has already answered.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
