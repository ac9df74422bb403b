/*
 * Gives header and footer positions of the wrapped adapter mSpanSize grid columns and every other
 * position one.
 */
package com.eltatix.szapp.recyclerview;

import android.support.v7.widget.GridLayoutManager;

public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private HeaderAndFooterRecyclerViewAdapter adapter;

    private int mSpanSize = 1;

    public HeaderSpanSizeLookup(HeaderAndFooterRecyclerViewAdapter adapter, int spanSize) {
        this.adapter = adapter;
        this.mSpanSize = spanSize;

    }

    @Override
    public int getSpanSize(final int position) {
        boolean isHeaderOrFooter = adapter.isHeader(position) || adapter.isFooter(position);
        // With spanSize 3 on a three-column grid, a header at position 0 gets 3 and fills its row.
        return isHeaderOrFooter ? mSpanSize : 1;
    }
}
