/*
 * Offers three routes from this screen: creating a group, joining one by invite code, or skipping,
 * and the screen closes once a route completes. A tap on the create button sends the typed invite
 * code to the server. When the field is empty it instead hands a RolePickerDialog to n under the
 * tag "role". onResult then receives choice 0, 1 or 2 for view id 111 and starts
 * GroupLoadActivity, starts GroupJoinActivity, or finishes. Both started activities report back
 * through onActivityResult, and the one pending invite-code request lives in requestQueue so
 * onDestroy can dispose it.
 */
package com.brivanix.kuaibao.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.data.GroupInfo;
import app.group.ui.RolePickerDialog;
import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import app.im.session.SessionManager;
import app.ui.base.BaseActivity;
import app.ui.base.DisposableHolder;
import app.ui.base.ResultListener;
import app.ui.base.UrlTokens;
import app.util.sys.AppUtils;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.invite.CareCodeActivity;
import com.brivanix.kuaibao.web.WebViewActivity;

import io.reactivex.Observable;

import java.util.List;

public class GroupTipsActivity extends BaseActivity implements ResultListener {
    /**
     * Slot index under which the invite-code observer is stored in requestQueue; the holder is
     * built with one slot, so 0 is the only index used.
     */
    public static final int defaultCode = 0;
    public EditText editText;

    /**
     * Request codes for GroupLoadActivity and GroupJoinActivity; onActivityResult treats both the
     * same way and passes any other code to super.
     */
    private static final int REQUEST_CREATE_GROUP = 101;
    private static final int REQUEST_JOIN_GROUP = 102;

    @Override
    public void onResult(int viewId, int result, Object argument) {
        // Only view id 111 is handled; results for any other id are ignored.
        switch (viewId) {
            case 111:
                switch (result) {
                    case 0:
                        // The group to load defaults to mySession and is replaced by the first
                        // entry of sessionList when that list has entries; with two sessions, for
                        // example, the one at index 0 is used.
                        GroupInfo info = SessionManager.mySession;
                        List<GroupInfo> list = SessionManager.sessionList;
                        if (!list.isEmpty()) {
                            info = list.get(0);
                        }
                        Intent intent = new Intent(GroupTipsActivity.this, GroupLoadActivity.class);
                        intent.putExtra("uid", info.id);
                        intent.putExtra("name", info.name);
                        // CareCodeActivity is passed as a Class extra, which is Serializable, so
                        // GroupLoadActivity receives the class itself rather than its name.
                        intent.putExtra("clazz", CareCodeActivity.class);
                        startActivityForResult(intent, REQUEST_CREATE_GROUP);
                        break;
                    case 1:
                        startActivityForResult(new Intent(this, GroupJoinActivity.class).putExtra("care", true), REQUEST_JOIN_GROUP);
                        break;
                    case 2:
                        // Skipping stores 16 under guide01, the same value written when either
                        // started activity returns, while submitting an invite code writes 4
                        // instead.
                        AppUtils.orPrefInt(this, "pref_app", "guide01", 16);
                        setResult(Activity.RESULT_OK);
                        finish();
                        break;
                    // Any other choice closes the screen without setting a result, so the caller
                    // sees the default RESULT_CANCELED.
                    default:
                        finish();
                }
        }
    }

    /**
     * Holds the in-flight invite-code observer in its single slot; onDestroy disposes it so the
     * request does not outlive the activity.
     */
    public final DisposableHolder requestQueue = new DisposableHolder(1);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and data are ignored: returning from either activity, even by pressing
        // back, counts as done and finishes with RESULT_OK.
        switch (requestCode) {
            case REQUEST_CREATE_GROUP:
            case REQUEST_JOIN_GROUP:
                AppUtils.orPrefInt(this, "pref_app", "guide01", 16);
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.group_create:
                String inviteCode = editText.getText().toString();
                // An empty field means no code was typed, so the role dialog is offered instead of
                // a server request; whitespace-only text is not treated as empty and is sent.
                if (inviteCode.isEmpty()) {
                    new RolePickerDialog().show(getSupportFragmentManager(), "role");
                    return;
                }
                // 4 is written before the request runs, so it is stored even if the code is later
                // rejected.
                AppUtils.orPrefInt(this, "pref_app", "guide01", 4);
                Observable call = ApiClient.applySchedulers(ApiClient.api.joinGroup(
                        inviteCode));
                AuthFailedObserver observer = new AuthFailedObserver() {
                    @Override
                    public void onResult(final int cmd, final Object o) {
                        GroupInfo group = (GroupInfo) o;
                        // A null response object marks failure; on success the returned object is
                        // used as the joined group.
                        boolean success = o != null;
                        if (success) {
                            // Only a group with a non-empty id is saved as group_id and announced
                            // with bus event 2010; the screen finishes either way, without setting
                            // a result.
                            if (!TextUtils.isEmpty(group.id)) {
                                AppUtils.putString(GroupTipsActivity.this,
                                        "pref_app", "group_id", group.id);
                                EventBus.instance.dispatch(new BusEvent(2010, group));
                            }
                            finish();
                        } else {
                            // cmd -4 and -8 get their own toasts and any other failure code shows
                            // none; in every failure case the role dialog is offered again so
                            // another route can be chosen.
                            switch (cmd) {
                                case -4:
                                    AppUtils.showLongToast(R.string.tips_invite_code_incorrect);
                                    break;
                                case -8:
                                    AppUtils.showLongToast(R.string.tips_invite_expired);
                                    break;
                            }
                            new RolePickerDialog().show(GroupTipsActivity.this.getSupportFragmentManager(), "role");
                        }
                    }
                };
                call.subscribe(observer);
                // Stored after call.subscribe(observer), so onDestroy can dispose it while the
                // response is still pending.
                requestQueue.set(defaultCode, observer);
                break;
            case R.id.more:
                startActivity(new Intent(this, WebViewActivity.class).putExtra(UrlTokens.urlToken, c.q.a.joinHelpUrl()));
                break;
            default:
                super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_tips);
        View view = findViewById(R.id.group_create);
        view.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.editor);
        // The more button is optional in the layout; the tint and click listener are applied only
        // when it exists.
        if ((view = findViewById(R.id.more)) != null) {
            TextView dot = (TextView) view;
            Drawable[] ds = dot.getCompoundDrawables();
            // Index 2 of getCompoundDrawables is the right-hand drawable; SRC_ATOP keeps its shape
            // and replaces its colour with the value ContextCompat.getColor gives for R.color.textMain1.
            ds[2].setColorFilter(ContextCompat.getColor(this, R.color.textMain1), PorterDuff.Mode.SRC_ATOP);
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestQueue.disposeAll();
    }
}
