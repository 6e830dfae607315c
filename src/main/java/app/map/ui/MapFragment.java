package app.map.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.msg.MessageActivity;

import app.ui.base.BaseFragment;
import app.ui.base.DisposableHolder;
import app.ui.base.ListFragment;
import app.ui.base.ResultListener;
import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.data.AppUsage;
import app.data.CalendarEvent;
import app.data.GroupInfo;
import app.data.GroupMember;
import app.data.DeviceSummary;
import app.data.LocationInfo;
import app.data.Moment;
import app.data.UserInfo;
import app.dashboard.AppListController;
import app.dashboard.BaseDashboardFragment;
import app.dashboard.GroupContactPage;
import app.dashboard.GroupDashboardFragment;
import app.group.ui.GroupListFragment;
import app.group.ui.GroupMemberFragment;
import app.menu.DismissThenForwardListener;
import app.menu.MenuAdapter;
import app.menu.MenuDialogs;
import app.menu.PopupMenu;
import app.event.BusEvent;
import app.event.EventListener;
import app.support.ActivityTracker;
import app.support.FileLogger;
import app.im.session.SessionManager;
import app.calendar.CalendarHelper;
import app.util.sys.AppUtils;
import app.map.MemberAvatarFragment;
import app.map.MapSettings;
import app.map.MapViewFragment;

import java.util.List;

/**
 * Hosts the map and, in the R.id.group_info area, one of three group pages, chosen by the current
 * group's id. It also forwards bus events and child results to the map, list and page fragments.
 * Event codes are matched as plain integers, so a sender and this switch must use the same value.
 */
public class MapFragment extends BaseFragment implements ResultListener {
    public TextView groupTitleView;
    public View messageView;
    public GroupInfo currentGroup;
    public AppListController groupChatPage;
    public AppListController settingsPage;
    public GroupListFragment groupListFragment;
    public BaseFragment currentPage;
    public View groupInfoView;
    public GroupMemberFragment groupMemberFragment;
    public MemberAvatarFragment mapPresenter;
    public View mapTypeView;

