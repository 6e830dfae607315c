/*
 * Drop-down group picker. It fills a GroupListAdapter from SessionManager: first the cs session
 * and the tab session when they have members, then the session list or the user's own session. The
 * chosen row is kept in selectedIndex and in the "group_id" preference. Row taps arrive in
 * onItemClick, which either sends a rename request answered by GroupInfoCallback or changes the
 * selection and reports it to the host with result code 101; tapping the selected row, the title
 * or the background closes the picker with result code 1.
 */
package app.group.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.group.GroupCreateActivity;
import com.brivanix.kuaibao.group.GroupJoinActivity;

import app.im.session.SessionManager;
import app.recycler.BaseAdapter2;
import app.data.GroupInfo;
import app.data.GroupNameRequest;
import d.c.a.http.ApiClient;
import app.support.ActivityTracker;
import app.ui.base.DisposableHolder;
import app.ui.base.ListFragment;
import app.util.sys.AppUtils;

import java.util.List;
import io.reactivex.Observable;

/**
 * 组列表页面。
 */
public class GroupListFragment extends ListFragment implements View.OnFocusChangeListener {
    /**
     * Holds the pending rename request in slot 0 so it is disposed with the view.
     */
    public final DisposableHolder loader = new DisposableHolder(1);
    public GroupListAdapter adapter;
    public TextView titleView;
    /**
     * Position of the chosen row in adapter.items, or -1 briefly while a special session is being
     * removed.
     */
    public int selectedIndex;

    @Override
    public void onItemClick(int index, int viewId, Object data) {
        // Code 13 comes from a row's rename editor with the new name and the row's id; the
        // request's subscription replaces whatever is in slot 0.
        if (index == 13) {// 重命名
            GroupInfo info = (GroupInfo) data;
            GroupNameRequest body = new GroupNameRequest();
            body.name = info.name;
            Observable call = ApiClient.applySchedulers(ApiClient.api.renameGroup(info.id, body));
            GroupInfoCallback observer = new GroupInfoCallback(this);
            call.subscribe(observer);
            loader.set(0, observer);
        } else if (selectedIndex != viewId) {// 设置选择
            selectedIndex = viewId;
            GroupInfo info = (GroupInfo) adapter.items.get(viewId);
            AppUtils.putString(getContext(), "pref_app", "group_id", info.id);
            // The title arrow stays hidden when there are no session uids or when the first row is
            // chosen.
            boolean first = SessionManager.sessionUids.isEmpty() || viewId == 0;
            tintTitleArrow(first);
            titleView.setText(info.name);
            dispatchResult(101, viewId, info);
        } else if (selectedIndex == viewId) {
            dispatchResult(1, 0, null);
        }
    }

    @Override
    public Object getEnterTransition() {
        return new Slide(Gravity.TOP);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_group:// 创建群
                startActivity(new Intent(getContext(), GroupCreateActivity.class));
                break;
            case R.id.join_group:// 加入群
                Intent intent = new Intent(getContext(), GroupJoinActivity.class).putExtra("page", 1);
                startActivity(intent);
                break;
            case R.id.join_group1:
                Intent intent1 = new Intent(getContext(), GroupJoinActivity.class);
                startActivity(intent1);
                break;
            case R.id.title:
            case R.id.group_container:
                dispatchResult(1, 0, null);
                break;
        }
        // Every click, whatever the view, hides the keyboard and sends payload 12 with false,
        // which row holders treat as closing their editor.
        onFocusChange(v, true);
        adapter.dispatchPayload(12, -1, Boolean.FALSE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes a pending rename so GroupInfoCallback does not run against a destroyed view.
        loader.disposeAll();
        adapter = null;
        titleView = null;
    }

