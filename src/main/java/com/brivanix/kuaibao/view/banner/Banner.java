package com.brivanix.kuaibao.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.widget.indicator.BannerIndicator;

/**
 * A row of slides shown one at a time, turned every loopTime ms while looping, with an optional
 * indicator view on top.
 */
public class Banner extends FrameLayout implements Runnable {
    public long loopTime = 3000L;
    public BannerIndicator indicator;
    public final RecyclerView pager;
    public int current;
    public boolean looping;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new RecyclerView(context);
        pager.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        showPage(position);
                    }
                }
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        pager.setAdapter(adapter);
        setVisibility(VISIBLE);
        showPage(0);
        pager.scrollToPosition(0);
    }

    public void showPage(int position) {
        current = position;
        if (indicator != null && pager.getAdapter() != null) {
            indicator.onPageChanged(pager.getAdapter().getItemCount(), position);
        }
    }

    /** Starts turning the slides; with restart the wait starts over. */
    public void startLoop(boolean restart) {
        if (restart || !looping) {
            removeCallbacks(this);
            looping = true;
            postDelayed(this, loopTime);
        }
    }

    public void stopLoop() {
        looping = false;
        removeCallbacks(this);
    }

    @Override
    public void run() {
        RecyclerView.Adapter adapter = pager.getAdapter();
        if (!looping || adapter == null || adapter.getItemCount() < 2) {
            return;
        }
        int next = (current + 1) % adapter.getItemCount();
        pager.smoothScrollToPosition(next);
        showPage(next);
        postDelayed(this, loopTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(this);
    }
}
