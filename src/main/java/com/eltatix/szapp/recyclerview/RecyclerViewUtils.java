package com.eltatix.szapp.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Header view and row positions of a RecyclerView whose adapter is a
 * HeaderAndFooterRecyclerViewAdapter.
 */
public class RecyclerViewUtils {

    /** Puts view above the rows, once. */
    public static void setHeaderView(RecyclerView recyclerView, View view) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            HeaderAndFooterRecyclerViewAdapter wrapper = (HeaderAndFooterRecyclerViewAdapter) adapter;
            if (wrapper.getHeaderViewsCount() == 0) {
                wrapper.addHeaderView(view);
            }
        }
    }

    /** The holder's position in the wrapped (inner) adapter, i.e. in the list's data. */
    public static int getAdapterPosition(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            return holder.getAdapterPosition()
                    - ((HeaderAndFooterRecyclerViewAdapter) adapter).getHeaderViewsCount();
        }
        return holder.getAdapterPosition();
    }
}
