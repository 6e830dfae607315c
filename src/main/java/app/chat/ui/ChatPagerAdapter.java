/*
 * Supplies two tabs to ChatPagerFragment, both titled from string resources. Position 0 shows the
 * session list and any other position shows moments.
 */
package app.chat.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brivanix.kuaibao.R;

import app.moment.list.MomentFragment;

public class ChatPagerAdapter extends FragmentPagerAdapter {
    public final String[] titles;
    public final ChatPagerFragment owner;

    public ChatPagerAdapter(ChatPagerFragment fragment, FragmentManager fm, int behavior) {
        super(fm, behavior);
        owner = fragment;
        // The length of titles fixes the page count at 2, so a new tab needs both a title here and
        // a branch in getItem.
        titles = new String[]{fragment.getString(R.string.tab_chat), fragment.getString(R.string.tab_moment)};
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            // A fresh fragment is built on each call; FragmentPagerAdapter only calls getItem when
            // it holds no fragment for that position.
            return new SessionListFragment();
        } else {
            return new MomentFragment();
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
