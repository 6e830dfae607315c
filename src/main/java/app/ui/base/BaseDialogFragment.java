package app.ui.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import c.l.b.l;
import c.l.b.o;

import com.brivanix.kuaibao.R;

/**
 * Full-screen dialog fragment; every click goes to d(false, false).
 */
public class BaseDialogFragment extends l implements View.OnClickListener
{
	@Override
	public Dialog e(Bundle savedInstanceState)
	{
		Dialog dialog = super.e(savedInstanceState);
		// getWindow is used unchecked, so the dialog from super.e must have a window.
		dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
		return dialog;
	}

	@Override
	public void onClick(View v)
	{
		d(false, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m(0, R.style.DialogFullScreen);
	}

	/**
	 * The parent fragment is preferred over the activity. Listeners receive null for args whatever
	 * is passed in.
	 */
	public final void dispatchResult(int requestCode, int resultCode, Object args)
	{
		Fragment fragment = getParentFragment();
		if (fragment instanceof ResultListener)
		{
			((ResultListener)fragment).onResult(requestCode, resultCode, null);
		}
		else
		{
			o context = getActivity();
			if (context instanceof ResultListener)
			{
				((ResultListener)context).onResult(requestCode, resultCode, null);
			}
		}
	}
}
