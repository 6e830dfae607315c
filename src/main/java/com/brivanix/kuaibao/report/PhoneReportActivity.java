/*
 * Shows a usage report by putting a UserReportFragment into the report container, passing a user's
 * uid under "key_bundle_user_id". onCreate builds one for the current user after base setup;
 * showUserReport builds one for a given user.
 */
package com.brivanix.kuaibao.report;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import c.l.d.z;

import com.brivanix.kuaibao.R;

import app.common.base.model.UserInfo;
import app.common.base.ui.BaseToolbarActivity;
import app.common.base.ui.UserReportFragment;

public class PhoneReportActivity extends BaseToolbarActivity {
    @Override
    public void showUserReport(UserInfo userInfo) {
        String id = userInfo.uid;
        Fragment fragment = new UserReportFragment();
        Bundle args = new Bundle();
        args.putString("key_bundle_user_id", id);
        fragment.setArguments(args);
        // Unlike onCreate, this passes no tag, so the fragment gets no per-user tag.
        z t = new c.l.d.a(this.fragmentManager);
        t.j(R.id.report_container, fragment, null);
        t.d();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class setup runs before titleView and fragmentManager are used.
        super.onCreate(savedInstanceState);
        this.titleView.setText(R.string.app_use_report);
        initViews();
        z t = new c.l.d.a(this.fragmentManager);
        String id = currentUser.uid;
        Fragment fragment = new UserReportFragment();
        Bundle args = new Bundle();
        args.putString("key_bundle_user_id", id);
        fragment.setArguments(args);
        // Opcode 1 adds the fragment under a per-user tag
        t.g(R.id.report_container, fragment, "phoneTAG" + currentUser.uid, 1);
        t.d();
    }
}
