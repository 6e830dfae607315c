/*
 * Shows the user's trace report list in a TraceListFragment and offers a share button that opens
 * TraceShareActivity. The activity acts as a ResultListener, and once result type 400 arrives with
 * a positive count it enables sharing and hides the empty view.
 */
package com.brivanix.kuaibao.trace;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.brivanix.kuaibao.R;

import app.data.UserInfo;
import app.trace.ui.TraceListFragment;
import app.ui.base.BaseActivity;
import app.ui.base.ResultListener;

public class MyTraceActivity extends BaseActivity implements ResultListener {
    public View shareButton;
    public View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trace);

        ((TextView) findViewById(R.id.title)).setText(R.string.my_trace_report);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        String uid = UserInfo.currentUid;
        int tab = TraceListFragment.DEFAULT_TAB;
        Bundle args = new Bundle();
        args.putString("uid", uid);
        // The fragment gets uid UserInfo.currentUid and interval 14. It is passed to ft with the
        // container id and the tag "trace".
        args.putInt("interval", 14);

        if (fm.findFragmentByTag("trace") == null) {
            Fragment fragment = new TraceListFragment();
            fragment.setArguments(args);
            ft.add(R.id.container, fragment, "trace");
        }
        ft.commit();

        emptyView = findViewById(R.id.empty);
        shareButton = findViewById(R.id.share);
        shareButton.setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onResult(int resultType, int result, Object data) {
        // Only type 400 with a result above zero acts, and nothing here ever disables the share
        // button or shows the empty view again.
        if (resultType == 400 && result > 0) {
            shareButton.setEnabled(true);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share) {
            startActivity(new Intent(this, TraceShareActivity.class));
        } else {
            super.onClick(v);
        }
    }
}
