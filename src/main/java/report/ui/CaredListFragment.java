/*
 * Shows the cared users in a three-column grid, with the first user marked selected. Tapping a
 * user opens UsageReportActivity with that user's name and uid, plus the category taken from the
 * fragment arguments. Rows are built from SessionManager.sessionUids.
 */
package report.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.report.UsageReportActivity;

import app.data.UserInfo;
import app.im.session.SessionManager;
import app.ui.base.ListFragment;

import java.util.ArrayList;
import java.util.List;

public class CaredListFragment extends ListFragment {
    public CaredUserAdapter caredAdapter;
    /**
     * Read from the cate argument and forwarded unchanged as the cate extra; it stays 0 when there
     * are no arguments.
     */
    public int category;

    @Override
    public void onItemClick(int event, int position, Object data) {
        if (event == 1) {
            if (data instanceof UserInfo) {
                UserInfo user = (UserInfo) data;
                startActivity(new Intent(getContext(), UsageReportActivity.class)
                    .putExtra("name", user.name)
                    .putExtra("extra_key_sel_uid", user.uid)
                    .putExtra("cate", category)
                );
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cared_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<UserInfo> userList = getUsers();
        // The first user's uid starts as the selection, or null for an empty list so that no row
        // is marked.
        caredAdapter = new CaredUserAdapter(this, userList.isEmpty() ? null : userList.get(0).uid);
        recyclerView = (RecyclerView) view.findViewById(R.id.cared_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(caredAdapter);
        // getUsers runs a second time here, so the rows appended after the current items come from
        // a freshly built list.
        if (SessionManager.sessionUids.size() > 0) {
            caredAdapter.insertAll(caredAdapter.items.size(), getUsers());
        }
        Bundle args = getArguments();
        if (args != null) {
            category = args.getInt("cate");
        }
    }

    /**
     * Builds one UserInfo per session uid in session order and always returns a list, which may be
     * empty.
     */
    public final List<UserInfo> getUsers() {
        List<UserInfo> cared = new ArrayList<UserInfo>();
        List<String> uids = SessionManager.sessionUids;
        if (uids.size() > 0) {
            for (Object o : uids) {
                cared.add(SessionManager.getUserInfo(o.toString()));
            }
        }
        return cared;
    }
}
