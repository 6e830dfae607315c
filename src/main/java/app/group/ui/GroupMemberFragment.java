package app.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.group.GroupCodeActivity;
import com.brivanix.kuaibao.group.GroupInfoActivity;
import com.brivanix.kuaibao.group.GroupLoadActivity;
import com.brivanix.kuaibao.invite.CareCodeActivity;
import com.brivanix.kuaibao.invite.InviteCodeActivity;

import app.data.GroupInfo;
import app.data.GroupMember;
import app.data.LocationInfo;
import app.menu.DeviceMenuListener;
import app.menu.MenuDialogs;
import app.ui.base.DisposableHolder;
import app.ui.base.ListFragment;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;

/**
 * The member page of a group under the map: a header row ("o", its role holding the member count)
 * that passes touches through to the map, then one row per member with place, speed and time, then the
 * invite ("i") and add-care ("c") rows. Tapping a member focuses the map on it (result 601), its "more"
 * opens the deviceItems menu; the header opens the group's info (its title) or code (its add button); the
 * "i" and "c" rows open the invite and care codes of the group.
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

    /** Rebuilds the rows from the group's members, then the invite and add-care rows. */
    public void resetMembers() {
        java.util.List<GroupMember> rows = new java.util.ArrayList<>();
        header.role = group.members.size();
        rows.add(header);
        rows.addAll(group.members);
        rows.add(new GroupMember("i", 0));
        rows.add(new GroupMember("c", 0));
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
        String uid = data instanceof GroupMember ? ((GroupMember) data).uid : null;
        if (type == 1 && ("i".equals(uid) || "c".equals(uid))) {
            openForGroup("i".equals(uid) ? InviteCodeActivity.class : CareCodeActivity.class);
        } else if (type == 1 && uid != null) {
            dispatchResult(601, position, uid);
        } else if (type == 6) {
            startActivity(new Intent(getContext(), GroupInfoActivity.class).putExtra("group_id", group.id));
        } else if (type == 115) {
            openForGroup(GroupCodeActivity.class);
        } else if (type == 11) {
            MenuDialogs.show(getActivity(), MenuDialogs.deviceItems, new DeviceMenuListener(this, uid, group.id));
        }
    }

    /** The group's screen of the given class, through GroupLoadActivity (as GroupTipsActivity opens the care code). */
    public void openForGroup(Class<?> clazz) {
        startActivity(new Intent(getContext(), GroupLoadActivity.class).putExtra("uid", group.id)
                .putExtra("name", group.name).putExtra("clazz", clazz));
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
