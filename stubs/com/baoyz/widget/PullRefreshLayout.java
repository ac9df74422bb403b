/*
 * Stand-in for PullRefreshLayout (com.baoyz.widget), which no registry serves. A small replacement
 * written for this project from its callers (the list screens under ui/social, ui/shop, ui/product,
 * ui/letter): it holds one scrolling child (the list); pulling down while the list is at its top
 * drags the list down, and letting go beyond a threshold shows a spinner and calls
 * OnRefreshListener.onRefresh(). setRefreshing turns the spinner on or off without calling the
 * listener.
 */
package com.baoyz.widget;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class PullRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** How much of the finger's travel moves the list. */
    private static final float DRAG_RATE = 0.5f;

    private final ProgressBar indicator;
    private final int indicatorSize;
    /** Offset of the list while refreshing; also the pull needed to start a refresh. */
    private final int refreshOffset;
    private final int maxOffset;
    private final int touchSlop;

    private OnRefreshListener listener;
    private boolean refreshing;
    private int currentOffset;

    private boolean beingDragged;
    private int activePointerId = -1;
    private float initialY;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        indicatorSize = (int) (40 * density);
        refreshOffset = (int) (64 * density);
        maxOffset = (int) (128 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The spinner is a plain indeterminate ProgressBar; the library's layout instead draws its
        // own refresh drawable in one of several styles.
        indicator = new ProgressBar(context);
        indicator.setIndeterminate(true);
        indicator.setVisibility(View.GONE);
        addView(indicator, new LayoutParams(indicatorSize, indicatorSize));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Shows or hides the refreshing state; does not call the listener. Callers on a background
     * thread (AA @Background) get the change made on the view's own thread, as the views need.
     */
    public void setRefreshing(final boolean refreshing) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    setRefreshing(refreshing);
                }
            });
            return;
        }
        this.refreshing = refreshing;
        beingDragged = false;
        moveTo(refreshing ? refreshOffset : 0);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** The list: the first child that is not the spinner. */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != indicator) {
                return child;
            }
        }
        return null;
    }

    private boolean canTargetScrollUp() {
        View target = getTarget();
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        View target = getTarget();
        if (target != null) {
            int w = Math.max(0, width - getPaddingLeft() - getPaddingRight());
            int h = Math.max(0, height - getPaddingTop() - getPaddingBottom());
            target.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        indicator.measure(MeasureSpec.makeMeasureSpec(indicatorSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(indicatorSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = getTarget();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (target != null) {
            target.layout(left, top + currentOffset,
                    left + target.getMeasuredWidth(), top + currentOffset + target.getMeasuredHeight());
        }
        int indicatorLeft = (getMeasuredWidth() - indicatorSize) / 2;
        int indicatorTop = indicatorTop();
        indicator.layout(indicatorLeft, indicatorTop, indicatorLeft + indicatorSize, indicatorTop + indicatorSize);
    }

    /** The spinner sits in the middle of the gap opened above the list. */
    private int indicatorTop() {
        return getPaddingTop() + (currentOffset - indicatorSize) / 2;
    }

    /**
     * The list and spinner jump straight to the new offset here, whereas the library animates the
     * list back to the top or to the refreshing position.
     */
    private void moveTo(int offset) {
        View target = getTarget();
        if (target != null) {
            target.offsetTopAndBottom(offset - currentOffset);
        }
        currentOffset = offset;
        indicator.offsetTopAndBottom(indicatorTop() - indicator.getTop());
        indicator.setVisibility(offset > 0 || refreshing ? View.VISIBLE : View.GONE);
        indicator.setAlpha(refreshing ? 1f : Math.min(1f, (float) offset / refreshOffset));
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canTargetScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                initialY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    return false;
                }
                if (ev.getY(index) - initialY > touchSlop) {
                    initialY += touchSlop;
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                activePointerId = -1;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                initialY = ev.getY();
                beingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    return false;
                }
                float dy = ev.getY(index) - initialY;
                if (!beingDragged && dy > touchSlop && !canTargetScrollUp()) {
                    initialY += touchSlop;
                    dy -= touchSlop;
                    beingDragged = true;
                }
                if (beingDragged) {
                    moveTo((int) Math.max(0, Math.min(maxOffset, dy * DRAG_RATE)));
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int index = ev.getActionIndex();
                if (ev.getPointerId(index) == activePointerId) {
                    // Another finger takes over from where the list is now.
                    int other = index == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(other);
                    initialY = ev.getY(other) - currentOffset / DRAG_RATE;
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean pulledFar = beingDragged && currentOffset >= refreshOffset
                        && ev.getActionMasked() == MotionEvent.ACTION_UP;
                beingDragged = false;
                activePointerId = -1;
                if (pulledFar) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    moveTo(0);
                }
                return true;
            }
        }
        return false;
    }
}