    /**
     * Holds a single slot, index 0, for the bus listener set in onViewCreated. onDestroyView
     * disposes it so no event reaches views that are gone.
     */
    public final DisposableHolder eventDispatcher = new DisposableHolder(1);
    public boolean writeCalendarGranted = false;
    /**
     * Stays 0 when no page is waiting. Otherwise it is the page type (1, 2 or 3) that
     * showGroupPage could not show before the fragment was resumed; onResume replays it.
     */
    public int pendingPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The map child is attached before showGroupInfo runs, because showGroup calls
        // mapPresenter.setMembers and needs it non-null.
        super.onViewCreated(view, savedInstanceState);
        mapPresenter = new MapViewFragment();
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.map_view, mapPresenter, "map");
        transaction.commit();
        groupTitleView = (TextView) view.findViewById(R.id.group_title);
        groupTitleView.setOnClickListener(this);
        messageView = view.findViewById(R.id.message);
        messageView.setOnClickListener(this);
        View temp = view.findViewById(R.id.add);
        temp.setOnClickListener(this);

        groupInfoView = view.findViewById(R.id.group_info);
        mapTypeView = view.findViewById(R.id.map_type);
        mapTypeView.setOnClickListener(this);
        // Runs before the listener is registered, so currentGroup is set before any event handler
        // reads it. Handlers for 10, 408, 409 and 431 call methods on it without a null check.
        showGroupInfo();

        eventDispatcher.set(0, new EventListener(true) {
            @Override
            public void onEvent(BusEvent e) {
                ActivityTracker activityTracker = ActivityTracker.instance;
                switch (e.what) {
                // If the cs session is the current group, currentGroup is cleared and the same
                // session is shown again, so the page and map members are rebuilt from it.
                case 7:
                    if (currentGroup == SessionManager.csSession) {
                        currentGroup = null;
                        showGroup(SessionManager.csSession);
                    }
                    return;
                case 14:
                    mapPresenter.country = (String) e.arg2;
                    return;
                case 201: {
                    BaseDashboardFragment chatPage = groupChatPage;
                    if (chatPage != null) {
                        chatPage.updateStatus((String) e.arg1, (DeviceSummary) e.arg2);
                    }
                    BaseDashboardFragment settings = settingsPage;
                    if (settings != null) {
                        settings.updateStatus((String) e.arg1, (DeviceSummary) e.arg2);
                    }
                    return;
                }
                case 310: {
                    String uid = (String) e.arg1;
                    BaseDashboardFragment chatPage = groupChatPage;
                    if (chatPage != null) {
                        chatPage.refreshUserName(uid);
                    }
                    BaseDashboardFragment settings = settingsPage;
                    if (settings != null) {
                        settings.refreshUserName(uid);
                    }
                    GroupMemberFragment memberFragment = groupMemberFragment;
                    if (memberFragment != null) {
                        int count = memberFragment.memberAdapter.getItemCount();
                        // the search starts at the second row
                        for (int index = 1; index < count; index++) {
                            if (uid.equals(((GroupMember) memberFragment.memberAdapter.getItem(index)).uid)) {
                                memberFragment.memberAdapter.dispatchPayload(101, index, uid);
                                return;
                            }
                        }
                    }
                    return;
                }
                case 402:
                case 405: {
                    GroupInfo group = (GroupInfo) e.arg1;
                    GroupListFragment listFragment = groupListFragment;
                    if (listFragment != null) {
                        BaseListAdapter adapter = listFragment.adapter;
                        if (adapter != null) {
                            adapter.update(group);
                            // addOrSelect adds the new group at the end, and the selection is then set to the
                            // last row. With 4 rows, selectedIndex becomes 3, so this relies on
                            // the group ending up last.
                            listFragment.adapter.addOrSelect(group);
                            int position = listFragment.selectedIndex = listFragment.adapter.getItemCount() - 1;
                            listFragment.adapter.select(position);
                            // The same group id is written again at the end of this case, so it is
                            // stored even when the list fragment or its adapter is null.
                            AppUtils.putString(activityTracker.appContext, "pref_app", "group_id", group.id);
                            listFragment.titleView.setText(group.name);
                            RecyclerView recyclerView = listFragment.recyclerView;
                            if (recyclerView != null) {
                                recyclerView.scrollToPosition(listFragment.selectedIndex);
                            }
                        }
                    }
                    // Shows the preferred session from SessionManager, not the group carried by
                    // the event.
                    showGroupInfo();
                    AppUtils.putString(activityTracker.appContext, "pref_app", "group_id", group.id);
                    return;
                }
                case 620: {
                    BaseDashboardFragment chatPage = groupChatPage;
                    if (chatPage != null) {
                        chatPage.onMomentAdded((Moment) e.arg2);
                    }
                    BaseDashboardFragment settings = settingsPage;
                    if (settings != null) {
                        settings.onMomentAdded((Moment) e.arg2);
                    }
                    return;
                }
                case 622: {
                    BaseDashboardFragment chatPage = groupChatPage;
                    if (chatPage != null) {
                        chatPage.onMomentRemoved((String) e.arg1, (String) e.arg2);
                    }
                    BaseDashboardFragment settings = settingsPage;
                    if (settings != null) {
                        settings.onMomentRemoved((String) e.arg1, (String) e.arg2);
                    }
                    return;
                }
                case 2051:
                    if (groupChatPage != null) {
                        // This string is built but never used.
                        String usageNotice = "recv usgaebean notify:" + e.arg2;
                        groupChatPage.updateUsage((String) e.arg1, (AppUsage) e.arg2);
                    }
                    return;
                case 10:
                    if (e.arg2 instanceof LocationInfo) {
                        String userId = (String) e.arg1;
                        // Locations for users outside the current group are dropped. It also
                        // throws if currentGroup is null, which happens for a moment after event 7
                        // clears it.
                        if (currentGroup.indexOfMember(userId) != -1) {
                            LocationInfo info = (LocationInfo) e.arg2;
                            mapPresenter.onSiteSelected(userId, info);
                            // forward to the page that shows the current group
                            String groupType = currentGroup.id;
                            // Group id "c" goes to the chat page and "t" to the settings page; any
                            // other id goes to the member list. This matches the mapping in
                            // showGroup.
                            switch (groupType) {
                            case "c": {
                                BaseDashboardFragment chatPage = groupChatPage;
                                if (chatPage != null) {
                                    chatPage.updateLocation(userId, info);
                                }
                                break;
                            }
                            case "t": {
                                BaseDashboardFragment settings = settingsPage;
                                if (settings != null) {
                                    settings.updateLocation(userId, info);
                                }
                                break;
                            }
                            default: {
                                GroupMemberFragment memberFragment = groupMemberFragment;
                                if (memberFragment != null) {
                                    memberFragment.updateLocation(userId, info);
                                }
                                break;
                            }
                            }
                        }
                    }
                    return;
                case 11: {
                    GroupMemberFragment memberFragment = groupMemberFragment;
                    if (memberFragment != null) {
                        memberFragment.updateLocation((String) e.arg1, (LocationInfo) e.arg2);
                    }
                    return;
                }
                case 302:
                case 303: {
                    UserInfo user = (UserInfo) e.arg1;
                    GroupMemberFragment memberFragment = groupMemberFragment;
                    if (memberFragment != null) {
                        // This key carries only the uid. The lookup below therefore relies on
                        // GroupMember equality ignoring the second constructor argument.
                        GroupMember key = new GroupMember(user.uid, 0);
                        int index = memberFragment.memberAdapter.items.indexOf(key);
                        if (index != -1) {
                            // Members already on the map get a 602 event before the row is
                            // refreshed, so their map marker is rebuilt with the new user info.
                            if (((GroupMember) memberFragment.memberAdapter.getItem(index)).isOnMap()) {
                                memberFragment.dispatchResult(602, 0, user.uid);
                            }
                            memberFragment.memberAdapter.dispatchPayload(100, index, user);
                        }
                    }
                    BaseDashboardFragment settings = settingsPage;
                    if (settings != null) {
                        settings.onUserInfoChanged(user);
                    }
                    BaseDashboardFragment chatPage = groupChatPage;
                    if (chatPage != null) {
                        chatPage.onUserInfoChanged(user);
                    }
                    return;
                }
                case 401: {
                    GroupListFragment listFragment = groupListFragment;
                    if (listFragment != null) {
                        listFragment.loadGroups();
                    }
                    List<GroupInfo> sessions = SessionManager.sessionList;
                    // After the group list reloads, a new group is picked only while the fallback
                    // mySession is current. The stored group id is tried first, then the first
                    // session.
                    if (sessions.size() > 0 && currentGroup == SessionManager.mySession) {
                        String groupId = AppUtils.getPrefString(getContext(), "pref_app", "group_id", null);
                        GroupInfo found = null;
                        if (groupId != null) {
                            found = SessionManager.findSession(groupId);
                        }
                        GroupInfo group = found == null ? sessions.get(0) : found;
                        showGroup(group);
                    }
                    return;
                }
                case 403: {
                    Object arg = e.arg1;
                    if (arg instanceof GroupInfo) {
                        GroupInfo group = (GroupInfo) arg;
                        GroupListFragment listFragment = groupListFragment;
                        if (listFragment != null && listFragment.adapter != null) {
                            // With no sessions left, mySession is added back so the list never
                            // ends up empty.
                            if (SessionManager.sessionList.isEmpty()) {
                                listFragment.adapter.add2(SessionManager.mySession);
                            }
                            // The selection is cleared before addOrSelect, and selectedIndex is
                            // then read back from the adapter's own selection.
                            listFragment.selectedIndex = -1;
                            listFragment.adapter.addOrSelect(group);
                            listFragment.selectedIndex = listFragment.adapter.selectedPosition;
                        }
                        // drop the local calendar account of the group
                        if (writeCalendarGranted) {
                            Context activity = getActivity();
                            String calendarAppName = CalendarHelper.appName;
                            String calendarAccountName = "MyDearest" + group.id;
                            activity.getContentResolver().delete(CalendarHelper.calendarsUri,
                                    "((account_name = ?) AND (account_type = ?))",
                                    new String[]{calendarAccountName, "LOCAL"});
                        }
                        // When the deleted group is the one on screen, the view falls back to the
                        // preferred session.
                        if (e.arg1.equals(currentGroup)) {
                            showGroupInfo();
                        }
                    }
                    return;
                }
                case 408:
                    if (currentGroup.equals(e.arg1)) {
                        GroupMember member = (GroupMember) e.arg2;
                        // On-map members are removed with removeMember; others go through
                        // onMemberRemoved. These are the same two calls onResult uses for 602 and
                        // 600.
                        if (member.isOnMap()) {
                            mapPresenter.removeMember(member.uid);
                        } else {
                            mapPresenter.onMemberRemoved(member.uid);
                        }
                        GroupMemberFragment memberFragment = groupMemberFragment;
                        if (memberFragment != null) {
                            GroupInfo group = currentGroup;
                            if (memberFragment.group.equals(group)) {
                                memberFragment.memberAdapter.update(member);
                            }
                        }
                    }
                    return;
                case 409: {
                    GroupInfo group = (GroupInfo) e.arg1;
                    if (currentGroup.equals(group)) {
                        // The group passed in the event replaces the stored one. The two are
                        // equal, but the passed one may hold newer fields such as the name.
                        currentGroup = group;
                        groupTitleView.setText(group.name);
                        GroupMemberFragment memberFragment = groupMemberFragment;
                        if (memberFragment != null && memberFragment.group.equals(group)) {
                            memberFragment.group.name = group.name;
                            memberFragment.updateHeader();
                        }
                    }
                    GroupListFragment listFragment = groupListFragment;
                    if (listFragment != null) {
                        listFragment.adapter.update(group);
                        // The toolbar title changes only when the renamed group is the selected
                        // row.
                        if (listFragment.adapter.items.indexOf(group) == listFragment.adapter.selectedPosition) {
                            listFragment.titleView.setText(group.name);
                        }
                    }
                    return;
                }
                case 410: {
                    GroupMemberFragment memberFragment = groupMemberFragment;
                    if (memberFragment != null) {
                        GroupInfo group = (GroupInfo) e.arg1;
                        GroupMember member = (GroupMember) e.arg2;
                        if (memberFragment.group.equals(group)) {
                            if (memberFragment.memberAdapter.items.indexOf(member) == -1) {
                                int count = memberFragment.memberAdapter.getItemCount();
                                // The new member goes before the invite and add-care rows, which
                                // stay last.
                                int position = count > 0 ? count - 2 : count;
                                memberFragment.memberAdapter.insert(position, member);
                                if (member.isOnMap()) {
                                    memberFragment.dispatchResult(602, 0, member.uid);
                                }
                            }
                            memberFragment.updateHeader();
                        }
                    }
                    updateTitle();
                    return;
                }
                case 411: {
                    GroupMemberFragment memberFragment = groupMemberFragment;
                    if (memberFragment != null) {
                        GroupInfo group = (GroupInfo) e.arg1;
                        GroupMember member = (GroupMember) e.arg2;
                        if (memberFragment.group.equals(group)) {
                            int index = memberFragment.memberAdapter.items.indexOf(member);
                            if (index != -1) {
                                memberFragment.group.members.remove(member);
                                // If the removed row was selected, the member list is reset before
                                // the row is removed.
                                if (((GroupMember) memberFragment.memberAdapter.getItem(index)).isSelected()) {
                                    memberFragment.resetMembers();
                                }
                                memberFragment.memberAdapter.removeAt(index);
                                memberFragment.dispatchResult(600, 0, member.uid);
                                memberFragment.updateHeader();
                            }
                        }
                    }
                    updateTitle();
                    return;
                }
                case 412: {
                    GroupMemberFragment memberFragment = groupMemberFragment;
                    if (memberFragment != null) {
                        GroupInfo group = (GroupInfo) e.arg1;
                        GroupMember member = (GroupMember) e.arg2;
                        if (memberFragment.group.equals(group)) {
                            memberFragment.memberAdapter.update(member);
                        }
                    }
                    return;
                }
                case 420: {
                    BaseDashboardFragment chatPage = groupChatPage;
                    if (chatPage != null) {
                        chatPage.loadUsers();
                    }
                    GroupListFragment listFragment = groupListFragment;
                    if (listFragment != null) {
                        listFragment.ensureFirstGroup();
                    }
                    return;
                }
                case 421: {
                    // This key is used only for the uid lookup and for chatPage.onUserAdded.
                    // Members are reset only when the uid is missing from the open group's list.
                    GroupMember member = new GroupMember((String) e.arg1, 9);
                    GroupMemberFragment memberFragment = groupMemberFragment;
                    if (memberFragment != null) {
                        String groupId = (String) e.arg2;
                        if (memberFragment.group.id.equals(groupId)
                                && memberFragment.memberAdapter.items.indexOf(member) == -1) {
                            memberFragment.resetMembers();
                        }
                    }
                    GroupListFragment listFragment = groupListFragment;
                    if (listFragment != null) {
                        listFragment.ensureFirstGroup();
                    }
                    BaseDashboardFragment chatPage = groupChatPage;
                    if (chatPage != null) {
                        chatPage.onUserAdded(member.uid);
                    }
                    updateTitle();
                    return;
                }
                case 422: {
                    BaseDashboardFragment chatPage = groupChatPage;
                    if (chatPage != null) {
                        chatPage.onUserRemoved((String) e.arg1);
                        // The map is updated only while the cs session is current, and only when
                        // the chat page exists.
                        if (SessionManager.csSession.equals(currentGroup)) {
                            mapPresenter.onMemberRemoved((String) e.arg1);
                        }
                    }
                    GroupListFragment listFragment = groupListFragment;
                    if (listFragment != null) {
                        listFragment.ensureFirstGroup();
                    }
                    updateTitle();
                    return;
                }
                case 430: {
                    BaseDashboardFragment settings = settingsPage;
                    if (settings != null) {
                        settings.loadUsers();
                    }
                    GroupListFragment listFragment = groupListFragment;
                    if (listFragment != null) {
                        listFragment.ensureSecondGroup();
                    }
                    return;
                }
                case 431: {
                    BaseDashboardFragment settings = settingsPage;
                    if (settings != null) {
                        settings.onUserAdded((String) e.arg1);
                        // On the tab session, the header shows the pending count in brackets, for
                        // example "Name(2)". updateTitle at the end of this case then overwrites
                        // the title with the member count.
                        if (currentGroup.equals(SessionManager.tabSession)) {
                            int size = SessionManager.pendingUids.size();
                            if (size > 0) {
                                groupTitleView.setText(currentGroup.name + "(" + size + ")");
                            } else {
                                groupTitleView.setText(currentGroup.name);
                            }
                        }
                    }
                    GroupListFragment listFragment = groupListFragment;
                    if (listFragment != null) {
                        listFragment.ensureSecondGroup();
                    }
                    updateTitle();
                    return;
                }
                case 432: {
                    BaseDashboardFragment settings = settingsPage;
                    if (settings != null) {
                        settings.onUserRemoved((String) e.arg1);
                        if (SessionManager.tabSession.equals(currentGroup)) {
                            mapPresenter.onMemberRemoved((String) e.arg1);
                        }
                    }
                    GroupListFragment listFragment = groupListFragment;
                    if (listFragment != null) {
                        listFragment.ensureSecondGroup();
                    }
                    updateTitle();
                    return;
                }
                case 900:
                case 901: {
                    CalendarEvent calendarEvent = (CalendarEvent) e.arg1;
                    // Permission is checked again for each event and cached, so event 403 can
                    // later use the result when it deletes the calendar account.
                    writeCalendarGranted = CalendarHelper.checkCalendarPermission(getActivity());
                    if (writeCalendarGranted) {
                        CalendarHelper.saveEvent(getActivity(), calendarEvent);
                    }
                    BaseDashboardFragment dashboardFragment = groupChatPage;
                    if (dashboardFragment != null) {
                        dashboardFragment.adapter.dispatchPayload(7, -1, calendarEvent);
                    }
                    return;
                }
                case 902: {
                    writeCalendarGranted = CalendarHelper.checkCalendarPermission(getActivity());
                    if (writeCalendarGranted) {
                        // The stored event is deleted by the current group's id, not the id of the
                        // group that sent it.
                        CalendarHelper.deleteEvent(getActivity(), currentGroup.id, (Long) e.arg1);
                    }
                    BaseDashboardFragment dashboardFragment = groupChatPage;
                    if (dashboardFragment != null) {
                        // Unboxing throws if arg1 is null; arg1 is expected to be a Long event id.
                        long old = (Long) e.arg1;
                        dashboardFragment.adapter.dispatchPayload(8, -1, old);
                    }
                    return;
                }
                default:
                    return;
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is disposed first so no event arrives while the fields below are being
        // cleared.
        eventDispatcher.disposeAll();

        groupListFragment = null;
        groupMemberFragment = null;

        groupChatPage = null;
        settingsPage = null;
        mapPresenter = null;
        messageView = null;
    }

    @Override
    public boolean handleBackPress() {
        // Back closes the open group list first; only otherwise does the normal back handling run.
        if (groupListFragment != null && groupListFragment.isVisible()) {
            hideGroupList();
            return true;
        } else {
            return super.handleBackPress();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 10 is the calendar-write request. A denial or an empty result clears
            // the flag and shows a long toast.
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    writeCalendarGranted = true;
                } else {
                    writeCalendarGranted = false;
                    AppUtils.showToast(getString(R.string.write_calendar), Toast.LENGTH_LONG);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add: {
                Integer[] items = SessionManager.getUserInfo(UserInfo.currentUid).isChild()
                        ? MenuDialogs.settingItems : MenuDialogs.siteItems;
                // Only the right margin is set: 8 dp turned into pixels, for example 24 at density
                // 3.0.
                int[] margins = {0, 0, (int) (getResources().getDisplayMetrics().density * 8.0F), 0};
                MenuClickListener menuListener = new MenuClickListener(this);
                Integer[] defaultItems = MenuDialogs.siteItems;
                PopupMenu popupMenu = new PopupMenu(v.getContext());
                BaseListAdapter<BaseViewHolder<Integer>, Integer> menuAdapter =
                        new MenuAdapter(new DismissThenForwardListener(popupMenu, menuListener), R.layout.menu_item2);
                menuAdapter.addArray(items);
                popupMenu.list.setAdapter(menuAdapter);
                popupMenu.showAt(v, Gravity.END, margins);
                break;
            }
            case R.id.map_type:
                int mapType = MapSettings.getMapType();
                // Toggles between types 1 and 2; any value other than 2 becomes 2. The cached
                // value and the stored preference are both set before the map is redrawn.
                mapType = mapType == 2 ?  1 : 2;
                MapSettings.cachedMapType = mapType;
                AppUtils.putPrefInt(ActivityTracker.instance.appContext, "pref_app", "map_type", mapType);
                mapPresenter.refreshMap();
                break;
            case R.id.group_title:
                try {
                    FragmentManager manager = getChildFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    if (groupListFragment == null) {
                        groupListFragment = new GroupListFragment();
                    }
                    if (!groupListFragment.isAdded()) {
                        // The list is added on first use and after that only shown again. Errors
                        // from the transaction are logged, not thrown.
                        transaction.add(R.id.container, groupListFragment);
                    } else {
                        transaction.show(groupListFragment);
                    }
                    transaction.commit();
                } catch (Exception e) {
                    FileLogger.debugWithThrowable("MapFragment", "showGroupList", e);
                }
                break;
            case R.id.message:
                startActivity(new Intent(getContext(), MessageActivity.class)
                        .putExtra("group_id", currentGroup.id));
                break;
        }
    }

    @Override
    public void onResult(int type, int index, Object data) {
        switch (type) {
        case 1:
            hideGroupList();
            break;
        case 101:
            // Every branch of this case closes the group list. A String result is treated as a
            // member uid to focus on the map.
            if (data instanceof GroupInfo) {
                GroupInfo group = (GroupInfo) data;
                hideGroupList();
                showGroup(group);
            } else if (data instanceof String) {
                hideGroupList();
                mapPresenter.onMemberClick((String) data);
            } else {
                hideGroupList();
            }
            break;
        case 106:
        case 520:
        case 521: {
            GroupMemberFragment fragment = groupMemberFragment;
            if (fragment != null) {
                fragment.dispatchResultToChild(type, index, data);
            }
            break;
        }
        case 204:
        case 601:
            mapPresenter.onMemberClick((String) data);
            break;
        case 600:
            mapPresenter.onMemberRemoved((String) data);
            break;
        case 602:
            mapPresenter.removeMember((String) data);
            break;
        case 300:
            if (data instanceof MotionEvent) {
                MotionEvent e = (MotionEvent) data;
                // The touch comes in the coordinates of the page under group_info. It is shifted
                // by that view's top so it can be compared with the bounds of mapTypeView.
                e.offsetLocation(0, groupInfoView.getTop());
                float x = e.getX();
                float y = e.getY();
                boolean inside = x >= mapTypeView.getLeft() && x <= mapTypeView.getRight()
                        && y >= mapTypeView.getTop() && y <= mapTypeView.getBottom();
                if (inside) {
                    // A touch inside the button triggers the click only on ACTION_DOWN. Other
                    // actions inside the button are consumed and do not reach the map.
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        onClick(mapTypeView);
                    }
                } else {
                    inside = false;
                }
                if (!inside) { // map view
                    mapPresenter.onTouchMapEvent(e);
                }
            }
            break;
        case 611:
            if (data instanceof GroupInfo && currentGroup.equals(data)) {
                updateTitle();
            }
            break;
        case 610:
            if (data instanceof GroupInfo && currentGroup.equals(data)) {
                showGroupInfo();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays a page request that was deferred while the fragment was not resumed.
        if (pendingPage != 0) {
            showGroupPage(pendingPage);
        }
    }

    public final void hideGroupList() {
        // Hiding is skipped when the list is missing or already hidden. Errors from the
        // transaction are logged.
        if (groupListFragment != null && groupListFragment.isVisible()) {
            try {
                FragmentManager manager = getChildFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.hide(groupListFragment);
                transaction.commit();
            } catch (Exception e) {
                FileLogger.debugWithThrowable("MapFragment", "hideGroupList", e);
            }
        }
    }

    /**
     * Visibility is changed only when it differs, and hiding uses INVISIBLE, so the view keeps its
     * layout space.
     */
    public final void setMessageVisible(boolean b) {
        if (b) {
            if (messageView.getVisibility() != View.VISIBLE) {
                messageView.setVisibility(View.VISIBLE);
            }
        } else {
            if (messageView.getVisibility() == View.VISIBLE) {
                messageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public final void showGroupInfo() {
        GroupInfo item = SessionManager.getPreferredSession();
        if (FileLogger.isEnabled()) {
            // Throws if getPreferredSession returns null, because item.id is read here and in
            // showGroup.
            FileLogger.debug("MapFragment", "showGroupInfo group=" + item.id);
        }
        showGroup(item);
    }

    public final void showGroup(GroupInfo item) {
        // The group is stored before showGroupPage, which reads currentGroup.
        currentGroup = item;
        String groupId = item.id;
        switch (groupId) {
        case "t":
            showGroupPage(3);
            break;
        case "c":
            showGroupPage(2);
            break;
        default:
            showGroupPage(1);
            break;
        }
        mapPresenter.setMembers(item);
        updateTitle();
    }

    /**
     * Type 1 is the member list, 2 the chat page, 3 the settings page. Any other value does
     * nothing, but it still clears pendingPage.
     */
    public final void showGroupPage(int type) {
        // the page is shown once the fragment is resumed
        if (!isResumed()) {
            pendingPage = type;
            return;
        }
        pendingPage = 0;
        ListFragment newFragment = null;
        switch (type) {
        case 1:
            if (groupMemberFragment == null) {
                groupMemberFragment = new GroupMemberFragment();
            }
            newFragment = groupMemberFragment;
            // Members are reloaded only when the group changed and the adapter exists. A fragment
            // whose adapter has not been built yet loads them itself later.
            if (!currentGroup.equals(groupMemberFragment.group)) {
                groupMemberFragment.group = currentGroup;
                if (groupMemberFragment.memberAdapter != null) {
                    groupMemberFragment.loadMembers();
                }
            }
            setMessageVisible(true);
            break;
        case 2:
            if (groupChatPage == null) {
                groupChatPage = new GroupContactPage();
            }
            newFragment = groupChatPage;
            setMessageVisible(false);
            break;
        case 3:
            if (settingsPage == null) {
                settingsPage = new GroupDashboardFragment();
            }
            newFragment = settingsPage;
            setMessageVisible(false);
            break;
        }
        if (newFragment != null) {
            try {
                FragmentManager manager = getChildFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // The old page is hidden, not removed, so each page keeps its state. currentPage
                // changes only when the commit succeeds.
                if (currentPage != null && currentPage.isAdded()) {
                    transaction.hide(currentPage);
                }
                if (!newFragment.isAdded()) {
                    transaction.add(R.id.group_info, newFragment);
                } else {
                    transaction.show(newFragment);
                }
                transaction.commit();
                currentPage = newFragment;
            } catch (Exception e) {
                FileLogger.debugWithThrowable("MapFragment", "showGroupPage page=" + type, e);
            }
        }
    }

    public final void updateTitle() {
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.member));
        // The title shows the member count, for example "Members ( 5 )"; the label text comes from
        // R.string.member.
        int count0 = currentGroup.members.size();
        builder.append(" ( ").append(count0).append(" )");
        groupTitleView.setText(builder.toString());
    }

}
