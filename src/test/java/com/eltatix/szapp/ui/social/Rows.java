package com.eltatix.szapp.ui.social;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eltatix.szapp.recyclerview.HeaderAndFooterRecyclerViewAdapter;

import org.robolectric.shadows.ShadowLooper;

/** Rows of the social screens' lists, as a person reaches them. */
public final class Rows {

    private Rows() {
    }

    /** The inner adapter of a list that may carry a header and a footer. */
    @SuppressWarnings("unchecked")
    public static <T extends RecyclerView.Adapter> T of(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        return (T) (adapter instanceof HeaderAndFooterRecyclerViewAdapter
                ? ((HeaderAndFooterRecyclerViewAdapter) adapter).getInnerAdapter() : adapter);
    }

    /** The view of the list's i-th item (headers not counted), scrolled into view. */
    public static View at(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        int position = i + (adapter instanceof HeaderAndFooterRecyclerViewAdapter
                ? ((HeaderAndFooterRecyclerViewAdapter) adapter).getHeaderViewsCount() : 0);
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
