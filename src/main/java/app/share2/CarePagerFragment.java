/*
 * Hosts a two-page pager whose first page shows the group's share code and whose second shows its
 * QR code. Both pages receive the same arguments as this fragment.
 */
package app.share2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentPagerAdapter;

import com.brivanix.kuaibao.R;

import app.ui.base.TabbedFragment;

public class CarePagerFragment extends TabbedFragment {

    public static final int DEFAULT_TAB = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = view.getContext().getResources().getDimensionPixelOffset(R.dimen.title_bar_height);
    }

    @Override
    public androidx.viewpager.widget.PagerAdapter createAdapter() {
        String[] titles = new String[]{
                getString(R.string.care_via_code),
                getString(R.string.care_via_qr)
        };
        // The value 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the
        // visible page is resumed; the code page therefore starts its invite request only when
        // shown.
        return new FragmentPagerAdapter(getChildFragmentManager(), 1) {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                // Any position other than 0 yields the QR page, and getCount limits positions to 0
                // and 1.
                if (position == 0) {
                    fragment = new CareCodeFragment();
                } else {
                    fragment = new CareQrFragment();
                }

                fragment.setArguments(getArguments());
                return fragment;
            }
        };
    }
}
