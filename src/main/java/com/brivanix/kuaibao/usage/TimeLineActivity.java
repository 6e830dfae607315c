/*
 * Shows a titled screen that hosts a usage timeline. On creation it reads the app name, package
 * name, user id and time interval from the launching intent. It sets the app name as the title and
 * passes the other three values as arguments to a new UsageTimelineFragment, which it places in
 * the container.
 */
package com.brivanix.kuaibao.usage;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.ui.base.BaseActivity;
import app.usage.timeline.UsageTimelineFragment;

import com.brivanix.kuaibao.R;

public class TimeLineActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_wraper);
		findViewById(R.id.back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		if (getIntent() != null) {
			title.setText(getIntent().getStringExtra("key_extra_app_name"));
			String packageName = getIntent().getStringExtra("key_extra_package_name");
			// A missing interval extra falls back to 1, while missing string extras come back as
			// null and are stored in the bundle as null.
			int timeInterval = getIntent().getIntExtra("key_extra_time_interval", 1);
			String userId = getIntent().getStringExtra("key_extra_user_id");
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment f = new UsageTimelineFragment();
			Bundle args = new Bundle();
			args.putString("key_bundle_user_id", userId);
			args.putInt("key_bundle_interval", timeInterval);
			args.putString("key_bundle_package_name", packageName);
			f.setArguments(args);
			ft.replace(R.id.container, f);
			ft.commit();
		}
	}
}
