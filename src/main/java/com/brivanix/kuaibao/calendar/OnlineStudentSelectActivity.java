/*
 * Lets the user pick one student of a group for an online class and returns that student's uid to
 * the caller. onCreate reads the group id and a preselected uid from the launching intent, loads
 * the group's students through GroupHelper, and hands them to a StudentAdapter seeded with that
 * uid. The adapter reports taps back through onSelectionChanged, which replaces selectedUid and
 * redraws the list. The finish button returns whatever selectedUid holds at that moment as the
 * "selectedContent" extra.
 */
package com.brivanix.kuaibao.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.shared.core.adapter.StudentAdapter;
import app.shared.core.base.BaseActivity;
import app.shared.core.group.GroupHelper;
import app.shared.core.group.chat.Conversation;
import app.shared.core.list.SelectionListener;
import app.shared.core.model.User;

import java.util.ArrayList;
import java.util.List;

public class OnlineStudentSelectActivity extends BaseActivity implements SelectionListener {

    public RecyclerView recyclerView;
    public StudentAdapter adapter;
    public Conversation group;
    public List<User> students;

    /**
     * Holds the single current choice, which both the selection callback and the finish button
     * use; it starts as the intent's preselected uid and is null if that extra was absent.
     */
    public String selectedUid;

    @Override
    public void onSelectionChanged(int type, int position, Object obj) {
        // type 10 carries the selected uid
        if (type == 10) {
            // Callbacks of any other type are ignored, and the cast relies on type 10 always
            // delivering a String uid.
            selectedUid = (String) obj;
            // Rebinds every row after the change rather than only the two rows affected.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_property_select);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        TextView tvRight = findViewById(R.id.right_text_view);
        tvRight.setText(R.string.comm_finish);
        tvRight.setOnClickListener(this);
        TextView title = findViewById(R.id.center_text_view);
        title.setText(R.string.online_class_student_title);
        findViewById(R.id.student_select_note).setVisibility(View.VISIBLE);

        //list
        recyclerView = (RecyclerView) findViewById(R.id.list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        Intent intent = getIntent();
        if (intent != null) {
            String groupId = intent.getStringExtra("extra_key_group_id");
            selectedUid = intent.getStringExtra("extra_key_selected_uid");
            group = GroupHelper.getGroup(groupId);
            students = GroupHelper.getStudents(group);

            //list
            adapter = new StudentAdapter(this, 2);
            // The adapter expects a list of uids, so the single preselected uid is wrapped in a
            // one-element list and is in place before setData supplies the rows.
            ArrayList<String> uids = new ArrayList<String>();
            uids.add(selectedUid);
            adapter.selectedUids = uids;
            recyclerView.setAdapter(adapter);
            adapter.setData(students);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.left_image_view) {
            onBackPressed();
        } else if (i == R.id.right_text_view) {
            Intent data = new Intent();
            // Returns the uid even if no row was tapped, so the caller then gets back the
            // preselected value, or null.
            data.putExtra("selectedContent", selectedUid);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
