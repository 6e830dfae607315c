/*
 * Fragment base that sends back presses and results down a chain of current children and sends
 * results up to a listening parent or activity. It also records page start and end with the
 * analytics agent, using the runtime class name.
 */
package app.ui.base;

import android.view.View;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment implements View.OnClickListener
{
	@Override
	public void onClick(View v)
	{

	}

	/**
	 * Returns true only if some descendant in the chain handles the press; with no current child
	 * the answer is false.
	 */
	public boolean handleBackPress()
	{
		BaseFragment fragment = getCurrentChild();
		return fragment != null && fragment.handleBackPress();
	}

	public BaseFragment getCurrentChild()
	{
		return null;
	}

	/**
	 * Walks down to the deepest current child; the base implementation does nothing at the end of
	 * the chain.
	 */
	public void dispatchResultToChild(int requestCode, int resultCode, Object args)
	{
		BaseFragment fragment = getCurrentChild();
		if (fragment != null)
		{
			fragment.dispatchResultToChild(requestCode, resultCode, args);
		}
	}

	public int getLayoutId()
	{
		return 0;
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Hide and show do not change the fragment lifecycle, so page tracking also follows
		// visibility here.
		if (hidden)
		{
			MobclickAgent.onPageEnd(getClass().getName());
		}
		else
		{
			MobclickAgent.onPageStart(getClass().getName());
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
	}

	public final void dispatchResult(int requestCode, int resultCode, Object args)
	{
		Fragment fragment = getParentFragment();
		if (fragment instanceof ResultListener)
		{
			((ResultListener)fragment).onResult(requestCode, resultCode, args);
		}
		else
		{
			FragmentActivity activity = getActivity();
			if (activity instanceof ResultListener)
			{
				((ResultListener)activity).onResult(requestCode, resultCode, args);
			}
		}
	}
}
