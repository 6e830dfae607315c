/*
 * Shows a single-choice list of either reminder periods or repeat rules for a calendar event and
 * returns the chosen index and text. The intent's setting type picks the string array and the
 * title: 0 gives reminders and 1 gives repeats. Its selected-item extra sets the starting row.
 * Each option string is wrapped in a SettingItem and appended to a SettingAdapter, whose
 * selectedPosition marks the chosen row. Taps arrive through onSelectionChanged, which keeps the
 * activity fields and the adapter's selectedPosition in step. The finish button returns them as
 * "selectedPosition" and "selectedContent".
 */
package com.brivanix.kuaibao.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.shared.core.adapter.SettingAdapter;
import app.shared.core.base.BaseActivity;
import app.shared.core.list.SelectionListener;
import app.shared.core.model.SettingItem;

import java.util.ArrayList;
import java.util.List;

public class PropertySettingActivity extends BaseActivity implements SelectionListener {

    public RecyclerView recyclerView;
    public String[] options;
    public SettingAdapter adapter;
    public int settingType;
    /**
     * Stored together with selectedContent so the result carries both the row index and its text.
     */
    public int selectedPosition;
    public String selectedContent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_property_select);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        TextView tvRight = findViewById(R.id.right_text_view);
        tvRight.setText(R.string.comm_finish);
        tvRight.setOnClickListener(this);
        TextView title = findViewById(R.id.center_text_view);

        //list
        recyclerView = (RecyclerView) findViewById(R.id.list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        Intent intent = getIntent();
        // Missing extras both default to 0, so an intent without them opens the reminder list with
        // the first row selected.
        settingType = intent.getIntExtra("extra_key_setting_type", 0);
        selectedPosition = intent.getIntExtra("extra_key_selected_item", 0);

        if (settingType == 0) {
            options = getResources().getStringArray(R.array.cal_remind_period);
            title.setText(R.string.calendar_reminder);
        } else if (settingType == 1) {
            options = getResources().getStringArray(R.array.cal_repeat);
            title.setText(R.string.calendar_repeat);
        }
        // Precomputed so that pressing finish without tapping still returns the preselected row's
        // text. The selected-item extra must be a valid index into the chosen array, or the array
        // access throws here.
        selectedContent = options[selectedPosition];

        //list
        recyclerView = (RecyclerView) findViewById(R.id.list);
        RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager1);

        adapter = new SettingAdapter(this);
        recyclerView.setAdapter(adapter);

        List<SettingItem> data = new ArrayList<>();
        for (int i = 0; i < options.length; i++) {
            data.add(new SettingItem(options[i]));
        }
        // Appending at items.size() places the options after anything already in the adapter. When
        // the adapter starts empty, three options land in rows 0, 1 and 2, matching their array
        // indexes.
        adapter.insertItems(adapter.items.size(), data);
        // Set after insertion and followed by a full rebind so the preselected row is drawn
        // marked.
        adapter.selectedPosition = selectedPosition;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectionChanged(int type, int position, Object obj) {
        // The type argument is not checked, so every callback counts as a selection, and the cast
        // relies on the adapter passing the tapped SettingItem.
        SettingItem item = (SettingItem) obj;
        selectedContent = item.content;
        selectedPosition = position;
        adapter.selectedPosition = position;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.left_image_view) {
            onBackPressed();
        } else if (i == R.id.right_text_view) {
            Intent data = new Intent();
            // The caller receives both the index and the text of the final choice.
            data.putExtra("selectedPosition", selectedPosition);
            data.putExtra("selectedContent", selectedContent);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
