/*
 * As the list scrolls, tracks the highest position on screen; once scrolling stops with that
 * position at the adapter's last item, calls onLoadNextPage with the list. onScrolled must run
 * before onScrollStateChanged can trigger, because only onScrolled updates the stored position.
 */
package com.eltatix.szapp.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Calls onLoadNextPage when the list comes to rest with its last row in view. Works with linear,
 * grid and staggered grid layouts.
 */
public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener
        implements OnListLoadNextPageListener {

    /**
     * Stays 0 for layout managers other than linear (grid is a kind of linear) or staggered.
     */
    private int lastVisibleItemPosition;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Gives one position per span; the largest is the last row shown, or -1 when none is
            // shown.
            int[] last = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            int max = -1;
            for (int position : last) {
                max = Math.max(max, position);
            }
            lastVisibleItemPosition = max;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // Example: with 20 items and 19 last visible, 19 >= 20 - 1, so the next page is asked for.
        // A list with no children never triggers.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.getChildCount() > 0
                && lastVisibleItemPosition >= layoutManager.getItemCount() - 1) {
            onLoadNextPage(recyclerView);
        }
    }

    /**
     * Does nothing here; the loading has to come from an override.
     */
    @Override
    public void onLoadNextPage(View view) {
    }
}
