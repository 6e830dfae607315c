/*
 * Shows the user's saved sites in a vertical list and lets the user add, edit or delete them. The
 * list starts with three fixed rows, and then the server's sites are requested behind a waiting
 * dialog. Adding goes through two screens chained by request codes: SiteSearchActivity under 1000,
 * then SiteAddActivity under 1002. Editing goes through SiteEditActivity under 1001. Deleting
 * changes the row at once, sends the delete request and posts a bus event. Pending requests are
 * kept in taskQueue and disposed when the activity is destroyed.
 */
package com.brivanix.kuaibao.site;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.data.SiteInfo;
import app.data.UserInfo;
import app.dialog.WaitingDialog;
import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.ApiClient;
import d.c.a.http.NoOpHttpObserver;
import app.menu.MenuDialogs;
import app.recycler.ItemClickListener;
import app.site.ui.LoadSiteCallback;
import app.site.ui.SiteListAdapter;
import app.ui.base.BaseActivity;
import app.ui.base.DisposableHolder;

import io.reactivex.Observable;

public class SiteListActivity extends BaseActivity implements ItemClickListener {
    /**
     * Has two slots: slot 0 holds the waiting dialog for the first load and slot 1 holds the most
     * recent delete request, so onDestroy can dispose both.
     */
    public final DisposableHolder taskQueue = new DisposableHolder(2);
    public String userId;
    public SiteListAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Stays -1 until a row is opened for editing. When request 1001 returns, its result is written
     * back to this position.
     */
    public int selectedPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_list);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter = new SiteListAdapter(this));

        userId = getIntent().getStringExtra("uid");
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.site_setting);
        findViewById(R.id.add).setOnClickListener(this);

        // Three fixed rows with addr 2, 4 and 3 and an empty name go in before any server data.
        // Each is appended at the current end of the list, and notifyItemInserted gets that index.
        SiteInfo first = new SiteInfo(2, UserInfo.currentUid);
        int firstPosition = adapter.items.size();
        adapter.items.add(first);
        adapter.notifyItemInserted(firstPosition);
        SiteInfo second = new SiteInfo(4, UserInfo.currentUid);
        int secondPosition = adapter.items.size();
        adapter.items.add(second);
        adapter.notifyItemInserted(secondPosition);
        SiteInfo third = new SiteInfo(3, UserInfo.currentUid);
        int thirdPosition = adapter.items.size();
        adapter.items.add(third);
        adapter.notifyItemInserted(thirdPosition);

        // The dialog keeps the load callback as its disposable and is stored in slot 0, which ties
        // the request's lifetime to this activity.
        WaitingDialog dialog = new WaitingDialog(this);
        dialog.layoutRes = R.layout.dialog_waiting;
        dialog.setMessageRes(R.string.wait_load);
        Observable call = ApiClient.applySchedulers(ApiClient.api.getAreaUser(userId));
        LoadSiteCallback callback = new LoadSiteCallback(this);
        call.subscribe(callback);
        dialog.subscription = callback;
        dialog.show();
        taskQueue.set(0, dialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The search screen's result intent is reused, extras and all, as the intent that
            // starts SiteAddActivity, and that screen's result comes back as 1002.
            case 1000: // search address -> add address
                if (resultCode == RESULT_OK && data != null) {
                    data.setClass(this, SiteAddActivity.class);
                    startActivityForResult(data, 1002);
                }
                break;
            case 1001: // edit
                if (resultCode == RESULT_OK && data != null) {
                    SiteInfo newItem = (SiteInfo) data.getSerializableExtra("data");
                    // Replaces the row whose position was saved in onItemClick just before the
                    // editor opened.
                    adapter.set(selectedPosition, newItem);
                }
                break;
            case 1002: // add
                if (resultCode == RESULT_OK && data != null) {
                    SiteInfo newItem = (SiteInfo) data.getSerializableExtra("data");
                    // A newly added site always goes to the top, at index 0.
                    adapter.insert(0, newItem);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add) {
            startActivityForResult(new Intent(this, SiteSearchActivity.class), 1000);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        taskQueue.disposeAll();
    }

    @Override
    public void onItemClick(int action, final int position, Object data) {
        // Action 1 opens the editor and action 2 opens the delete menu; any other action is
        // ignored.
        if (action == 1) {
            if (data instanceof SiteInfo) {
                final SiteInfo site = (SiteInfo) data;
                selectedPosition = position;
                startActivityForResult(new Intent(this, SiteEditActivity.class)
                        .putExtra("data", site), 1001);
            }
        } else if (action == 2) {
            if (data instanceof SiteInfo) {
                final SiteInfo site = (SiteInfo) data;
                MenuDialogs.show(this, MenuDialogs.deleteItems, new ItemClickListener() {
                    @Override
                    public void onItemClick(int action, int p, Object data) {
                        // Only the first menu entry does anything.
                        if (p == 0) {
                            int addr = site.addr;
                            // A row with addr 1 is removed outright. Any other row keeps its place
                            // and is replaced by an empty SiteInfo with the same addr, so the
                            // fixed rows never leave the list.
                            if (addr != 1) { // clear
                                adapter.set(position, new SiteInfo(addr, UserInfo.currentUid));
                            } else { // delete
                                adapter.removeAt(position);
                            }

                            // The row has already changed before this request is sent, so the
                            // screen does not wait for the server. The observer goes into slot 1,
                            // which always holds the latest delete.
                            Observable call = ApiClient.applySchedulers(ApiClient.api.deleteSite(site.id));
                            NoOpHttpObserver observer = new NoOpHttpObserver<>();
                            call.subscribe(observer);
                            taskQueue.set(1, observer);

                            // Event 2043 carries the SiteInfo as it was before it was cleared or
                            // removed.
                            BusEvent event = new BusEvent(2043, site);
                            EventBus.instance.dispatch(event);
                        }
                    }
                });
            }
        }
    }
}
