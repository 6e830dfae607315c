/*
 * Fragment base that binds a ViewPager built from createAdapter to a TabLayout, draws a gradient
 * indicator under the selected tab, and exposes the visible page as its current child for back and
 * result routing.
 */
package app.ui.base;

import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import androidx.viewpager.widget.PagerAdapter;

import com.brivanix.kuaibao.R;
import com.google.android.material.tabs.TabLayout;

public abstract class TabbedFragment extends BaseFragment
{
	public TabLayout tabLayout;
	public ViewPager viewPager;

	@Override
	public BaseFragment getCurrentChild()
	{
		// Valid only between onViewCreated and onDestroyView, and every page the adapter returns
		// must be a BaseFragment or the cast fails.
		return (BaseFragment)viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
	}

	public abstract PagerAdapter createAdapter();

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		viewPager = null;
		tabLayout = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The layout must contain views with the ids pager and tabs.
		viewPager = view.findViewById(R.id.pager);
		// The adapter is set before setupWithViewPager so the tabs are built from its pages.
		viewPager.setAdapter(createAdapter());

		tabLayout = view.findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		// Gradient indicator that ignores tinting applied by the TabLayout
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0xFFFB4274, 0xFF3492FC, 0xFF6234FC }) {
			@Override
			public void setColorFilter(int color, PorterDuff.Mode mode)
			{

			}

			@Override
			public void setColorFilter(ColorFilter colorFilter)
			{

			}

			@Override
			public void setTintList(ColorStateList tint)
			{

			}
		};
		tabLayout.setSelectedTabIndicator(gradientDrawable);
	}
}
