package app.dashboard;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.msg.MessageActivity;

import app.chat.model.Message2;
import app.chat.model.Session;
import app.im.IMManager;
import app.im.session.SessionManager;
import app.menu.DeviceMenuListener;
import app.menu.MenuDialogs;
import app.util.sys.AppUtils;
import app.support.FileLogger;
import app.ui.base.DisposableHolder;
import app.ui.base.ListFragment;

import app.data.AppItem;
import app.data.DeviceSummary;
import app.data.GroupInfo;
import app.data.LocationInfo;
import app.data.Moment;
import app.data.UserInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

/**
 * Dashboard list of one row per user plus an optional "o" row for the group message.
 */
public abstract class BaseDashboardFragment extends ListFragment implements View.OnTouchListener {
    // placeholder row "o" that carries the latest group message
    public final AppItem selfUser = new AppItem("o");
    /**
     * Holds up to 8 disposable slots; slot 0 is the daily refresh timer.
     */
    public final DisposableHolder scheduler = new DisposableHolder(8);
    public BaseDashboardAdapter adapter;

    public abstract List<String> loadUserIds();

    public abstract BaseDashboardAdapter createAdapter();

    public void onBeforeLoad() {

    }

    public void onRefreshed() {
    }

    public void onMinuteTick() {
    }

    public void onHourTick() {

    }

    public void onUserSelected(String uid) {

    }

    public void openMessage(AppItem item) {
        // Only the "o" row opens chat, and only when a session exists to pick a preferred one
        // from.
        if (item.message != null && "o".equals(item.uid) && !SessionManager.sessionList.isEmpty()) {
            String uid = Session.groupKey(SessionManager.getPreferredSession().id);
            startActivity(new Intent(getContext(), MessageActivity.class).putExtra("uid", uid));
        }
    }

    public void onMomentAdded(Moment data) {
        int type = data.data.type;
        switch (type) {
            // Only types 1 and 20 are shown on the dashboard; all other moment types are dropped.
            case 1:
            case 20:
                break;
            default:
                return;
        }
        int idx = indexOfUser(data.poster);
        if (idx != -1) {
            AppItem appItem = adapter.getItem(idx);
            // Newest first, matching showMoment starting at index 0.
            appItem.moments.add(0, data);
            adapter.dispatchPayload(112, idx, data);
        }
    }

    public void onUserAdded(String uid) {
        int idx = indexOfUser(uid);
        // create user
        if (idx == -1) {
            AppItem item = new AppItem(uid);
            // A new user takes the place of the message row if present, otherwise goes to the end.
            idx = adapter.indexOf(selfUser);
            if (idx == -1) {
                int size = adapter.items.size();
                adapter.items.add(item);
                adapter.notifyItemInserted(size);
            } else {
                adapter.set(idx, item);
            }
            refreshAll();
            refreshStatusHeader();
        }

        if (FileLogger.isEnabled()) {
            FileLogger.debug("DashboardFragment", "onUserAdd uid=" + uid + "; index=" + idx);
        }
    }

    public void loadUsers() {
        // Rebuilds all rows from loadUserIds, dropping the message row, which is restored below if
        // a message exists.
        adapter.clear();
        List<String> users = loadUserIds();
        for (String uid : users) {
            AppItem item = new AppItem(uid);
            int size = adapter.items.size();
            adapter.items.add(item);
            adapter.notifyItemInserted(size);
        }

        if (!users.isEmpty()) {
            refreshAll();
        }

        GroupInfo group = SessionManager.getPreferredSession();
        if (FileLogger.isEnabled()) {
            FileLogger.debug("DashboardFragment", "onUserUpdated group=" + group.id);
        }
        // Group id "m" has no group message to load.
        if (!group.id.equals("m")) {
            Message2 message = IMManager.getGroupSession(group.id).message;
            if (message != null) {
                updateMessage(message);
            }
        }
        refreshStatusHeader();
    }

    public void onUserRemoved(String uid) {
        int idx = indexOfUser(uid);
        if (idx != -1) {
            adapter.removeAt(idx);
            refreshStatusHeader();
        }
    }

    public void refreshAll() {
        onBeforeLoad();
        onRefreshed();
        onMinuteTick();
        onHourTick();
    }

    public void scheduleRefresh() {
        // Milliseconds until the next day start, e.g. at 23:00 this delay is one hour.
        long next = AppUtils.getStartOfToday() + 24 * 60 * 60_000;
        // fires once at the start of the next day, then reschedules itself
        scheduler.set(0, Observable.timer(next - System.currentTimeMillis(), TimeUnit.MILLISECONDS).subscribe(new Consumer() {
            @Override
            public void accept(Object value) throws Exception {
                // Frees slot 0 before rescheduling so set() gets an empty slot.
                scheduler.dispose2(0);
                onMinuteTick();
                onHourTick();
                scheduleRefresh();
            }
        }));
    }

