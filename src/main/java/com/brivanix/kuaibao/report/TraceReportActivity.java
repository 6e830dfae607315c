/*
 * Trace report screen built on the shared report activity. It sets its title, sets up the user
 * list and shows a trace pager fragment for the selected user, swapping the pager when the user
 * changes. When the intent names a group that the session lookup finds, the user list is that
 * group's members.
 */
package com.brivanix.kuaibao.report;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivanix.kuaibao.R;

import app.data.GroupInfo;
import app.data.GroupMember;
import app.data.UserInfo;
import app.support.FileLogger;
import app.im.session.SessionManager;
import app.trace.ui.TracePagerFragment;
import report.ui.BaseReportActivity;

import java.util.ArrayList;
import java.util.List;

public class TraceReportActivity extends BaseReportActivity {
    @Override
    public List<UserInfo> loadUsers() {
        // 如果 intent 指定了 group, 则用 group 的成员
        String groupId = getIntent().getStringExtra("group_id");
        FileLogger.debug("TraceReportActivity", "getUserList group id=" + groupId);
        if (groupId != null) {
            GroupInfo group = SessionManager.findSession(groupId);
            if (group != null) {
                // The result is also stored in the inherited userList field, one entry per member
                // in the group's member order.
                userList = new ArrayList<>();
                for (GroupMember gm : group.members) {
                    userList.add(SessionManager.getUserInfo(gm.uid));
                }
                return userList;
            }
        }

        // Reached when no group id is given or the session lookup returns null.
        return super.loadUsers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.trace_report);
        setupUserList();

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // pager already in the container.
        if (selectedUser != null && savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("uid", selectedUser.uid);
            Fragment fragment = new TracePagerFragment();
            fragment.setArguments(args);
            fragmentManager.beginTransaction()
                    .add(R.id.report_container, fragment)
                    .commit();
        }
    }

    @Override
    public void onUserChanged(UserInfo user) {
        Bundle args = new Bundle();
        args.putString("uid", selectedUser.uid);
        Fragment fragment = new TracePagerFragment();
        fragment.setArguments(args);
        // Added to the back stack, so Back first returns to the previous pager before leaving the
        // screen.
        fragmentManager.beginTransaction()
                .replace(R.id.report_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
