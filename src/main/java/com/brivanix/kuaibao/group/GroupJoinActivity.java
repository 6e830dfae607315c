/*
 * Hosts a GroupJoinFragment under a title bar and closes when a result with action 1 arrives. When
 * the intent's "care" extra is true, the fragment gets a "data" argument set to true; otherwise it
 * gets no arguments. The fragment is added only on a fresh start, because on recreation the
 * FragmentManager restores the existing one and adding again would stack a duplicate.
 */
package com.brivanix.kuaibao.group;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.brivanix.kuaibao.R;

import app.group.ui.GroupJoinFragment;
import app.ui.base.BaseActivity;
import app.ui.base.ResultListener;

public class GroupJoinActivity extends BaseActivity implements ResultListener {

    @Override
    public void onResult(int action, int result, Object object) {
        // Any other action leaves the activity open.
        if (action == 1) finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_title_bar);
        ((TextView) findViewById(R.id.title)).setText(R.string.join_group);
        findViewById(R.id.back).setOnClickListener(this);
        Intent it = getIntent();
        // The saved-state check keeps restored instances from adding a second fragment.
        if (savedInstanceState == null && it.getBooleanExtra("care", false)) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Bundle bundle = new Bundle();
            int action = GroupJoinFragment.SOURCE_TYPE;
            bundle.putBoolean("data", true);
            Fragment queryFragment = new GroupJoinFragment();
            queryFragment.setArguments(bundle);
            ft.add(android.R.id.content, queryFragment);
            ft.commit();
        } else if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(android.R.id.content, new GroupJoinFragment());
            ft.commit();
        }
    }
}
