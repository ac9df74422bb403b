package com.eltatix.szapp.ui.viscidityproduct;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ScrollView;

/**
 * ScrollView that stops its grandparent from taking the touch while it can scroll. It hands the
 * touch back when dragged upward at the bottom position.
 */
public class ViscidityScrollViewPageOne extends ScrollView {

    /** Current vertical scroll offset. */
    private int t;

    /** Y position of the last touch-down. */
    public float oldY;

    private int mScreenHeight;

    public ViscidityScrollViewPageOne(Context context) {
        this(context, null);
    }

    public ViscidityScrollViewPageOne(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViscidityScrollViewPageOne(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The screen height less 200 px; for example, 1920
        // gives 1720.
        mScreenHeight = dm.heightPixels - 200;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch(ev.getAction()){
        case MotionEvent.ACTION_DOWN:
            // Needs a child and a grandparent. This only applies when the content is taller than
            // the view.
            if(getChildAt(0).getHeight() > getMeasuredHeight()){
                getParent().getParent().requestDisallowInterceptTouchEvent(true);
            }
            // Recorded only on touch-down, so the move delta is measured from where the touch
            // started.
            oldY = ev.getY();
            break;
        case MotionEvent.ACTION_UP:
            if(getChildAt(0).getHeight() > getMeasuredHeight()){
                getParent().getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            float Y = ev.getY();
            float Ys = Y - oldY;
            int sh = getChildAt(0).getMeasuredHeight();
            // Content height left below the scroll offset. For example, content 3440 scrolled to
            // 1720 leaves 1720.
            int p = sh - t;
            // Dragging upwards at the bottom hands the touch back to the parent.
            if (Ys < 0) {
                // The touch is released once the remaining height fits within the view's own
                // height.
                if (p <= getHeight()){
                    getParent().getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Scrolls back to the top.
     */
    public void closeMenu() {
            smoothScrollTo(0, 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Stores the latest offset so the move check uses the current position.
        this.t = t;
        super.onScrollChanged(l, t, oldl, oldt);
    }

}
