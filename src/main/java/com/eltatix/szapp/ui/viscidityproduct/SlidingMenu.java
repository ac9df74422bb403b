package com.eltatix.szapp.ui.viscidityproduct;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Two pages, one above the other, each as high as this view: page one (the product, usually a
 * ViscidityScrollViewPageOne) and page two (holding a ViscidityWebView with the web detail).
 * Layout: this view > one vertical LinearLayout > the two pages. Pulling page one up past its
 * bottom, or toggleMenu, opens page two; pulling page two down at its top, or toggleMenu again,
 * goes back. A drag released past half a page goes on to the other page.
 */
public class SlidingMenu extends ScrollView {

    public interface SwitchListener {
        void onWebViewOpenOrClose(boolean ispageOne);
    }

    public interface WebViewListener {
        /** Called each time page two opens, with its web view. */
        void setWebViewUrlListener(ViscidityWebView detailsPageWebView);
    }

    private SwitchListener switchListener;
    private WebViewListener webViewListener;
    private boolean isPageOne = true;
    private int pageHeight;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
    }

    public void setRefreshListener(SwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    public void setWebViewListener(WebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    /**
     * Opens page two from page one, and goes back to page one from page two.
     */
    public void toggleMenu() {
        showPage(!isPageOne);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        if (height != pageHeight && getChildCount() > 0) {
            pageHeight = height;
            ViewGroup pages = (ViewGroup) getChildAt(0);
            for (int i = 0; i < pages.getChildCount(); i++) {
                pages.getChildAt(i).getLayoutParams().height = height;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            showPage(getScrollY() < pageHeight / 2);
        }
        return handled;
    }

    /** The pages snap into place; no momentum. */
    @Override
    public void fling(int velocityY) {
    }

    private void showPage(boolean pageOne) {
        smoothScrollTo(0, pageOne ? 0 : pageHeight);
        if (pageOne == isPageOne) {
            return;
        }
        isPageOne = pageOne;
        if (switchListener != null) {
            switchListener.onWebViewOpenOrClose(pageOne);
        }
        if (!pageOne && webViewListener != null) {
            ViscidityWebView webView = findWebView(this);
            if (webView != null) {
                webViewListener.setWebViewUrlListener(webView);
            }
        }
    }

    private static ViscidityWebView findWebView(View view) {
        if (view instanceof ViscidityWebView) {
            return (ViscidityWebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViscidityWebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
