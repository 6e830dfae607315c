/*
 * Builds the home tab from four parts: a banner that prompts about missing permissions or an unset
 * study calendar, a four-column grid of shortcuts, a no-member prompt, and a child dashboard
 * chosen by the login user's role (GroupContactPage for parents, GroupDashboardFragment
 * otherwise). onViewCreated wires the views, adds the dashboard and fills three DisposableHolder
 * slots: 0 for the event-bus listener, 1 for a pending care-removal request and 2 for the
 * lock-setting request. Bus events are routed by code to dashboardFragment methods. onDestroyView
 * nulls the dashboard and disposes every slot. onResume rebuilds the banner each time and shows
 * any join result that arrived while the fragment was paused.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.calendar.add.AddCalendarActivity;
import com.brivanix.kuaibao.calendar.add.CalendarListActivity;
import com.brivanix.kuaibao.control.ui.LockMemberActivity;
import com.brivanix.kuaibao.group.QRScanJoinActivity;
import com.brivanix.kuaibao.invite.UserQRCodeActivity;
import com.brivanix.kuaibao.note.SNoticeActivity;
import com.brivanix.kuaibao.permit.PermListActivity;
import com.brivanix.kuaibao.report.TraceReportActivity;
import com.brivanix.kuaibao.report.UsageReportActivity;
import com.brivanix.kuaibao.wangke.WangkeActivity;
import com.brivanix.kuaibao.view.banner.Banner;

import app.ui.badge.BadgeCounter;
import app.ui.base.DisposableHolder;
import app.ui.base.ListFragment;
import app.calendar.CalendarHelper;
import app.util.sys.AppUtils;
import app.dashboard.AppListController;
import app.dashboard.GroupContactPage;
import app.dashboard.GroupDashboardFragment;
import app.dialog.NoticeDialog;
import app.event.BusEvent;
import app.event.EventListener;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import app.chat.model.Message2;
import app.chat.model.Session;
import app.im.session.SessionManager;
import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.memo.AddMemoFragment;
import app.menu.DismissThenNotifyListener;
import app.menu.IconMenuAdapter;
import app.menu.MenuDialogs;
import app.menu.MenuItem;
import app.menu.PopupMenu;
import app.data.AppUsage;
import app.data.CalendarEvent;
import app.data.CareInfo;
import app.data.DeviceSummary;
import app.data.GroupInfo;
import app.data.GroupMember;
import app.data.LocationInfo;
import app.data.Moment;
import app.data.UserInfo;
import app.permission.PermitManager;
import app.support.DebugToggleListener;
import app.support.FileLogger;
import app.widget.indicator.BannerIndicator;
import app.widget.indicator.DotIndicator;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.Observable;

public class HomeFragment extends ListFragment {
    public static final int REQUEST_NONE;

    public View noMemberLayout;
    public AppListController dashboardFragment;
    /**
     * Holds the latest calendar-permission result from the 900–902 event handlers.
     */
    public boolean hasAutoBoot;
    /**
     * Uid from a join event that arrived while the fragment was not resumed; showJoinSuccess
     * clears it.
     */
    public String pendingUid;
    public Banner banner;
    public BannerAdapter bannerAdapter;
    public DotIndicator bannerIndicator;
    /**
     * LockSettingObserver and the care-removal observer each call dispose2 with their own slot
     * index once their result arrives.
     */
    public final DisposableHolder eventHandler = new DisposableHolder(3);

    static {
        REQUEST_NONE = 0;
    }

    /**
     * Passes msg to the dashboard only when its sid equals the group key of the preferred session,
     * so messages from other groups are dropped; a null msg is ignored.
     */
    public static void handleIMMessage(HomeFragment fragment, Message2 msg) {
        if (msg != null) {
            GroupInfo preferredSession = SessionManager.getPreferredSession();
            if (FileLogger.isEnabled()) {
                Log.d("HomeFragment", "notifyIMMessage group=" + preferredSession.id);
            }
            if (Session.groupKey(preferredSession.id).equals(msg.sid)) {
                fragment.dashboardFragment.updateMessage(msg);
            }
        }
    }

    @Override
    public void onItemClick(int requestType, int flag, Object v) {
        if (requestType == 1) {
            // Shortcuts open only when at least one session uid or pending uid exists; otherwise a
            // dialog offers to add a member.
            if (SessionManager.sessionUids.size() > 0 || SessionManager.pendingUids.size() > 0) {
                FragmentActivity activity = getActivity();
                switch (((MenuItem) v).titleRes) {
                    default:
                        break;
                    case R.string.calendar:
                        // If requestCalendar returns false, nothing opens here;
                        // dispatchResultToChild re-checks calendar permission for result 4005.
                        if (PermitManager.requestCalendar(activity)) {
                            startActivity(new Intent(activity, CalendarListActivity.class));
                            break;
                        }
                        break;
                    case R.string.wangke_report:
                        startActivity(new Intent(activity, WangkeActivity.class));
                        break;
                    case R.string.app_use_report:
                        startActivity(new Intent(activity, UsageReportActivity.class));
                        break;
                    case R.string.trace_report:
                        if (PermitManager.requestLocationAndBackground(activity, R.layout.dialog_location_permission)) {
                            startActivity(new Intent(activity, TraceReportActivity.class));
                            break;
                        }
                        break;
                    case R.string.lock_screen:
                        startActivity(new Intent(activity, LockMemberActivity.class));
                        break;
                }
            } else {
                NoticeDialog noticeDialog = new NoticeDialog(getActivity());
                noticeDialog.layoutRes = R.layout.dialog_note4;
                noticeDialog.setContentRes(R.string.add_member_msg);
                noticeDialog.okTextRes = R.string.add_member;
                noticeDialog.listener = new NoticeDialog.NoticeListener() {
                    @Override
                    public void onButtonClick(int which) {
                        // Only button code -1 opens the add-member screen; any other button does
                        // nothing here.
                        if (which == -1) {
                            openAddMember();
                        }
                    }
                };
                noticeDialog.show();
            }
        }
    }

    @Override
    public void dispatchResultToChild(int requestType, int result, Object data) {
        // requestType 500 is handled here and not passed to super. Each result re-checks the
        // matching permission and opens its screen only if the permission is now held; any other
        // result under 500 is dropped.
        if (requestType == 500) {
            FragmentActivity activity = getActivity();
            switch (result) {
                case 4002:
                    if (PermitManager.hasLocationPermission(activity)) {
                        startActivity(new Intent(activity, TraceReportActivity.class));
                        break;
                    }
                    break;
                case 4005:
                    if (PermitManager.hasCalendarPermission(activity)) {
                        startActivity(new Intent(activity, CalendarListActivity.class));
                        break;
                    }
                    break;
            }
        } else {
            super.dispatchResultToChild(requestType, result, data);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The empty-state add button and the toolbar right image both call openAddMember, which
        // picks the screen by role.
        if (id == R.id.add) {
            openAddMember();
        } else if (id == R.id.notice) {
            startActivity(new Intent(getContext(), SNoticeActivity.class));
        } else if (id == R.id.right_image) {
            openAddMember();
        } else if (id == R.id.vip) {
            UserInfo self = SessionManager.getUserInfo(UserInfo.currentUid);
            if (self.isVip()) {
                String period;
                if (self.vipExpireTime < System.currentTimeMillis()) {
                    period = getString(R.string.expired);
                    SpannableStringBuilder builder = new SpannableStringBuilder(period);
                    int color = ContextCompat.getColor(this.getContext(), R.color.textMain2);
                    builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    period = getString(R.string.valid_period, AppUtils.formatDate(self.vipExpireTime));
                }
            }

            // The VIP popup has two entries, center and invite; its item clicks go through a
            // DismissThenNotifyListener built from the popup and a MenuActionHandler for this
            // fragment.
            MenuItem[] items = new MenuItem[2];
            items[0] = new MenuItem(R.string.vip_center);
            getString(R.string.vip_days);
            items[1] = new MenuItem(R.string.vip_invite);
            MenuActionHandler handler = new MenuActionHandler(this);
            Integer[] icons = new Integer[items.length];
            Context context = view.getContext();
            PopupMenu popupMenu = new PopupMenu(context);
            DismissThenNotifyListener listener = new DismissThenNotifyListener(popupMenu, handler);
            BaseListAdapter<BaseViewHolder<MenuItem>, MenuItem> menuListAdapter = new IconMenuAdapter(listener, R.layout.menu_item3);
            menuListAdapter.addArray(items);
            popupMenu.list.setAdapter(menuListAdapter);
            popupMenu.showAt(view, 8388613, new int[]{0, 0, 0, 0});
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dashboardFragment = null;
        eventHandler.disposeAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Raised above its siblings on every resume, so the empty-state prompt is drawn over the
        // dashboard whenever it is visible.
        noMemberLayout.bringToFront();

        // Shows a join that event 2020 stored while the fragment was paused; showJoinSuccess
        // clears pendingUid, so it appears only once.
        if (pendingUid != null) {
            showJoinSuccess(pendingUid);
        }

        // bind banner
        BannerItem bannerItem0 = new BannerItem("perm_setting", c.q.a.usesEnglishAssets() ? R.mipmap.banner_permission_en : R.mipmap.banner_permission_zh);
        BannerItem bannerItem1 = new BannerItem("cal_setting", c.q.a.usesEnglishAssets() ? R.mipmap.add_cal_banner_en : R.mipmap.add_cal_banner_zh);
        List<BannerItem> list = new ArrayList<>();
        Context ctx = getContext();
        boolean permitted;
        // Below API 23 there are no runtime permissions, so the permission banner never appears
        // there. From API 23 up, every listed grant must hold. A child account also needs
        // accessibility and device admin, and where needsAutoBoot is true the auto_boot preference
        // must be set.
        if (Build.VERSION.SDK_INT < 23) {
            permitted = true;
        } else {
            permitted = PermitManager.hasLocationPermission(ctx) && PermitManager.hasBackgroundLocationPermission(ctx)
                    && PermitManager.isType32Granted(ctx) && PermitManager.isType30Granted(ctx)
                    && PermitManager.isType31Granted(ctx) && PermitManager.hasCalendarPermission(ctx)
                    && PermitManager.hasCalendarPermission(ctx);
            if (permitted) {
                if (SessionManager.getUserInfo(UserInfo.currentUid).isChild()) {
                    permitted = PermitManager.hasAccessibilityPermission(ctx) && PermitManager.hasDeviceAdminPermission(ctx);
                }
                if (permitted && PermitManager.needsAutoBoot()) {
                    permitted = ctx.getSharedPreferences("pref_app", 0).getBoolean("auto_boot", false);
                }
            }
        }
        if (!permitted) {
            list.add(bannerItem0);
        }
        // Example: with every permission held but self_study_set false, the list has one item, so
        // the banner shows that page without looping.
        if (!AppUtils.getPrefBoolean(getActivity(), "pref_app", "self_study_set", false)) {
            list.add(bannerItem1);
        }
        if (list.size() > 0) {
            // Clearing before the insert keeps repeated resumes from stacking duplicate pages.
            this.bannerAdapter.clear();
            this.bannerAdapter.insertAll(0, list);
            banner.loopTime = 4000L;
            BannerIndicator indicator = this.bannerIndicator;
            // The previous indicator view is removed before the current one is added, so each
            // resume leaves exactly one indicator on the banner.
            BannerIndicator oldIndicator = banner.indicator;
            if (oldIndicator != null) {
                banner.removeView(oldIndicator.getView());
            }
            if (indicator != null) {
                banner.indicator = indicator;
                banner.addView(indicator.getView(), banner.indicator.getParams());
            }
            banner.setAdapter(bannerAdapter);
            // Looping needs at least two pages; a single page stays static.
            if (list.size() > 1) {
                banner.startLoop(true);
            }
        } else {
            // With nothing to show, the banner stops looping and is hidden; if it is already not
            // visible, this step is skipped.
            if (banner.getVisibility() == View.VISIBLE) {
                banner.stopLoop();
                banner.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The VIP button is shown for every role and opens the popup from onClick.
        View btn = view.findViewById(R.id.vip);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(this);
        View reminderBtn = view.findViewById(R.id.reminder);
        int value = 0;
        // Registers the reminder button as a badge target with mask 1. If it is already
        // registered, its mask is set to 1 and break i leaves the labelled block. While scanning,
        // entries whose view reference returns null are removed, and i and cnt are decremented so
        // the entry that shifts into slot i is still checked.
        int cnt = BadgeCounter.targets.size();
        i:
        {
            for (int i = 0; i < cnt; i++) {
                BadgeCounter.BadgeTarget item = BadgeCounter.targets.get(i);
                View badge = item.view.get();
                if (badge == reminderBtn) {
                    item.mask = 1;
                    break i;
                } else if (badge == null) {
                    BadgeCounter.targets.remove(i);
                    i--;
                    cnt--;
                }
            }

            BadgeCounter.BadgeTarget newItem = new BadgeCounter.BadgeTarget(reminderBtn, 1);
            BadgeCounter.targets.add(newItem);
            // Sums the counts for each set bit of the mask. With v = 1 the loop runs once: bit 1
            // matches, value becomes counts.get(1), then v shifts to 0 and the loop ends.
            int v = 1;
            // walk the set bits of the flag, looking up each bit's value
            for (int bit = 1; v > 0; bit <<= 1, v >>>= 1) {
                if ((v & 1) != 0) {
                    value += BadgeCounter.counts.get(bit);
                }

            }

            // The new target starts with the summed count. The early break skips this step, so an
            // existing target's count is not changed here.
            newItem.add(value);
        }


        view.findViewById(R.id.notice).setOnClickListener(this);

        TextView title = (TextView) view.findViewById(R.id.center_text);
        title.setText(R.string.tab_home);
        banner = (Banner) view.findViewById(R.id.banner);
        // The indicator is built here but attached to the banner only in onResume, and only when
        // there are pages to show.
        bannerIndicator = new DotIndicator(getContext());
        bannerIndicator.unselectedColor = getResources().getColor(R.color.indicator_unsel);
        bannerIndicator.selectedColor = Color.WHITE;

        // Banner clicks dispatch on BannerItem.key. perm_setting opens the permission list.
        // cal_setting opens the add-calendar screen with the homework extra, but only when
        // requestCalendar returns true.
        bannerAdapter = new BannerAdapter(new ItemClickListener() {
            @Override
            public void onItemClick(int i, int vid, Object v) {
                BannerItem item = (BannerItem) v;
                if (item.key.equals("perm_setting")) {
                    startActivity(new Intent(getContext(), PermListActivity.class));
                } else if (item.key.equals("cal_setting")) {
                    if (PermitManager.requestCalendar(getActivity())) {
                        startActivity(new Intent(getActivity(), AddCalendarActivity.class).putExtra("extra_key_add_sch_for_homework", true));
                    }
                }
            }
        });

        noMemberLayout = view.findViewById(R.id.no_member_layout);
        noMemberLayout.findViewById(R.id.add).setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Nested scrolling is switched off so the grid does not take part in nested scrolls with
        // its parent.
        recyclerView.setNestedScrollingEnabled(false);
        IconMenuAdapter menuAdapter = new IconMenuAdapter(this, R.layout.menu_image_item);
        recyclerView.setAdapter(menuAdapter);

        UserInfo loginUser = SessionManager.getUserInfo(UserInfo.currentUid);
        // Parents get a scan icon on the toolbar and five shortcuts in order: usage, trace, lock
        // screen, calendar and wangke report. Each position is read before the add, so
        // notifyItemInserted gets the new index (0 to 4 on an empty adapter).
        if (loginUser.isParent()) {
            ImageView addButton = (ImageView) view.findViewById(R.id.right_image);
            addButton.setImageResource(R.mipmap.ico_scan);
            addButton.setOnClickListener(this);
            MenuItem usageItem = new MenuItem(R.string.app_use_report, R.mipmap.ico_report_usage);
            int usagePos = menuAdapter.items.size();
            menuAdapter.items.add(usageItem);
            menuAdapter.notifyItemInserted(usagePos);
            MenuItem traceItem = new MenuItem(R.string.trace_report, R.mipmap.ico_report_trace);
            int tracePos = menuAdapter.items.size();
            menuAdapter.items.add(traceItem);
            menuAdapter.notifyItemInserted(tracePos);
            MenuItem lockItem = new MenuItem(R.string.lock_screen, R.mipmap.ico_lock_screen);
            int lockPos = menuAdapter.items.size();
            menuAdapter.items.add(lockItem);
            menuAdapter.notifyItemInserted(lockPos);
            MenuItem calendarItem = new MenuItem(R.string.calendar, R.mipmap.ico_calender);
            int calendarPos = menuAdapter.items.size();
            menuAdapter.items.add(calendarItem);
            menuAdapter.notifyItemInserted(calendarPos);
            MenuItem courseItem = new MenuItem(R.string.wangke_report, R.mipmap.ico_report_netclass);
            int coursePos = menuAdapter.items.size();
            menuAdapter.items.add(courseItem);
            menuAdapter.notifyItemInserted(coursePos);
            dashboardFragment = new GroupContactPage();
        } else {
            // Other roles get family-member texts on the empty state and only the calendar
            // shortcut.
            TextView no_member_desc = (TextView) noMemberLayout.findViewById(R.id.no_member_desc);
            no_member_desc.setText(R.string.not_family_member);
            TextView no_member_tips = (TextView) noMemberLayout.findViewById(R.id.no_member_tips);
            no_member_tips.setText(R.string.tips_family_member);
            TextView tvAdd = (TextView) noMemberLayout.findViewById(R.id.add);
            tvAdd.setText(R.string.go_add);

            MenuItem calendarItem = new MenuItem(R.string.calendar, R.mipmap.ico_calender);
            int calendarPos = menuAdapter.items.size();
            menuAdapter.items.add(calendarItem);
            menuAdapter.notifyItemInserted(calendarPos);
            dashboardFragment = new GroupDashboardFragment();
        }

        // The dashboard joins dashboard_container after its type is fixed by role; several bus
        // cases below test that type with instanceof before calling it.
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.add(R.id.dashboard_container, dashboardFragment, null);
        transaction.commit();

        // Slot 0 holds the bus listener, which onDestroyView disposes with the other slots.
        this.eventHandler.set(0, new EventListener(true) {
            @Override
            public void onEvent(BusEvent event) {
                switch (event.what) {
                    case 810:
                        Session session = (Session) event.arg1;
                        if (session.message != null) {
                            // Only sessions whose uid starts with 'g' count as group chats; the
                            // null and length checks keep charAt from running on a missing or
                            // empty uid.
                            boolean isGroupChat = session.uid != null && session.uid.length() > 0 && session.uid.charAt(0) == 'g';
                            if (isGroupChat) {
                                HomeFragment.handleIMMessage(HomeFragment.this, session.message);
                            }
                        }
                        break;
                    // Events 600 and 2000 carry the message in different arguments, arg2 and arg1.
                    case 600:
                        HomeFragment.handleIMMessage(HomeFragment.this, (Message2) event.arg2);
                        break;
                    case 2000:
                        HomeFragment.handleIMMessage(HomeFragment.this, (Message2) event.arg1);
                        break;
                    case 201:
                        dashboardFragment.updateStatus((String) event.arg1, (DeviceSummary) event.arg2);
                        break;
                    case 622:
                        dashboardFragment.onMomentRemoved((String) event.arg1, (String) event.arg2);
                        break;
                    case 620:
                        dashboardFragment.onMomentAdded((Moment) event.arg2);
                        break;
                    case 10:
                        // The location update is applied only when arg2 is a LocationInfo;
                        // anything else is ignored.
                        if (event.arg2 instanceof LocationInfo) {
                            HomeFragment.this.dashboardFragment.updateLocation((String) event.arg1, (LocationInfo) event.arg2);
                            break;
                        }
                        break;
                    case 2020:
                        CareInfo user = (CareInfo) event.arg1;
                        // A join event for the login user is ignored. If the fragment is not
                        // resumed, only the latest uid is kept in pendingUid for onResume to show.
                        if (!user.user_id.equals(UserInfo.currentUid)) {
                            if (isResumed()) {
                                showJoinSuccess(user.user_id);
                            } else {
                                pendingUid = user.user_id;
                            }
                        }
                        break;
                    case 2051:
                        if (dashboardFragment instanceof GroupContactPage) {
                            dashboardFragment.updateUsage((String) event.arg1, (AppUsage) event.arg2);
                        }
                        break;
                    case 310:
                        String uid = (String) event.arg1;
                        HomeFragment.this.dashboardFragment.refreshUserName(uid);
                        break;
                    case 421:
                        // The member is built with code 9, but only its uid is passed on.
                        GroupMember member = new GroupMember((String) event.arg1, 9);
                        if (dashboardFragment instanceof GroupContactPage) {
                            dashboardFragment.onUserAdded(member.uid);
                        }
                        updateMemberLayout();
                        break;
                    case 422:
                        final String groupRemovedUid = (String) event.arg1;
                        if (dashboardFragment instanceof GroupContactPage) {
                            dashboardFragment.onUserRemoved(groupRemovedUid);
                        }
                        updateMemberLayout();
                        // After the local removal, the deleteCare request runs. On retCode 0 it
                        // calls two cleanup methods with the removed uid, and it releases slot 1
                        // whatever the retCode.
                        Observable removeCall = ApiClient.applySchedulers(ApiClient.api.deleteCare(groupRemovedUid));
                        AuthFailedObserver removeObserver = new AuthFailedObserver<Object>() {
                            @Override
                            public void onResult(int retCode, Object result) {
                                if (retCode == 0) {
                                    c.q.a.forgetCaredMember(groupRemovedUid);
                                    c.q.a.removeCaredSession(groupRemovedUid);
                                }
                                eventHandler.dispose2(1);
                            }
                        };
                        removeCall.subscribe(removeObserver);
                        // Kept in slot 1 so that onDestroyView's disposeAll also covers this
                        // request if it is still pending.
                        eventHandler.set(1, removeObserver);
                        break;
                    case 431:
                        String adduid = (String) event.arg1;
                        if (dashboardFragment instanceof GroupDashboardFragment) {
                            dashboardFragment.onUserAdded(adduid);
                        }
                        updateMemberLayout();
                        break;
                    case 430:
                        if (dashboardFragment instanceof GroupDashboardFragment) {
                            dashboardFragment.loadUsers();
                        }
                        updateMemberLayout();
                        break;
                    case 420:
                        if (dashboardFragment instanceof GroupContactPage) {
                            dashboardFragment.loadUsers();
                        }
                        updateMemberLayout();

                        break;
                    case 432:
                        final String removedUid = (String) event.arg1;
                        if (dashboardFragment instanceof GroupDashboardFragment) {
                            dashboardFragment.onUserRemoved(removedUid);
                        }
                        updateMemberLayout();
                        // A removal on the GroupDashboardFragment side also sends the
                        // action_auto_unlock broadcast.
                        Intent unlockIntent = new Intent("action_auto_unlock");
                        getActivity().sendBroadcast(unlockIntent);
                        break;
                    case 302:
                    case 303:
                        UserInfo user2 = (UserInfo) event.arg1;
                        dashboardFragment.onUserInfoChanged(user2);
                        break;
                    case 900:
                    case 901:
                        CalendarEvent calendar = (CalendarEvent) event.arg1;
                        // hasAutoBoot takes the calendar-permission check result. The event is
                        // saved through CalendarHelper only when that result is true, but payload
                        // 7 reaches the dashboard adapter either way.
                        HomeFragment.this.hasAutoBoot = CalendarHelper.checkCalendarPermission(getActivity());
                        if (HomeFragment.this.hasAutoBoot) {
                            CalendarHelper.saveEvent(getActivity(), calendar);
                        }
                        dashboardFragment.adapter.dispatchPayload(7, -1, calendar);
                        break;
                    case 902:
                        HomeFragment.this.hasAutoBoot = CalendarHelper.checkCalendarPermission(getActivity());
                        if (HomeFragment.this.hasAutoBoot) {
                            List<GroupInfo> groups = SessionManager.sessionList;
                            // The delete uses the id of the first sessionList entry. With no
                            // sessions, only payload 8 is sent, carrying the event id as a Long.
                            if (!groups.isEmpty()) {
                                CalendarHelper.deleteEvent(getActivity(), groups.get(0).id, (Long) event.arg1);
                            }
                        }
                        dashboardFragment.adapter.dispatchPayload(8, -1, (Long) event.arg1);
                        break;
                }
            }
        });
        // Sets the empty-state visibility once at creation; the member events above call it again.
        updateMemberLayout();
        // The lock-setting request goes into slot 2; LockSettingObserver releases that slot in
        // onResult.
        Observable lockCall = ApiClient.applySchedulers(ApiClient.api.getLockSetting());
        LockSettingObserver lockObserver = new LockSettingObserver(this);
        lockCall.subscribe(lockObserver);
        eventHandler.set(2, lockObserver);

        view.findViewById(R.id.center_text).setOnClickListener(new DebugToggleListener());
    }

    /**
     * Parents open the scan screen titled add_member; other roles open their own QR code screen.
     */
    public final void openAddMember() {
        UserInfo loginUser = SessionManager.getUserInfo(UserInfo.currentUid);
        if (loginUser.isParent()) {
            startActivity(new Intent(getContext(), QRScanJoinActivity.class).putExtra("title", R.string.add_member));
        } else {
            startActivity(new Intent(getContext(), UserQRCodeActivity.class));
        }
    }

    public final void updateMemberLayout() {
        UserInfo loginUser = SessionManager.getUserInfo(UserInfo.currentUid);
        // && binds tighter than ||, so the prompt hides when a parent has session uids, or when a
        // child or member has pending uids. Example: a parent with no session uids but two pending
        // uids still sees the prompt.
        if (loginUser.isParent() && SessionManager.sessionUids.size() > 0
                || (loginUser.isChild() || loginUser.isMember()) && SessionManager.pendingUids.size() > 0) {
            // Visibility is written only when it changes.
            if (noMemberLayout.getVisibility() != View.GONE) {
                noMemberLayout.setVisibility(View.GONE);
            }
        } else if (noMemberLayout.getVisibility() != View.VISIBLE) {
            noMemberLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows an AddMemoFragment dialog tagged join_success, with the uid in its arguments, then
     * clears pendingUid so onResume does not show it again.
     */
    public void showJoinSuccess(String actUid) {
        AddMemoFragment fragment = new AddMemoFragment();
        Bundle b = new Bundle();
        b.putString("uid", actUid);
        fragment.setArguments(b);
        fragment.show(getParentFragmentManager(), "join_success");
        pendingUid = null;
    }
}
