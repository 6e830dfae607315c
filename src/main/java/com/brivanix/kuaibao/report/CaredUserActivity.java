/*
 * Shows the cared-user list fragment under a title chosen by the "cate" extra and passes that
 * category on to the fragment.
 */
package com.brivanix.kuaibao.report;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivanix.kuaibao.R;

import app.ui.base.BaseActivity;
import report.ui.CaredListFragment;

public class CaredUserActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        // 0, which is also the default when the extra is missing, picks the usage report title;
        // any other value picks the trace report title.
        int cate = getIntent().getIntExtra("cate", 0);
        ((TextView) findViewById(R.id.title)).setText(
                cate == 0 ? R.string.app_use_report : R.string.trace_report
        );
        findViewById(R.id.back).setOnClickListener(this);

        Bundle b = new Bundle();
        b.putInt("cate", cate);
        Fragment f = new CaredListFragment();
        f.setArguments(b);
        // On recreation the restored fragment is kept, and the one built above is never added.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction()
                .add(R.id.container, f)
                .commit();
    }
}
