/*
 * Fragment base holding a RecyclerView whose adapter is detached and whose reference is dropped
 * when the view is destroyed, so a new view must set recyclerView again.
 */
package app.ui.base;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.ItemClickListener;

public class ListFragment extends BaseFragment implements ItemClickListener
{
	public RecyclerView recyclerView;

	@Override
	public void onItemClick(int requestCode, int resultCode, Object vh)
	{

	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (recyclerView != null)
		{
			recyclerView.setAdapter(null);
			recyclerView = null;
		}
	}
}
