/*
 * Wraps an inner adapter and presents one combined list: header views first, then the inner rows,
 * then footer views. Positions are translated by the header count in both directions: bind calls
 * go down to the inner adapter at position minus headers, and the data observer forwards inner
 * change notices up at position plus headers. Headers and footers get reserved negative view types
 * that encode their index, so onCreateViewHolder can turn a type back into the stored view. In a
 * staggered grid, binding also sets each row's full-span flag.
 */
package com.eltatix.szapp.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list's adapter and shows header views before its rows and footer views after them.
 * Changes the inner adapter reports are passed on at their shifted positions.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header types run upward from MIN_VALUE and footer types upward from MIN_VALUE / 2, one per
     * view. The inner adapter's own view types must avoid these ranges, or its rows would be taken
     * for headers or footers.
     */
    private static final int TYPE_HEADER_VIEW = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER_VIEW = Integer.MIN_VALUE / 2;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter innerAdapter;
    private final List<View> headerViews = new ArrayList<View>();
    private final List<View> footerViews = new ArrayList<View>();
    private RecyclerView recyclerView;

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Example: with two headers, an inner insert of 3 items at 0 becomes an insert of 3 at
            // 2 in this list.
            notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Only a single moved item has a matching notify call, so moving a larger range falls
            // back to a full refresh.
            if (itemCount == 1) {
                notifyItemMoved(fromPosition + getHeaderViewsCount(), toPosition + getHeaderViewsCount());
            } else {
                notifyDataSetChanged();
            }
        }
    };

    @SuppressWarnings("rawtypes")
    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        innerAdapter.registerAdapterDataObserver(dataObserver);
    }

    @SuppressWarnings("rawtypes")
    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    /**
     * Adding or removing a view shifts positions and view types, so the whole list is refreshed.
     */
    public void addHeaderView(View header) {
        headerViews.add(header);
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        footerViews.add(footer);
        notifyDataSetChanged();
    }

    public void removeFooterView(View footer) {
        footerViews.remove(footer);
        notifyDataSetChanged();
    }

    public View getFooterView() {
        // Returns only the first footer, or null when there are none.
        return footerViews.isEmpty() ? null : footerViews.get(0);
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    public int getFooterViewsCount() {
        return footerViews.size();
    }

    public boolean isHeader(int position) {
        return position >= 0 && position < headerViews.size();
    }

    public boolean isFooter(int position) {
        // Footers come after the headers plus the inner rows; the upper bound keeps positions past
        // the end out.
        return position >= headerViews.size() + innerAdapter.getItemCount() && position < getItemCount();
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + innerAdapter.getItemCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            // Example: with 2 headers, 10 inner rows and 1 footer, position 1 gets MIN_VALUE + 1.
            // Position 5 asks the inner adapter for its row 3, and position 12 gets MIN_VALUE / 2
            // + 0.
            return TYPE_HEADER_VIEW + position;
        }
        int innerCount = innerAdapter.getItemCount();
        int innerPosition = position - headerViews.size();
        if (innerPosition < innerCount) {
            return innerAdapter.getItemViewType(innerPosition);
        }
        return TYPE_FOOTER_VIEW + innerPosition - innerCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reverses getItemViewType: the type minus the start of its range is the index into the
        // stored views.
        if (viewType >= TYPE_HEADER_VIEW && viewType < TYPE_HEADER_VIEW + headerViews.size()) {
            return new FixedViewHolder(headerViews.get(viewType - TYPE_HEADER_VIEW));
        }
        if (viewType >= TYPE_FOOTER_VIEW && viewType < TYPE_FOOTER_VIEW + footerViews.size()) {
            return new FixedViewHolder(footerViews.get(viewType - TYPE_FOOTER_VIEW));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int innerPosition = position - headerViews.size();
        // Header and footer holders show fixed views, so only inner rows are bound, but every row
        // still gets its span set.
        if (innerPosition >= 0 && innerPosition < innerAdapter.getItemCount()) {
            innerAdapter.onBindViewHolder(holder, innerPosition);
        }
        applyFullSpan(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Kept only so applyFullSpan can see which layout manager is in use; cleared on detach.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    /**
     * In a staggered grid, header and footer rows (or the rows the manager's span size lookup
     * gives the whole span) take the full width.
     */
    private void applyFullSpan(RecyclerView.ViewHolder holder, int position) {
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
            return;
        }
        StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        boolean fullSpan = isHeader(position) || isFooter(position);
        // When a span size lookup is set, it replaces the header/footer rule, and it is asked with
        // this adapter's positions, headers included.
        if (manager instanceof ExStaggeredGridLayoutManager) {
            GridLayoutManager.SpanSizeLookup lookup = ((ExStaggeredGridLayoutManager) manager).getSpanSizeLookup();
            if (lookup != null) {
                fullSpan = lookup.getSpanSize(position) >= manager.getSpanCount();
            }
        }
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        StaggeredGridLayoutManager.LayoutParams lp;
        // Existing staggered params are reused and other params are copied into staggered ones;
        // missing params become full width with wrapped content.
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            lp = (StaggeredGridLayoutManager.LayoutParams) params;
        } else if (params != null) {
            lp = new StaggeredGridLayoutManager.LayoutParams(params);
        } else {
            lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        lp.setFullSpan(fullSpan);
        // Set back on the view so the changed flag takes effect on the next layout.
        holder.itemView.setLayoutParams(lp);
    }

    /**
     * Holds a header or footer view as given; nothing is inflated or bound.
     */
    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
