/*
 * Shows the current user's own profile with a location visibility switch. onCreate reads the
 * cached UserInfo for UserInfo.currentUid and sets the switch from bit value 4 of its flag. A tap
 * changes that bit on the cached object first, then sends the whole UserInfo with updateProfile.
 * When the server returns data, the local object is saved through ChatHelper.
 */
package com.brivanix.kuaibao.user;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import app.ui.base.BaseActivity;
import app.ui.base.DisposableHolder;
import app.im.session.SessionManager;
import core.chat.ChatHelper;
import app.data.UserInfo;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import io.reactivex.Observable;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One slot, 0, for the profile update; each tap replaces it.
     */
    public final DisposableHolder taskQueue = new DisposableHolder(1);

    public UserInfo userInfo;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.allow_location) {
            // With no cached user info the switch still toggles, but nothing is changed or sent.
            if (userInfo != null) {
                // bit 4 of flag: location visible
                if (((CompoundButton) v).isChecked()) {
                    // Example: flag 1 becomes 5. The flag is changed before the request, so it
                    // stays changed even if the request fails.
                    userInfo.flag |= 4;
                } else {
                    userInfo.flag &= ~4;
                }
                DisposableHolder holder = taskQueue;
                Observable call = ApiClient.applySchedulers(ApiClient.api.updateProfile(userInfo));
                AuthFailedObserver observer = new AuthFailedObserver() {
                    @Override
                    public void onResult(int code, Object data) {
                        UserInfo result = (UserInfo) data;
                        taskQueue.dispose2(0);
                        if (result != null) {
                            // The locally edited userInfo is saved, not the returned object; a
                            // null result saves nothing.
                            ChatHelper.saveUserInfo(userInfo);
                        }
                    }
                };
                call.subscribe(observer);
                holder.set(0, observer);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        userInfo = SessionManager.getUserInfo(UserInfo.currentUid);
        CompoundButton checkable = (CompoundButton) findViewById(R.id.allow_location);
        checkable.setOnClickListener(this);
        if (userInfo != null) {
            // Checked only when bit value 4 is set, for example flag 5 gives checked and flag 1
            // gives unchecked.
            checkable.setChecked((userInfo.flag & 4) != 0);
            ((TextView)findViewById(R.id.title)).setText(userInfo.name);
        }

        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        taskQueue.disposeAll();
    }

}
