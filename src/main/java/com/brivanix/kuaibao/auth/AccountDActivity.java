package com.brivanix.kuaibao.auth;

import android.content.Intent;
import android.os.Bundle;

import c.l.b.b0;
import c.l.b.k0;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.main.MainActivity;

import app.login.AccountHomeFragment;
import app.login.DeleteReasonFragment;
import app.ui.base.BaseActivity;
import app.ui.base.ResultListener;

public class AccountDActivity extends BaseActivity implements ResultListener {
    @Override
    public void onResult(int rid, int code, Object obj) {
        // Request 201 with code 0 swaps in the delete-reason page with a slide-in; any other code
        // returns to the main screen.
        if (rid == 201) {
            if (code == 0) {
                b0 fm = q();
                k0 ft = new c.l.b.a(fm);
                ft.j(android.R.id.content, new DeleteReasonFragment(), "account");
                ft.k(R.anim.slide_in_right, 0);
                ft.f();
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
        } else if (rid == 202) {
            // Request 202 opens the main screen on page 0.
            startActivity(new Intent(this, MainActivity.class).putExtra("page", 0));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_title_bar);

        b0 fm = q();
        c.l.b.a ft = new c.l.b.a(fm);
        // 1: add operation
        ft.h(android.R.id.content, new AccountHomeFragment(), "account", 1);
        ft.f();

        // The back button reports its clicks to this activity.
        findViewById(R.id.back).setOnClickListener(this);
    }
}
