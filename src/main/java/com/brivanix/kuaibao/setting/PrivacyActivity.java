/*
 * Shows a privacy management menu. One row opens the privacy URL in the in-app web view and
 * another opens the account screen. Clicks on any other id, including the back button registered
 * here, go to the base class onClick.
 */
package com.brivanix.kuaibao.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.auth.AccountDActivity;
import com.brivanix.kuaibao.web.WebViewActivity;

import app.ui.base.BaseActivity;
import app.ui.base.UrlTokens;
import core.chat.ChatHelper;

public class PrivacyActivity extends BaseActivity {

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.privacy) {
            startActivity(new Intent(this, WebViewActivity.class).putExtra(UrlTokens.urlToken, ChatHelper.getPrivacyUrl()));
        } else if (id == R.id.account) {
            startActivity(new Intent(this, AccountDActivity.class));
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy);
        ((TextView) findViewById(R.id.title)).setText(R.string.privacy_management);
        // Back has no branch in onClick, so BaseActivity handles it.
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);
        findViewById(R.id.account).setOnClickListener(this);
    }
}
