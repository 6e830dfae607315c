/*
 * Base screen for per-user reports. onCreate wires the back button and the title, and sets up a
 * horizontal strip for cared users. setupUserList then fills the strip from the session uids, with
 * one user marked selected. Tapping a different user moves the mark and calls the subclass's
 * onUserChanged. setupUserList uses recyclerView, so it must run after onCreate.
 */
package report.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.data.UserInfo;
import app.im.session.SessionManager;
import app.recycler.ItemClickListener;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseReportActivity extends BaseActivity implements ItemClickListener {
    public RecyclerView recyclerView;
    public CaredUserAdapter caredAdapter;
    public TextView titleView;
    public BaseFragment fragmentStub;
    public FragmentManager fragmentManager;
    public List<UserInfo> userList;
    public UserInfo selectedUser;

    public abstract void onUserChanged(UserInfo user);

    /**
     * Maps each session uid to its UserInfo in session order; with no uids the result is an empty
     * list, never null.
     */
    public List<UserInfo> loadUsers() {
        List<UserInfo> cared = new ArrayList<UserInfo>();
        List<String> uids = SessionManager.sessionUids;
        if (uids.size() > 0) {
            for (Object o : uids) {
                cared.add(SessionManager.getUserInfo(o.toString()));
            }
        }
        return cared;
    }

    public void setupUserList() {
        userList = loadUsers();
        if (userList != null && userList.size() > 0) {
            selectedUser = userList.get(0);
            // The first user is the default, and a non-empty extra_key_sel_uid intent extra
            // replaces it.
            if (getIntent() != null) {
                String selUid = getIntent().getStringExtra("extra_key_sel_uid");
                if (!TextUtils.isEmpty(selUid)) {
                    selectedUser = SessionManager.getUserInfo(selUid);
                }
            }
            // The adapter is built with the selected uid so that user's row shows the selection
            // icon from its first bind.
            caredAdapter = new CaredUserAdapter(this, selectedUser.uid);
            recyclerView.setAdapter(caredAdapter);
            caredAdapter.replaceAll(userList);
        }
    }

    @Override
    public void onItemClick(int event, int position, Object data) {
        if (event == 1) {
            if (data instanceof UserInfo) {
                UserInfo user = (UserInfo) data;
                // CaredUserHolder has already written the tapped uid into the adapter before
                // raising event 1, so this rebind moves the selection icon; onUserChanged runs
                // only when the uid really changes.
                caredAdapter.notifyDataSetChanged();
                if (!selectedUser.uid.equals(user.uid)) {
                    selectedUser = user;
                    onUserChanged(user);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_base_report);
        findViewById(R.id.back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        fragmentManager = getSupportFragmentManager();
        recyclerView = (RecyclerView) findViewById(R.id.user_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }
}