    public void refreshStatusHeader() {
        // Status events go to position 0 only.
        adapter.dispatchPayload(110, 0, null);
    }

    @Override
    public void onItemClick(int event, int position, Object data) {
        switch (event) {
            case 12:
                onUserSelected(((AppItem) data).uid);
                break;
            case 14:
                dispatchResult(204, position, ((AppItem) data).uid);
                break;
            case 11:
                MenuDialogs.show(getActivity(), MenuDialogs.deviceItems, new DeviceMenuListener(this, ((AppItem) data).uid, SessionManager.getPreferredSession().id));
                break;
            case 1:
                openMessage(((AppItem) data));
                break;
            case 122: {
                DeviceSummary status = ((AppItem) data).status;
                // Reason 2 and 1 get specific tips; any other reason a generic one.
                switch (status.reason) {
                    case 2:
                        AppUtils.showCustomToast(null, R.string.offline_power_low);
                        break;
                    case 1:
                        String d = AppUtils.formatDateAndTime(status.logout);
                        String msg = getString(R.string.offline_logout, d);
                        AppUtils.showCustomToast(msg, 0);
                        break;
                    default:
                        AppUtils.showCustomToast(null, R.string.offline_unknown);
                        break;
                }
            }
            break;
            case 6:
                refreshAll();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_view, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so it does not call into a destroyed fragment.
        scheduler.disposeAll();
    }

    public int indexOfUser(String uid) {
        int total = adapter.getItemCount();
        for (int i = 0; i < total; i++) {
            AppItem item = adapter.getItem(i);
            // Exact uid match; the first matching row wins.
            if (item.uid.equals(uid)) {
                return i;
            }
        }
        return -1;
    }

    public void onUserInfoChanged(UserInfo info) {
        int i = indexOfUser(info.uid);
        if (i != -1) {
            adapter.dispatchPayload(100, i, info);
        }
        // Also tells the message row, whose sender may be this user.
        i = adapter.indexOf(selfUser);
        if (i != -1) {
            adapter.dispatchPayload(100, i, info);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scheduler.isFree(1)) {
            onRefreshed();
        }
    }

    public void onMomentRemoved(String uid, String mid) {
        int idx = indexOfUser(uid);
        if (idx != -1) {
            Moment moment = new Moment();
            moment.id = mid;
            AppItem item = adapter.getItem(idx);
            // Relies on Moment equality by id, since only the id is set on this probe.
            if (item.moments.remove(moment)) {
                adapter.dispatchPayload(112, idx, moment);
            }
        }
    }

    public void updateStatus(String uid, DeviceSummary status) {
        if (status != null) {
            int index = indexOfUser(uid);
            if (index != -1) {
                AppItem item = adapter.getItem(index);
                DeviceSummary summary = item.status;
                summary.network = status.network;
                summary.battery = status.battery;
                // Any status report marks the user online.
                summary.online = true;
                summary.name = status.name;
                adapter.dispatchPayload(110, index, status);
            }
        }
    }

    public void updateLocation(String uid, LocationInfo info) {
        int idx = indexOfUser(uid);
        if (idx != -1) {
            adapter.dispatchPayload(113, idx, info);
        } else if (UserInfo.currentUid.equals(uid)) {
            int total = adapter.getItemCount();
            for (int i = 0; i < total; i++) {
                AppItem item = adapter.getItem(i);
                String peer = item.uid;
                if (peer != null && !peer.equals("o")) {
                    LocationInfo site = SessionManager.locationCache.get(peer);
                    if (site != null) {
                        adapter.dispatchPayload(113, i, site);
                    }
                }
            }
        }
    }

    public void refreshUserName(String name) {
        int idx = indexOfUser(name);
        if (idx != -1) {
            adapter.dispatchPayload(101, idx, name);
        }

        idx = adapter.indexOf(selfUser);
        if (idx != -1) {
            adapter.dispatchPayload(101, idx, name);
        }
    }

    public void updateMessage(Message2 message) {
        selfUser.message = message;
        int idx = adapter.indexOf(selfUser);
        if (idx != -1) {
            adapter.dispatchPayload(114, idx, message);
        } else {
            adapter.add2(selfUser);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // Keeps the adapter across view recreation; rows are only loaded the first time.
        if (adapter == null) {
            adapter = createAdapter();
            loadUsers();
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int spacing = (int) (metrics.density * 20);
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(0, spacing, 0, 0);
            }
        });
        scheduleRefresh();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Stops the list intercepting the gesture until the finger lifts.
        recyclerView.requestDisallowInterceptTouchEvent(ev.getAction() != MotionEvent.ACTION_UP);
        dispatchResult(300, 0, ev);
        // Returns false so the touched view still handles the event.
        return false;
    }
}
