/*
 * Shows the about screen with links to the terms and privacy pages and a version label. Tapping
 * the version label opens a role picker, whose choice comes back through onResult with request
 * code 111. Each of the first four picks maps to a user type and is saved through saveType.
 * saveType updates the cached current user before the server replies and rolls back if the reply
 * is empty.
 */
package com.brivanix.kuaibao.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.web.WebViewActivity;

import app.ui.base.BaseActivity;
import app.ui.base.UrlTokens;
import app.im.session.SessionManager;
import app.data.UserInfo;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import app.group.ui.RolePickerDialog;
import app.util.sys.AppUtils;
import core.chat.ChatHelper;

public class AboutActivity extends BaseActivity {

    /**
     * Updates only when the type really changes; the new type is written into the cached UserInfo
     * before the server answers, and a failed save puts the old type back.
     */
    public final void saveType(final int type) {
        // Assumes the current user is in the session cache. The same cached object is edited and
        // sent, so the new type shows locally before the request completes.
        final UserInfo userInfo = SessionManager.getUserInfo(UserInfo.currentUid);
        if (userInfo.type != type) {
            // The old type is kept so the failure branch can restore it; picking the type already
            // stored sends nothing.
            final int oldType = userInfo.type;
            userInfo.type = type;
            ApiClient.applySchedulers(ApiClient.api.updateProfile(userInfo)).subscribe(new AuthFailedObserver() {
                @Override
                public void onResult(int what, Object obj) {
                    UserInfo userInfo = (UserInfo) obj;
                    // A non-null reply is saved as the profile. A null reply counts as failure,
                    // and the rollback writes to whatever object the cache holds for the current
                    // user at that moment.
                    if (userInfo != null) {
                        ChatHelper.saveUserInfo(userInfo);
                    } else {
                        SessionManager.getUserInfo(UserInfo.currentUid).type = oldType;
                        AppUtils.showToast(R.string.save_failed);
                    }

                }
            });
        }
    }

    @Override
    public void onResult(int requestCode, int which, Object data) {
        // Pick order does not equal type: pick 0 saves type 1, pick 1 saves type 2, pick 2 saves
        // type 0 and pick 3 saves type 3. Any other pick closes the screen.
        if (requestCode == 111) {
            switch (which) {
                case 0:
                    saveType(1);
                    break;
                case 1:
                    saveType(2);
                    break;
                case 2:
                    saveType(0);
                    break;
                case 3:
                    saveType(3);
                    break;
                default:
                    finish();
                    break;
            }
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.left_image_view) {
            finish();
        }
        else if (id == R.id.tv_service) {
            // Users whose language is not English get the terms of service page; English users get
            // the English privacy page.
            startActivity(new Intent(this, WebViewActivity.class).putExtra(UrlTokens.urlToken, !ChatHelper.isEnglishLanguage()
                    ? "https://www.app-site.example/terms_service.html"
                    : "https://www.app-site.example/privacy_policy_en.html"));
        }
        else if (id == R.id.tv_privacy) {
            startActivity(new Intent(this, WebViewActivity.class).putExtra(UrlTokens.urlToken, ChatHelper.getPrivacyUrl()));
        }
        else if (id == R.id.textview_version_num) {
            // The picker gets "CouldRecover" set to true and is shown under the tag "role"; its
            // choice returns through onResult.
            RolePickerDialog rolePickerDialog = new RolePickerDialog();
            Bundle bundle = new Bundle();
            bundle.putBoolean("CouldRecover", true);
            rolePickerDialog.setArguments(bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();
            rolePickerDialog.show(fragmentManager, "role");
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        findViewById(R.id.left_image_view).setOnClickListener(this);
        ((TextView) findViewById(R.id.center_text_view)).setText(R.string.about_title);
        findViewById(R.id.tv_service).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.textview_version_num).setOnClickListener(this);
        ((TextView) findViewById(R.id.textview_version_num)).setText(getResources().getText(R.string.version) + " 1.3.8");
    }
}
