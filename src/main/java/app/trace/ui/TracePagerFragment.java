/*
 * Hosts three tabs of trace lists for one user, covering today, the last seven days and the last
 * thirty days. The pager adapter builds a TraceListFragment for each tab with the uid and the
 * matching day count, except that the thirty-day tab becomes a VipTipsFragment when the signed-in
 * user is not a VIP.
 */
package app.trace.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import androidx.fragment.app.FragmentPagerAdapter;

import com.brivanix.kuaibao.R;

import app.im.session.SessionManager;
import app.data.UserInfo;
import app.ui.base.TabbedFragment;
import app.vip.VipTipsFragment;

public class TracePagerFragment extends TabbedFragment {
    public static final int DEFAULT_PAGE = 0;

    public String uid;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // This uid is handed to each child list; a null uid makes TraceListFragment skip
            // loading.
            uid = bundle.getString("uid");
        }
    }

    @Override
    public PagerAdapter createAdapter() {
        // Behavior value 1 lets only the current page's fragment reach the resumed state, so a
        // tab's onResume load runs when that tab is shown.
        return new FragmentPagerAdapter(getChildFragmentManager(), 1) {
            public final String[] tabTitles = {
                    getString(R.string.interval_today),
                    getString(R.string.interval_lastest_seven),
                    getString(R.string.interval_lastest_thirty)
            };

            // Indexed in step with tabTitles, so position 1 sends an interval of 7.
            final int[] intervals = new int[]{1, 7, 30};

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                // FragmentPagerAdapter calls getItem only when no fragment exists yet for a
                // position, so the VIP check is made when the tab's fragment is first created.
                if (position == 2 && !SessionManager.getUserInfo(UserInfo.currentUid).isVip()) {
                    // 30天轨迹
                    fragment = new VipTipsFragment();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", uid);
                    bundle.putInt("interval", intervals[position]);
                    fragment = new TraceListFragment();
                    fragment.setArguments(bundle);
                }
                return fragment;
            }
        };
    }

}
