/*
 * Shows a vertical list screen and fills it from one request to ApiClient.api.getPermNotes(). The
 * response goes to a PermNoteListCallback made with this activity. The callback is kept in slot 0
 * of requestManager so that onDestroy can dispose it. Tapping a list item does nothing.
 */
package com.brivanix.kuaibao.moment;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.ItemClickListener;
import app.moment.list.PermNoteAdapter;
import app.moment.list.PermNoteListCallback;
import d.c.a.http.ApiClient;
import app.ui.base.BaseActivity;
import app.ui.base.DisposableHolder;

public class PermNoteActivity extends BaseActivity implements ItemClickListener {
    public PermNoteAdapter adapter;
    /**
     * Sized for one entry; slot 0 holds the list request started in onCreate.
     */
    public final DisposableHolder requestManager = new DisposableHolder(1);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_list);
        findViewById(R.id.back).setOnClickListener(this);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(adapter = new PermNoteAdapter(this));

        PermNoteListCallback callback = new PermNoteListCallback(this);
        ApiClient.applySchedulers(ApiClient.api.getPermNotes()).subscribe(callback);
        // Registered after subscribe so the pending request can be disposed in onDestroy if the
        // screen closes before it finishes.
        requestManager.set(0, callback);
    }

    @Override
    public void onDestroy() {
        // Disposed before super.onDestroy so the request is cancelled while the activity still
        // exists.
        requestManager.disposeAll();
        super.onDestroy();
    }

    @Override
    public void onItemClick(int action, int position, Object obj) {
    }

}
