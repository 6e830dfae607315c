/*
 * Hosts a trace report screen. onCreate attaches a TraceFragment built for UserState.current and
 * 14 into the container under the tag "trace", then wires the back and share buttons. onResult
 * reveals the report once a positive result with code 400 arrives, and the share button opens
 * TraceShareActivity.
 */
package com.brivanix.kuaibao.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import c.k.a.r;

import com.brivanix.kuaibao.R;

import app.core.shared.trace.TraceFragment;
import app.core.shared.ui.BaseActivity;
import app.core.shared.ui.ResultListener;
import app.core.shared.user.UserState;

public class MyTraceActivity extends BaseActivity implements ResultListener {
    public View emptyView;
    public View shareButton;

    @Override
    public void onResult(int what, int state, Object result) {
        // Only code 400 with a positive state changes anything. Other codes, and zero or negative
        // states, leave the button and the empty view as they are. Relies on the fields set in
        // onCreate.
        if (what == 400 && state > 0) {
            shareButton.setEnabled(true);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share) {
            startActivity(new Intent(this, TraceShareActivity.class));
        } else {
            // Other ids, such as back, fall through to BaseActivity.
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trace);
        ((TextView) findViewById(R.id.title)).setText(R.string.my_trace_report);

        r transaction = h().a();
        transaction.a(R.id.container, TraceFragment.newInstance(UserState.current, 14), "trace", 1);
        transaction.a();

        emptyView = findViewById(R.id.empty);
        shareButton = findViewById(R.id.share);
        shareButton.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }
}
