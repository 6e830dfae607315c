/*
 * Activity base that finishes without an exit animation, tints the status bar with the window
 * color where supported, and passes the result of request 100 back up to its own caller.
 */
package app.ui.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.util.sys.AppUtils;

import com.brivanix.kuaibao.R;

import app.statusbar.StatusBarHelper;

public abstract class TransitionActivity extends FragmentActivity
{
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result for request 100 is set unchanged as this activity's own result and the activity
		// finishes, so the result travels back through the chain.
		if (requestCode == 100)
		{
			setResult(resultCode, data);
			finish();
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (AppUtils.isStatusBarColorSupported())
		{
			StatusBarHelper.setColor(this, AppUtils.getColor(R.color.color_window), true);
		}
		c.q.a.applySavedLanguage(this);
	}
}
