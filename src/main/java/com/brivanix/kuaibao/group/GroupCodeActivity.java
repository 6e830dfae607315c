/*
 * Shows a group's invite code and lets the user share it. The group name and uid come from the
 * launching intent. Each resume with a uid and no cached code requests an invite code from the
 * server and shows it in the code layout. The share button does nothing until a code has arrived.
 * The request's observer is kept in a one-slot DisposableHolder, which is released in onDestroy.
 */
package com.brivanix.kuaibao.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivanix.kuaibao.R;

import app.group.ui.CodeInputWatcher;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import app.model.CodeResult;
import app.data.AutoCareSetting;
import app.share2.ShareCodeDialog;
import app.statusbar.StatusBarHelper;
import app.ui.base.BaseActivity;
import app.ui.base.DisposableHolder;

import io.reactivex.Observable;

public class GroupCodeActivity extends BaseActivity {

    public CodeInputWatcher codeLayout;
    public String groupName;
    public String groupUid;
    public final DisposableHolder loaderManager = new DisposableHolder(1);
    public String groupCode;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.share) {
            // Sharing needs a code, so taps before the server answers are ignored.
            if (groupCode != null) {
                ShareCodeDialog.show(getSupportFragmentManager(), groupName, groupCode, 1);
            }
        } else
            super.onClick(view);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        int color = ContextCompat.getColor(this, R.color.textMain1);
        setContentView(R.layout.activity_group_code);
        StatusBarHelper.setColor(this, color);
        getWindow().getDecorView().setBackgroundColor(color);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        codeLayout = new CodeInputWatcher(findViewById(R.id.code_layout));
        if (groupCode != null) {
            codeLayout.showCode(groupCode);
        }

        Intent it = getIntent();
        groupName = it.getStringExtra("name");
        groupUid = it.getStringExtra("uid");
        ((TextView) findViewById(R.id.title)).setText(groupName);
        ((TextView) findViewById(R.id.group_title)).setText(groupName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once a code is stored, later resumes skip the request. A missing or null result leaves
        // `groupCode` null, so the next resume asks again.
        if (groupUid != null && groupCode == null) {
            Observable call = ApiClient.applySchedulers(ApiClient.api.inviteToGroup(groupUid, new AutoCareSetting(true)));
            AuthFailedObserver observer = new AuthFailedObserver() {
                @Override
                public void onResult(int action, Object result) {
                    CodeResult groupCodeInfo = (CodeResult) result;
                    // The code is only shown and cached when both the result and the layout exist.
                    if (groupCodeInfo != null && codeLayout != null) {
                        codeLayout.showCode(groupCodeInfo.code);
                        groupCode = groupCodeInfo.code;
                    }
                }
            };
            call.subscribe(observer);
            // Keeping the observer in slot 0 lets onDestroy cancel a request still in flight.
            loaderManager.set(0, observer);
        }
    }

    @Override
    public void onDestroy() {
        // Pending requests are released before the base class tears the activity down.
        loaderManager.disposeAll();
        super.onDestroy();
    }
}
