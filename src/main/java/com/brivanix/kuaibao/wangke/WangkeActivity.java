package com.brivanix.kuaibao.wangke;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import c.l.d.q;
import c.l.d.z;

import com.brivanix.kuaibao.R;

import app.ui.base.BaseActivity;
import app.shared.core.course.CourseReportFragment;

/**
 * Shows the course report fragment under a fixed title.
 */
public class WangkeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        ((TextView)findViewById(R.id.title)).setText(R.string.wangke_report);
        // Clicks on back are handled by the base activity, which is passed as the listener.
        findViewById(R.id.back).setOnClickListener(this);
        Fragment fragment = new CourseReportFragment();
        q manager = n();
        z transaction = new c.l.d.a(manager);
        // The fragment is placed in the container and the transaction committed in onCreate.
        transaction.b(R.id.container, fragment);
        transaction.d();
    }
}
