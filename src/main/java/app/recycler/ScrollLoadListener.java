/*
 * Loads more timeline rows once scrolling settles after a downward move. onScrolled records the direction
 * of each scroll step. When the state is idle and findLastVisibleItemPosition() equals getItemCount()-1, onScrollStateChanged passes the last AppUsage id
 * to the fragment as lastId and calls loadMore.
 */
package app.recycler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppUsage;
import app.usage.timeline.UsageTimelineFragment;
import app.usage.timeline.UsageTimelineFragment.ScrollListener;

public abstract class ScrollLoadListener extends RecyclerView.OnScrollListener {

    public boolean scrolledDown = false;

    @Override
    public void onScrollStateChanged(RecyclerView list, int state) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) list.getLayoutManager();
        if(state==RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastVisibleItemPosition()==layoutManager.getItemCount()-1){
            // Requires the latest scroll step to have been downward; the cast below assumes this
            // object is a UsageTimelineFragment.ScrollListener.
            if(scrolledDown){
                // Load data when scroll to the end of the list
                ScrollListener listener = (ScrollListener) this;
                AppUsage last = listener.fragment.adapter.getLastItem();
                if(last!=null){
                    UsageTimelineFragment fragment = listener.fragment;
                    fragment.lastId = last.id;
                    fragment.loadMore();
                }
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView list, int dx, int dy) {
        scrolledDown = dy>0;
    }
}
