/*
 * Lets the user choose one student from a group's members and returns that choice. onCreate reads
 * the group id and the current uid from the extras, loads the group's users through IMManager and
 * shows them in a vertical list. Taps of type 11 replace selectedUid, and the finish button
 * returns it as selectedContent with RESULT_OK.
 */
package com.brivanix.kuaibao.calendar.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.chat.model.Session;
import app.im.IMManager;
import app.calendar.list.UserListAdapter;
import app.ui.base.BaseActivity;

import app.recycler.ItemClickListener;
import app.data.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class OnlineStudentSelectActivity extends BaseActivity implements ItemClickListener {

    public Session group;
    /**
     * Uid currently chosen; it starts from the extra_key_selected_uid extra and is null when that
     * extra is absent.
     */
    public String selectedUid;
    public UserListAdapter studentAdapter;
    public List<UserInfo> students;
    public RecyclerView studentList;

    @Override
    public void onItemClick(int type, int position, Object item) {
        // Only type 11 taps change the choice, and their item is read as the uid string.
        if (type == 11) {
            selectedUid = (String) item;
            studentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back finishes without setting a result, so the caller receives the default cancelled
        // result.
        if (id == R.id.left_image_view) {
            finish();
        } else if (id == R.id.right_text_view) {
            Intent intent = new Intent();
            intent.putExtra("selectedContent", selectedUid);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the property-select layout, making its student note visible.
        setContentView(R.layout.activity_calendar_property_select);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        TextView finishView = findViewById(R.id.right_text_view);
        finishView.setText(R.string.comm_finish);
        finishView.setOnClickListener(this);
        TextView titleView = findViewById(R.id.center_text_view);
        titleView.setText(R.string.online_class_student_title);
        View noteView = findViewById(R.id.student_select_note);
        noteView.setVisibility(View.VISIBLE);
        studentList = findViewById(R.id.list);
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        studentList.setLayoutManager(lm);

        if (getIntent() != null) {
            String groupId = getIntent().getStringExtra("extra_key_group_id");
            selectedUid = getIntent().getStringExtra("extra_key_selected_uid");
            group = IMManager.getGroupSession(groupId);
            students = IMManager.getSessionUsers(group);
            // Mode 2, with a one-element selection list holding the incoming uid; the list is set
            // before replaceAll fills the rows.
            studentAdapter = new UserListAdapter(this, 2);
            ArrayList<String> selectedUsers = new ArrayList<>();
            selectedUsers.add(selectedUid);
            studentAdapter.selectedUids = selectedUsers;
            studentList.setAdapter(studentAdapter);
            studentAdapter.replaceAll(students);
        }
    }
}
