/*
 * Shows course detail for the ids passed in the intent, with the "name" extra as the title. The
 * fragment is created only on first launch and receives calid, rid and uid as arguments.
 */
package com.brivanix.kuaibao.wangke;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivanix.kuaibao.R;

import app.ui.base.BaseActivity;
import app.shared.core.course.CourseDetailFragment;

public class WangkeDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        findViewById(R.id.back).setOnClickListener(this);
        // Any of these extras may be null if the caller omits it; they are forwarded as they are.
        String calid = getIntent().getStringExtra("calid");
        String rid = getIntent().getStringExtra("rid");
        String rname = getIntent().getStringExtra("name");
        String uid = getIntent().getStringExtra("uid");
        ((TextView)findViewById(R.id.title)).setText(rname);
        // The title is set before this early return, so it is restored on recreation, while the
        // FragmentManager brings back the earlier fragment with its arguments.
        if (savedInstanceState != null) return;
        Fragment fragment = new CourseDetailFragment();
        Bundle bundle = new Bundle();
        // The keys match the extra names, and the name extra is used only for the title.
        bundle.putString("calid", calid);
        bundle.putString("rid", rid);
        bundle.putString("uid", uid);
        fragment.setArguments(bundle);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.container, fragment);
        transaction.commit();
    }
}
