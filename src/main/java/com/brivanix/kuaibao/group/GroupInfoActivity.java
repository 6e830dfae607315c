/*
 * Shows a group's members in a four-column grid. The group is looked up from the "group_id" extra:
 * the id "c" selects the customer-service session, and any other id goes through
 * `SessionManager.findSession`. If no group is found, the activity finishes without setting
 * content. Tapping a member opens the user's own profile screen or another user's profile screen,
 * passing the group id along. A bus listener refreshes a member's cell when event 302 delivers an
 * updated UserInfo.
 */
package com.brivanix.kuaibao.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.user.MyInfoActivity;
import com.brivanix.kuaibao.user.OtherInfoActivity;

import app.event.BusEvent;
import app.event.EventListener;
import app.group.ui.RoleCompactAdapter;
import app.im.session.SessionManager;
import app.recycler.ItemClickListener;
import app.data.GroupInfo;
import app.data.GroupMember;
import app.data.UserInfo;
import app.ui.base.BaseActivity;

import io.reactivex.disposables.Disposable;

public class GroupInfoActivity extends BaseActivity implements ItemClickListener, View.OnClickListener {

    public RoleCompactAdapter memberAdapter;

    /**
     * Read from the intent in onCreate and forwarded to the profile screens.
     */
    public String groupId;

    public GroupInfo group = null;

    /**
     * Only set once the group is found. It is the event listener to stop in onDestroy.
     */
    public Disposable subscription;

    @Override
    public void onItemClick(int action, int extra, Object object) {
        GroupMember member = (GroupMember) object;
        String uid = member.uid;
        // The signed-in user gets MyInfoActivity, and every other member gets OtherInfoActivity
        // with their uid.
        if (uid.equals(UserInfo.currentUid))
            startActivity(new Intent(this, MyInfoActivity.class).putExtra("group_id", groupId));
        else
            startActivity(new Intent(this, OtherInfoActivity.class).putExtra("group_id", groupId).putExtra("user_id", uid));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        groupId = getIntent().getStringExtra("group_id");
        group = null;
        // "c" is checked first, so it never reaches the regular session lookup.
        if ("c".equals(groupId)) {
            group = SessionManager.csSession;
        } else {
            group = SessionManager.findSession(groupId);
        }
        // A missing group ends the activity before any views or listeners are created.
        if (group == null) {
            finish();
        } else {
            setContentView(R.layout.activity_group_info);
            RecyclerView membersView = (RecyclerView) findViewById(R.id.list);
            // Four members per row.
            membersView.setLayoutManager(new GridLayoutManager(this, 4));
            memberAdapter = new RoleCompactAdapter(this);
            // The adapter is filled from `group.members` in order, which lets a member index
            // double as the adapter position below.
            memberAdapter.replaceAll(group.members);
            membersView.setAdapter(memberAdapter);
            ((TextView) findViewById(R.id.title)).setText(group.name);
            findViewById(R.id.back).setOnClickListener(this);
            subscription = new EventListener(true) {
                @Override
                public void onEvent(BusEvent event) {
                    // Only event 302 is handled; its `arg1` carries the changed UserInfo.
                    if (event.what == 302) {
                        UserInfo userInfo = (UserInfo) event.arg1;
                        if (userInfo != null) {
                            int index = group.indexOfMember(userInfo.uid);
                            // Users not in this group give a negative index and cause no refresh.
                            if (index >= 0) {
                                memberAdapter.notifyItemChanged(index);
                            }
                        }
                    }
                }
            };
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // not set when the activity finished early for a missing group
        if (subscription != null) {
            subscription.dispose();
        }
    }
}
