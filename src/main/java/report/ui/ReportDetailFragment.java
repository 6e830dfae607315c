/*
 * Hosts a tabbed ViewPager of report summaries for one user, whose id comes from the
 * key_bundle_user_id argument.
 */
package report.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.brivanix.kuaibao.R;
import com.google.android.material.tabs.TabLayout;

import app.ui.base.BaseFragment;

public class ReportDetailFragment extends BaseFragment {
    public TabLayout tabLayout;
    public ViewPager pager;
    public String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        pager = (ViewPager) view.findViewById(R.id.pager);
        tabLayout.setupWithViewPager(pager);
        // The adapter reads userId only when it builds a page, not when it is constructed. It uses
        // the child fragment manager, so the pages are children of this fragment.
        pager.setAdapter(new ReportPagerAdapter(this, getChildFragmentManager(), 1));
        // Opens on the first page, the one-day interval.
        pager.setCurrentItem(0);
        if (getArguments() != null) {
            userId = getArguments().getString("key_bundle_user_id");
        }
    }
}
