package com.brivanix.kuaibao.web;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import c.l.b.b0;
import c.l.b.k0;

import com.brivanix.kuaibao.R;

import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventBus;
import app.ui.base.BaseActivity;
import app.ui.base.UrlTokens;
import app.webview.WebViewFragment;

public class WebViewActivity extends BaseActivity {
    public WebViewFragment fragment;
    public boolean creditMode;

    @Override
    public void onResult(int requestCode, int resultCode, Object result) {
        if (requestCode == 1 || requestCode == 2) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!fragment.handleBackPress()) {
            f.a();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b0 fm = q();
        if (savedInstanceState != null) {
            Fragment f = fm.H(android.R.id.content);
            if (f instanceof WebViewFragment) {
                fragment = (WebViewFragment) f;
            }
        }
        Intent intent = getIntent();
        if (fragment == null) {
            fragment = WebViewFragment.newInstance(
                    intent.getIntExtra("layout", R.layout.fragment_webview2),
                    intent.getStringExtra(UrlTokens.urlToken),
                    intent.getStringExtra("title"));
            k0 ft = new c.l.b.a(fm);
            ft.b(android.R.id.content, fragment);
            ft.f();
        }
        creditMode = intent.getBooleanExtra("credit", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (creditMode && fragment.shared)
            EventBus.instance.dispatch(new BusEvent(320, UserInfo.currentUid));
    }
}
