/*
 * Hosts a CareFragment for adding a cared-for person inside a screen with a custom title bar.
 * onCreate builds the fragment from the intent's "uid" and "name" extras and places it in the
 * activity's content view. It then turns the title bar's option view into a share button. onClick
 * opens ShareAppActivity for that button and passes every other click, including the back view, to
 * BaseActivity.
 */
package com.brivanix.kuaibao.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import c.l.d.q;
import c.l.d.z;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.ssn.ShareAppActivity;

import app.shared.core.base.BaseActivity;
import app.shared.core.share.CareFragment;

public class CareCodeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_title_bar);
        Intent intent = getIntent();
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.add_cared);
        findViewById(R.id.back).setOnClickListener(this);
        q fm = n();
        // begin a fragment transaction on the activity's fragment manager
        z ft = new c.l.d.a(fm);
        // Either extra may be absent, in which case the fragment receives null for it.
        CareFragment inviteFragment = CareFragment.newInstance(intent.getStringExtra("uid"), intent.getStringExtra("name"));
        ft.b(android.R.id.content, inviteFragment);
        ft.d();
        TextView optionView = (TextView) findViewById(R.id.option);
        // Only the end drawable is set, which puts the share icon to the right of the view's text.
        optionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ico_share, 0);
        optionView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.option) {
            startActivity(new Intent(this, ShareAppActivity.class));
        } else {
            super.onClick(v);
        }
    }
}
