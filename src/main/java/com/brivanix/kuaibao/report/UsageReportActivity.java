/*
 * App usage report screen on the shared report activity. It shows a report detail fragment for the
 * selected user and swaps in a new one when the user changes.
 */
package com.brivanix.kuaibao.report;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivanix.kuaibao.R;

import app.data.UserInfo;
import report.ui.BaseReportActivity;
import report.ui.ReportDetailFragment;

public class UsageReportActivity extends BaseReportActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.app_use_report);

        setupUserList();

        if (selectedUser != null && savedInstanceState == null) {
            Fragment fragment = new ReportDetailFragment();
            Bundle args = new Bundle();
            args.putString("key_bundle_user_id", selectedUser.uid);
            fragment.setArguments(args);
            // Tagged with the user's uid so it can be found by tag. Replacements made in
            // onUserChanged carry no tag.
            fragmentManager.beginTransaction()
                    .add(R.id.report_container, fragment, "phoneTAG" + selectedUser.uid)
                    .commit();
        }
    }

    @Override
    public void onUserChanged(UserInfo user) {
        Fragment fragment = new ReportDetailFragment();
        Bundle args = new Bundle();
        args.putString("key_bundle_user_id", user.uid);
        fragment.setArguments(args);
        // Added to the back stack, so Back returns to the previous user's report first.
        fragmentManager.beginTransaction()
                .replace(R.id.report_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
