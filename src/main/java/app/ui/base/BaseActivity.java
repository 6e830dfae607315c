/*
 * Base activity that pops the fragment back stack or finishes on a back-button click, tints the
 * status bar where supported, reports pause and resume to the analytics agent, and supplies an
 * empty ResultListener.
 */
package app.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import app.util.sys.AppUtils;

import com.brivanix.kuaibao.R;
import com.umeng.analytics.MobclickAgent;

import app.statusbar.StatusBarHelper;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, ResultListener
{
	@Override
	public void onClick(View v)
	{
		// Only the view with id back is handled; a subclass that overrides this must call super to
		// keep the behaviour.
		if (v.getId() == R.id.back)
		{
			FragmentManager manager = getSupportFragmentManager();
			int backStack = manager.getBackStackEntryCount();
			if (backStack > 0)
			{
				manager.popBackStack();
			}
			else
			{
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (AppUtils.isStatusBarColorSupported())
		{
			// Subclasses choose the tint by overriding getBarColor, which returns a color resource
			// id that is resolved here to a color.
			StatusBarHelper.setColor(this, AppUtils.getColor(getBarColor()), true);
		}
		c.q.a.applySavedLanguage(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onResult(int requestCode, int resultCode, Object args)
	{

	}

	public int getBarColor()
	{
		return R.color.white;
	}

	public boolean isLifecycleResumed()
	{
		return getLifecycle().getCurrentState() == Lifecycle.State.RESUMED;
	}

}
