/*
 * Shows a title bar titled add_cared with a share button and fills the content area with a
 * CarePagerFragment built from the uid and name extras. When the launching intent carries user_id,
 * a bus listener closes the screen once event 421 names that same id, and onDestroy disposes the
 * listener.
 */
package com.brivanix.kuaibao.invite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.event.BusEvent;
import app.event.EventListener;
import app.share2.CarePagerFragment;
import app.ui.base.BaseActivity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.ssn.ShareAppActivity;
import io.reactivex.disposables.Disposable;

public class CareCodeActivity extends BaseActivity {

    /**
     * Set only when a user_id extra is present, so it is null-checked before disposal.
     */
    public Disposable subscription;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.option:
                startActivity(new Intent(this, ShareAppActivity.class));
                break;
            default:
                super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_title_bar);
        Intent intent = getIntent();
        TextView view = (TextView) findViewById(R.id.title);
        view.setText(R.string.add_cared);
        findViewById(R.id.back).setOnClickListener(this);
        FragmentManager manager = getSupportFragmentManager();
        // The fragment gets uid and name copied from the intent as arguments and is passed to
        // trans.add with android.R.id.content as the container; trans.commit is then called once.
        FragmentTransaction trans = manager.beginTransaction();
        String name = intent.getStringExtra("name");
        String uid = intent.getStringExtra("uid");
        Bundle arguments = new Bundle();
        arguments.putString("uid", uid);
        arguments.putString("name", name);
        Fragment fragment = new CarePagerFragment();
        fragment.setArguments(arguments);
        if (savedInstanceState == null) trans.add(android.R.id.content, fragment);
        trans.commit();
        view = ((TextView) findViewById(R.id.option));
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ico_share, 0);
        view.setOnClickListener(this);
        // Declared final so the anonymous listener can capture it; without user_id no listener is
        // created.
        final String userId = intent.getStringExtra("user_id");
        if (userId != null) {
            subscription = new EventListener(true) {
                @Override
                public void onEvent(BusEvent event) {
                    switch (event.what) {
                        case 421:
                            // The id is compared with arg2 using equals, so an event naming
                            // another user is ignored.
                            if (userId.equals(event.arg2)) {
                                CareCodeActivity.this.finish();
                            }
                            break;
                    }
                }
            };
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.dispose();
        }
    }
}
