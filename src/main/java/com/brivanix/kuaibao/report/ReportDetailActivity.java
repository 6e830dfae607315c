/*
 * Hosts one report fragment, picked by the "cate" extra, under a title taken from the "name"
 * extra; the "uid" extra is forwarded to whichever fragment is chosen.
 */
package com.brivanix.kuaibao.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivanix.kuaibao.R;

import app.ui.base.BaseActivity;
import app.shared.core.records.UserReportFragment;
import app.shared.core.stats.ReportListFragment;

public class ReportDetailActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_wraper);
        Intent intent = getIntent();
        String uid = intent.getStringExtra("uid");
        String name = intent.getStringExtra("name");
        TextView title = findViewById(R.id.title);
        title.setText(name);
        // Defaults to 0, so a missing extra shows the user report; any non-zero value shows the
        // report list instead.
        int cate = intent.getIntExtra("cate", 0);
        Fragment fragment;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (cate == 0) {
            fragment = new UserReportFragment();
            Bundle bundle = new Bundle();
            // The user id is passed under "key_bundle_user_id" and is null when the intent has no
            // "uid" extra.
            bundle.putString("key_bundle_user_id", uid);
            fragment.setArguments(bundle);
        } else {
            // The list fragment gets the same uid through its own factory method rather than a
            // bundle built here.
            fragment = ReportListFragment.newInstance(uid);
        }
        transaction.add(R.id.container, fragment);
        transaction.commit();
        findViewById(R.id.back).setOnClickListener(this);
    }
}
