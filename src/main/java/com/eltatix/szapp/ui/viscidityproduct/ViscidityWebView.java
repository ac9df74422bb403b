package com.eltatix.szapp.ui.viscidityproduct;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The web page on page two of a SlidingMenu. It keeps the touch while it can scroll, and hands
 * it back to the SlidingMenu when pulled down at its top, so that page one comes back.
 */
public class ViscidityWebView extends WebView {

    private float oldY;

    public ViscidityWebView(Context context) {
        super(context);
    }

    public ViscidityWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                oldY = ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (getScrollY() == 0 && ev.getY() > oldY) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
