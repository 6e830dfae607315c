package app.group.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.data.GroupInfo;
import app.data.GroupMember;
import app.data.LocationInfo;
import app.ui.base.DisposableHolder;
import app.ui.base.ListFragment;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;

/**
 * The member page of a group under the map: a header row ("o", its role holding the member count)
 * that passes touches through to the map, then one row per member with place, speed and time.
 * Tapping a member focuses the map on it (result 601).
 */
public class GroupMemberFragment extends ListFragment implements View.OnTouchListener {
    /** Slot 0: the group load; slot 3: leaving the group (LeaveCallback). */
    public final DisposableHolder loader = new DisposableHolder(4);
    public GroupInfo group;
    public RoleListAdapter memberAdapter;
    public final GroupMember header = new GroupMember("o", 0);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view;
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        memberAdapter = new RoleListAdapter(this);
        recyclerView.setAdapter(memberAdapter);
        if (group != null) {
            loadMembers();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loader.disposeAll();
        memberAdapter = null;
    }

    /** Shows the members the group holds now, then asks the server for the group's current list. */
    public void loadMembers() {
        resetMembers();
        final String gid = group.id;
        AuthFailedObserver<GroupInfo> observer = new AuthFailedObserver<GroupInfo>() {
            @Override
            public void onResult(int error, GroupInfo data) {
                loader.dispose2(0);
                if (error == 0 && data != null && group != null && gid.equals(group.id) && memberAdapter != null) {
                    group.members.clear();
                    group.members.addAll(data.members);
                    resetMembers();
                }
            }
        };
        ApiClient.applySchedulers(ApiClient.api.getGroup(gid)).subscribe(observer);
        loader.set(0, observer);
    }

    /** Rebuilds the rows from the group's members. */
    public void resetMembers() {
        java.util.List<GroupMember> rows = new java.util.ArrayList<>();
        header.role = group.members.size();
        rows.add(header);
        rows.addAll(group.members);
        memberAdapter.replaceAll(rows);
    }

    public void updateHeader() {
        header.role = group.members.size();
        memberAdapter.dispatchPayload(110, 0, null);
    }

    public void updateLocation(String uid, LocationInfo info) {
        int index = memberAdapter.items.indexOf(new GroupMember(uid, 0));
        if (index > 0) {
            memberAdapter.dispatchPayload(113, index, info);
        }
    }

    @Override
    public void onItemClick(int type, int position, Object data) {
        if (type == 1 && data instanceof GroupMember) {
            dispatchResult(601, position, ((GroupMember) data).uid);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The header row is the see-through part over the map: its touches go to the map.
        MotionEvent copy = MotionEvent.obtain(event);
        copy.offsetLocation(v.getLeft(), v.getTop());
        dispatchResult(300, 0, copy);
        return true;
    }
}
