/*
 * Requests an invite code for the uid extra as soon as the screen is created and lets the user
 * share it. onCreate shows the name extra as the group title and issues inviteToGroup with an
 * AutoCareSetting of false. It keeps the InviteCodeCallback as subscription so onDestroy can
 * dispose it. The share-code button opens ShareCodeDialog only once shareCode holds text.
 */
package com.brivanix.kuaibao.invite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.data.AutoCareSetting;
import app.group.ui.CodeInputWatcher;
import d.c.a.http.ApiClient;
import app.share2.InviteCodeCallback;
import app.share2.ShareCodeDialog;
import app.ui.base.BaseActivity;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.ssn.ShareAppActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

/**
 * Displays an invite code for sharing.
 */
public class InviteCodeActivity extends BaseActivity {
    /**
     * Holds the pending invite-code callback so onDestroy can dispose it.
     */
    public Disposable subscription;
    /**
     * This class reads shareCode but never assigns it, so the share button does nothing until
     * something else sets it.
     */
    public String groupName, shareCode;
    public CodeInputWatcher shareHelper;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_share_code:
                // Null and empty codes are both ignored, so a tap before the code is known does
                // nothing.
                if (shareCode != null && shareCode.length() > 0) {
                    ShareCodeDialog.show(getSupportFragmentManager(), groupName, shareCode, 0);
                }
                break;
            case R.id.option:
                startActivity(new Intent(this, ShareAppActivity.class));
                break;
            default:
                super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_code);
        Intent intent = getIntent();
        groupName = intent.getStringExtra("name");
        TextView group = ((TextView) findViewById(R.id.group_title));
        group.setText(groupName);
        TextView view = ((TextView) findViewById(R.id.option));
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ico_share, 0);
        view.setOnClickListener(this);
        shareHelper = new CodeInputWatcher(this);
        String userId = intent.getStringExtra("uid");
        if (subscription != null) {
            subscription.dispose();
        }
        AutoCareSetting setting = new AutoCareSetting(false);
        Observable call = ApiClient.applySchedulers(ApiClient.api.inviteToGroup(
                userId, setting));
        // The callback is created with this activity, subscribed, and then stored, so onDestroy
        // disposes it whether or not the response has arrived.
        InviteCodeCallback callback = new InviteCodeCallback(this);
        call.subscribe(callback);
        subscription = callback;
        ((TextView) findViewById(R.id.title)).setText(R.string.invite_user);
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_share_code)).setText(R.string.share_code);
        findViewById(R.id.tv_share_code).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.dispose();
        }
    }
}
