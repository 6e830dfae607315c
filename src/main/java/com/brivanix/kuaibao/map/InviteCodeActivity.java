/*
 * Shows an invite screen for a group and requests an invite code for a user as soon as it opens.
 * onCreate fills the group title from the intent's "name" extra and subscribes an InviteObserver
 * to the createInviteCode call for the intent's "uid". It keeps that observer as the disposable,
 * which onDestroy disposes. Tapping the share-code view shares shareCode with the group name, but
 * only when shareCode holds a non-empty value. The option view opens ShareAppActivity, and other
 * clicks go to BaseActivity.
 */
package com.brivanix.kuaibao.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.ssn.ShareAppActivity;

import app.shared.core.base.BaseActivity;
import app.shared.core.model.InviteRequest;
import app.shared.core.net.Api;
import app.shared.core.presenter.InviteCodePresenter;
import app.shared.core.share.InviteObserver;
import app.shared.core.share.ShareHelper;

import e.a.d_2;

public class InviteCodeActivity extends BaseActivity {
    /**
     * The share-code click does nothing while this is null or empty.
     */
    public String shareCode;
    public String groupName;
    public InviteCodePresenter presenter;
    public e.a.k.b disposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_code);
        Intent intent = getIntent();
        groupName = intent.getStringExtra("name");
        TextView groupTitle = (TextView) findViewById(R.id.group_title);
        groupTitle.setText(groupName);
        TextView optionView = (TextView) findViewById(R.id.option);
        optionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ico_share, 0);
        optionView.setOnClickListener(this);

        presenter = new InviteCodePresenter(this);
        String uid = intent.getStringExtra("uid");
        if (disposable != null) {
            disposable.dispose();
        }
        boolean recreate = false;
        InviteRequest request = new InviteRequest(recreate);
        d_2 call = Api.apply(
                Api.Service.createInviteCode(uid, request));
        // The observer is handed this activity and is also stored as disposable, so onDestroy can
        // release it.
        InviteObserver observer = new InviteObserver(this);
        call.b(observer);
        disposable = observer;

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.invite_user);
        findViewById(R.id.back).setOnClickListener(this);
        TextView tvShareCode = (TextView) findViewById(R.id.tv_share_code);
        tvShareCode.setText(R.string.share_code);
        findViewById(R.id.tv_share_code).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the activity is destroyed before onCreate reached
        // the subscription.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.option) {
            startActivity(new Intent(this, ShareAppActivity.class));
        } else if (i == R.id.tv_share_code) {
            // Guards against sharing before a code exists: for example, a tap while shareCode is
            // still null or "" does nothing.
            if (shareCode != null && shareCode.length() > 0) {
                ShareHelper.share(n(), groupName, shareCode, 0);
            }
        } else {
            super.onClick(v);
        }
    }
}
