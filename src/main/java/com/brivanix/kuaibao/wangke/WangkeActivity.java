/*
 * Shows the course report fragment under the wangke_report title. The fragment is committed only
 * on first creation, so after recreation the one the FragmentManager restores is kept.
 */
package com.brivanix.kuaibao.wangke;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivanix.kuaibao.R;

import app.ui.base.BaseActivity;
import app.shared.core.course.CourseReportFragment;

public class WangkeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        ((TextView)findViewById(R.id.title)).setText(R.string.wangke_report);
        // The class declares no click handler itself, so the back view's clicks go to the handler
        // inherited from BaseActivity.
        findViewById(R.id.back).setOnClickListener(this);
        Fragment fragment = new CourseReportFragment();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A new fragment is built every time, but it is only added when there is no saved state;
        // this avoids a second copy next to the restored one.
        if (savedInstanceState == null) {
            transaction.add(R.id.container, fragment);
            transaction.commit();
        }
    }
}
