/*
 * Hosts the account screens. It starts on AccountHomeFragment, then swaps fragments or returns to
 * MainActivity as its child screens report results through onResult.
 */
package com.brivanix.kuaibao.auth;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.main.MainActivity;

import app.login.AccountHomeFragment;
import app.login.DeleteReasonFragment;
import app.ui.base.BaseActivity;
import app.ui.base.ResultListener;

public class AccountDActivity extends BaseActivity implements ResultListener {
    @Override
    public void onResult(int rid, int code, Object obj) {
        // Result 201 with code 0 replaces the current page with DeleteReasonFragment under the
        // same "account" tag. Any other code returns to MainActivity. Result 202 opens
        // MainActivity with page 0, and other ids are ignored.
        if (rid == 201) {
            if (code == 0) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(android.R.id.content, new DeleteReasonFragment(), "account");
                ft.setCustomAnimations(R.anim.slide_in_right, 0);
                ft.commit();
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
        } else if (rid == 202) {
            startActivity(new Intent(this, MainActivity.class).putExtra("page", 0));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_title_bar);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // 1: add operation
        if (savedInstanceState == null) ft.add(android.R.id.content, new AccountHomeFragment(), "account");
        ft.commit();

        // Clicks on the back view are routed to this activity as the listener.
        findViewById(R.id.back).setOnClickListener(this);
    }
}
