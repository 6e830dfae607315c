/*
 * Shows a vertical list of language choices and saves the one the user taps. onCreate fills the
 * adapter with three entries, marks the entry equal to the stored "language" preference as
 * selected, and only then attaches the adapter to the list. onItemClick writes the tapped entry
 * back to that preference in "pref_app", applies it through c.q.a.switchLanguage, dispatches
 * BusEvent(6) on the event bus and closes the screen.
 */
package com.brivanix.kuaibao.lang;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.ItemClickListener;
import app.ui.base.BaseActivity;
import app.event.BusEvent;
import app.event.EventBus;
import app.language.LanguageAdapter;
import app.util.sys.AppUtils;

import java.util.List;

public class LanguageActivity extends BaseActivity implements ItemClickListener {
    /**
     * Kept as a field so onItemClick can map a clicked position back to its entry text.
     */
    public LanguageAdapter languageAdapter;

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_language);

        findViewById(R.id.back).setOnClickListener(this);
        TextView textView = findViewById(R.id.title);
        textView.setText(R.string.language);
        RecyclerView recyclerView = findViewById(R.id.language_setting);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayout.VERTICAL, false));
        LanguageAdapter adapter = this.languageAdapter = new LanguageAdapter(this);
        // Each entry is appended and then announced with notifyItemInserted at the index it took,
        // which is the list size read just before the add: 0, 1 and 2 here.
        int size = adapter.items.size();
        adapter.items.add("");
        adapter.notifyItemInserted(size);
        int size1 = adapter.items.size();
        adapter.items.add("Chinese");
        adapter.notifyItemInserted(size1);
        int size2 = adapter.items.size();
        adapter.items.add("English");
        adapter.notifyItemInserted(size2);
        SharedPreferences sharedPreferences = getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("language", "");
        List<String> list = adapter.items;
        int size3 = list.size();
        // The break selects only the first matching entry; a stored value that equals no entry
        // leaves nothing selected.
        for (int i = 0; i < size3; i++) {
            if (list.get(i).equals(language)) {
                adapter.select(i);
                break;
            }
        }
        // Attached after the selection is made, so the first bind already shows the selected row.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(final int i, final int i2, final Object obj) {
        // The second position argument indexes the adapter items; the first argument is not used
        // here.
        String language = (String) languageAdapter.items.get(i2);
        AppUtils.putString(this, "pref_app", "language", language);
        c.q.a.switchLanguage(getApplicationContext(), language);
        BusEvent event = new BusEvent(6);
        EventBus.instance.dispatch(event);
        finish();
    }
}
