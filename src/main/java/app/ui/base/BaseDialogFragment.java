/*
 * Dialog fragment base with a full-screen style, a custom window animation and upward result
 * delivery through ResultListener.
 */
package app.ui.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.brivanix.kuaibao.R;

/**
 * Full-screen dialog fragment; every click goes to dismiss().
 */
public class BaseDialogFragment extends DialogFragment implements View.OnClickListener
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// getWindow is used unchecked, so the dialog from super.onCreateDialog must have a window.
		dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
		return dialog;
	}

	@Override
	public void onClick(View v)
	{
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// setStyle must run here, before onCreateDialog, for the full-screen theme to apply to the
		// dialog.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFullScreen);
	}

	public final void dispatchResult(int requestCode, int resultCode, Object args)
	{
		// Results go to the parent fragment if it is a ResultListener, otherwise to the hosting
		// activity if it is one; with neither, the result is dropped.
		Fragment fragment = getParentFragment();
		if (fragment instanceof ResultListener)
		{
			((ResultListener)fragment).onResult(requestCode, resultCode, null);
		}
		else
		{
			FragmentActivity context = getActivity();
			if (context instanceof ResultListener)
			{
				((ResultListener)context).onResult(requestCode, resultCode, null);
			}
		}
	}
}
