/*
 * Lays out adapter items side by side and scrolls them through a single horizontal offset,
 * offsetX. Gestures and the fling only change offsetX and request a layout. onLayout then recycles
 * the children into a scrap queue, rebuilds the row from the adapter, clamps the offset and
 * attaches only the items that overlap the visible width. childPositions keeps the adapter
 * position of each attached child in child order, which is how a tap is mapped back to an item.
 */
package com.eltatix.szapp.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A list laid out in a row that scrolls sideways (drag and fling); a tap on an item reports it to
 * the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private int offsetX;
    /**
     * The largest allowed offset: total item width minus the view width, floored at 0. It is
     * recomputed in each layout and used as the fling's upper bound.
     */
    private int maxX;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final LinkedList<View> scrapViews = new LinkedList<View>();
    private final List<Integer> childPositions = new ArrayList<Integer>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Invalidated data makes the old position meaningless, so the row returns to its start
            // and any fling stops.
            offsetX = 0;
            scroller.forceFinished(true);
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so the offset grows and the
                // row follows the finger. Bounds are enforced later, in onLayout.
                offsetX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling has negative velocity but must
                // raise the offset. The scroller keeps the offset between 0 and maxX.
                scroller.fling(offsetX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        int position = childPositions.get(i);
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // The old adapter's observer is removed so its data changes no longer relayout this
            // view. Scrap views are dropped because they came from the old adapter.
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        offsetX = 0;
        scroller.forceFinished(true);
        scrapViews.clear();
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // Children see each event first. The gesture detector then gets every event, even one a
        // child consumed, so a drag that starts on an item still scrolls the row.
        return gestureDetector.onTouchEvent(ev) || handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            scrapViews.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        childPositions.clear();
        if (adapter == null) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            offsetX = scroller.getCurrX();
        }
        int width = right - left;
        int height = bottom - top;
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);

        // widths of all items first, so the scroll offset can be kept within the row
        List<View> views = new ArrayList<View>();
        int total = 0;
        for (int position = 0; position < adapter.getCount(); position++) {
            View child = adapter.getView(position, scrapViews.poll(), this);
            child.measure(widthSpec, heightSpec);
            views.add(child);
            total += child.getMeasuredWidth();
        }
        // For example, five items 100 px wide in a 320 px view give a total of 500 and a maxX of
        // 180. An offset of 250 is clamped to 180, so the last item ends at the right edge.
        maxX = Math.max(0, total - width);
        offsetX = Math.max(0, Math.min(offsetX, maxX));

        int x = -offsetX;
        for (int position = 0; position < views.size(); position++) {
            View child = views.get(position);
            int w = child.getMeasuredWidth();
            // An item is attached only if some part of it lies between 0 and width; the others go
            // back to scrap for the next layout.
            if (x + w > 0 && x < width) {
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
                child.layout(x, 0, x + w, child.getMeasuredHeight());
                childPositions.add(position);
            } else {
                scrapViews.add(child);
            }
            x += w;
        }
        // While a fling runs, each layout posts another, so layouts repeat frame by frame until
        // the scroller finishes.
        if (!scroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }
}
