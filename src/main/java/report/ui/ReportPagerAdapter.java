/*
 * Supplies the three pages for ReportDetailFragment's ViewPager: today, the last seven days and
 * the last thirty days. titles and intervals are parallel arrays, so index 1 pairs the seven-day
 * title with interval 7.
 */
package report.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentPagerAdapter;

import com.brivanix.kuaibao.R;

import app.data.UserInfo;
import app.im.session.SessionManager;
import app.vip.VipTipsFragment;

public class ReportPagerAdapter extends FragmentPagerAdapter {
    public final ReportDetailFragment owner;
    public final String[] titles;
    public final int[] intervals;

    public ReportPagerAdapter(ReportDetailFragment fragment, FragmentManager manager, int behavior) {
        super(manager, behavior);
        owner = fragment;
        titles = new String[] {
            fragment.getString(R.string.interval_today),
            fragment.getString(R.string.interval_lastest_seven),
            fragment.getString(R.string.interval_lastest_thirty),
        };
        intervals = new int[] { 1, 7, 30 };
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * Position 2, the thirty-day page, is a summary only when the UserInfo under
     * UserInfo.currentUid is VIP; otherwise it is a VipTipsFragment.
     */
    @Override
    public Fragment getItem(int position) {
        if (position == 2) {
            UserInfo userInfo = SessionManager.getUserInfo(UserInfo.currentUid);
            if (!userInfo.isVip()) {
                return new VipTipsFragment();
            }
        }
        return newFragment(owner.userId, intervals[position]);
    }

    /**
     * owner.userId is read when the page is built. It travels with the day count under the two
     * keys that ReportSummaryFragment reads in onViewCreated.
     */
    private Fragment newFragment(String userId, int day) {
        Fragment fragment = new ReportSummaryFragment();
        Bundle arg = new Bundle();
        arg.putString("key_bundle_user_id", userId);
        arg.putInt("key_bundle_interval", day);
        fragment.setArguments(arg);
        return fragment;
    }
}
