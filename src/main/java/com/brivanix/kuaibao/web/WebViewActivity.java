/*
 * Hosts a WebViewFragment filled in from the intent's layout, URL and title extras, and lets the
 * fragment handle back presses first. When the credit extra is set and the fragment reports it was
 * shared, the activity posts bus event 320 with the current user id as it is destroyed.
 */
package com.brivanix.kuaibao.web;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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
        // Request codes 1 and 2 close the page, whatever their result.
        if (requestCode == 1 || requestCode == 2) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!fragment.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation, the FragmentManager has already restored the fragment, so the activity
        // reuses it instead of adding a second copy.
        if (savedInstanceState != null) {
            Fragment f = fm.findFragmentById(android.R.id.content);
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
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(android.R.id.content, fragment);
            ft.commit();
        }
        creditMode = intent.getBooleanExtra("credit", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Event 320 is only sent in credit mode, and only if the fragment's shared flag is set by
        // then.
        if (creditMode && fragment.shared)
            EventBus.instance.dispatch(new BusEvent(320, UserInfo.currentUid));
    }
}