    /**
     * 关闭输入法
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus matters: focusing a container hides the keyboard opened by a row
        // editor.
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        View view = getView();
        // Expects a ViewGroup whose first child fades and whose second child slides from the top,
        // both over 400 ms.
        if (view instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) view;
            View subView0 = container.getChildAt(0);
            View subView1 = container.getChildAt(1);
            int animId0, animId1;
            Animation anim;
            Context context = view.getContext();
            if (hidden) {
                // While hiding, the root also runs a 400 ms animation that keeps it fully opaque,
                // matching the length of the children's animations.
                anim = new AlphaAnimation(1, 1);
                anim.setDuration(400);
                view.startAnimation(anim);
                animId0 = R.anim.alpha_hide;
                animId1 = R.anim.slide_out_top;
            } else {
                animId0 = R.anim.alpha_show;
                animId1 = R.anim.slide_in_top;
            }
            anim = AnimationUtils.loadAnimation(context, animId0);
            anim.setDuration(400);
            subView0.startAnimation(anim);
            anim = AnimationUtils.loadAnimation(context, animId1);
            anim.setDuration(400);
            subView1.startAnimation(anim);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new GroupListAdapter(this);
        // The adapter is filled before it is attached, and loadGroups also sets the title, so
        // titleView must be found first.
        loadGroups();
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.create_group).setOnClickListener(this);
        view.findViewById(R.id.join_group).setOnClickListener(this);
        view.findViewById(R.id.layout).setOnFocusChangeListener(this);
        view.findViewById(R.id.layout2).setOnFocusChangeListener(this);
    }

    public void loadGroups() {
        BaseAdapter2 adapter = this.adapter;
        if (adapter != null) {
            adapter.clear();
            GroupInfo csSession = SessionManager.csSession;
            // The two special sessions are listed only while they have members, and always ahead
            // of the regular sessions.
            if (!csSession.members.isEmpty()) {
                adapter.add2(csSession);
            }
            GroupInfo tabSession = SessionManager.tabSession;
            if (!tabSession.members.isEmpty()) {
                adapter.add2(tabSession);
            }
            List<GroupInfo> sessions = SessionManager.sessionList;
            // With no regular sessions, the user's own session is shown, so there is always at
            // least one regular entry.
            if (sessions.isEmpty()) {
                adapter.add2(SessionManager.mySession);
            } else {
                adapter.addAll(sessions);
            }
            // restore the stored group, else select the second item if there is one
            String groupId = AppUtils.getPrefString(ActivityTracker.instance.appContext, "pref_app", "group_id", null);
            selectedIndex = -1;
            if (groupId != null) {
                // The stored id is matched through a probe GroupInfo with an empty name; a missing
                // or unknown id leaves -1.
                selectedIndex = this.adapter.items.indexOf(new GroupInfo("", groupId));
            }
            if (selectedIndex == -1) {
                // E.g. cs, tab and one session give 3 rows and select row 1, while a single row
                // selects row 0.
                selectedIndex = adapter.getItemCount() > 1 ? 1 : 0;
            }
            adapter.select(selectedIndex);
            GroupInfo selected = (GroupInfo) adapter.getItem(selectedIndex);
            boolean first = SessionManager.sessionUids.isEmpty() || selectedIndex == 0;
            tintTitleArrow(first);
            titleView.setText(selected.name);
        }
    }

    public final void tintTitleArrow(boolean first) {
        // Does nothing once the view has been destroyed.
        if (titleView != null) {
            if (first) {
                // Index 2 is the right-hand compound drawable; a transparent SRC_ATOP filter hides
                // it, and the textMain2 color shows it.
                titleView.getCompoundDrawables()[2].setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
            } else {
                int color = ContextCompat.getColor(getContext(), R.color.textMain2);
                titleView.getCompoundDrawables()[2].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public void ensureFirstGroup() {
        if (adapter != null) {
            GroupInfo group = SessionManager.csSession;
            if (group.members.isEmpty()) {
                // selectedIndex is reset and then read back from the adapter, which decides the
                // selection after the removal; the arrow is then shown.
                selectedIndex = -1;
                adapter.remove(group);
                selectedIndex = adapter.selectedPosition;
                tintTitleArrow(false);
            } else if (adapter.getItemCount() == 0 || adapter.indexOf(group) == -1) {
                adapter.insert(0, group);
                selectedIndex = adapter.selectedPosition;
                tintTitleArrow(SessionManager.sessionUids.isEmpty() || selectedIndex == 0);
            }
        }
    }

    /**
     * Keeps the tab session right after the cs session; when cs is absent indexOf gives -1, so
     * it goes to 0.
     */
    public void ensureSecondGroup() {
        if (adapter != null) {
            GroupInfo group = SessionManager.tabSession;
            if (group.members.isEmpty()) {
                // Handled like the cs case, except that the title arrow tint is left unchanged.
                selectedIndex = -1;
                adapter.remove(group);
                selectedIndex = adapter.selectedPosition;
            } else if (adapter.getItemCount() == 0 || adapter.indexOf(group) == -1) {
                int pos = adapter.indexOf(SessionManager.csSession);
                adapter.insert(pos + 1, group);
                selectedIndex = adapter.selectedPosition;
            }
        }
    }
}
