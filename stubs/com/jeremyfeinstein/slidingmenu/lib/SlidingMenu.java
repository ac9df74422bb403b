/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), which no registry serves. A small
 * replacement written for this project from its callers (ui/product/DetailsActivity,
 * ui/product/DetailNetWorkActivity, ui/shop/ShopActivity, ui/shop/ShopNetworkActivity,
 * ui/shop/ShopRecyclerListActivity): a FrameLayout that takes over the activity's content and lays a
 * menu panel over it from the side. The panel is as wide as this view less the behind offset; it
 * slides in on showMenu() and out on showContent() or a tap on the uncovered content.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** Menu on the right side. */
    public static final int RIGHT = 1;
    /** No gesture on the content opens the menu. */
    public static final int TOUCHMODE_NONE = 2;
    /** attachToActivity: wrap the activity's content view (below the title bar). */
    public static final int SLIDING_CONTENT = 1;

    private static final int SLIDE_MILLIS = 250;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout menuFrame;
    private int mode;
    private int touchModeAbove = TOUCHMODE_NONE;
    private int behindOffset;
    private boolean fadeEnabled;
    private float fadeDegree;
    private boolean menuShowing;
    private boolean closingOnTap;

    private OnOpenedListener onOpenedListener;
    private OnCloseListener onCloseListener;

    public SlidingMenu(Context context) {
        super(context);
        menuFrame = new FrameLayout(context);
        menuFrame.setClickable(true); // touches on the panel never reach the content below
        menuFrame.setVisibility(View.GONE);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
    }

    public void setMode(int mode) {
        this.mode = mode;
        ((LayoutParams) menuFrame.getLayoutParams()).gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        requestLayout();
    }

    /** The width of content left uncovered when the menu shows. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getContext().getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    /** How faint the panel starts when it slides in (0 none, 1 fully transparent). */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    /** Only TOUCHMODE_NONE is used: the menu opens by showMenu() alone. */
    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    /** Moves the activity's content view into this layout and puts this layout in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (contentParent.getChildCount() > 0) {
            View content = contentParent.getChildAt(0);
            contentParent.removeViewAt(0);
            addView(content, indexOfChild(menuFrame));
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        menuFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, true);
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        this.onOpenedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.onCloseListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        menuFrame.animate().cancel();
        menuFrame.setVisibility(View.VISIBLE);
        float hidden = hiddenTranslation();
        if (hidden != 0) {
            menuFrame.setTranslationX(hidden);
            menuFrame.setAlpha(fadeEnabled ? 1f - fadeDegree : 1f);
            menuFrame.animate().translationX(0).alpha(1f).setDuration(SLIDE_MILLIS);
        }
        if (onOpenedListener != null) {
            onOpenedListener.onOpened();
        }
    }

    public void showContent() {
        if (!menuShowing) {
            return;
        }
        menuShowing = false;
        menuFrame.animate().cancel();
        menuFrame.animate().translationX(hiddenTranslation())
                .alpha(fadeEnabled ? 1f - fadeDegree : 1f).setDuration(SLIDE_MILLIS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (!menuShowing) {
                            menuFrame.setVisibility(View.GONE);
                        }
                    }
                });
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    /** The panel's offset when it lies just outside its side of this view. */
    private float hiddenTranslation() {
        int width = menuWidth(getWidth());
        return mode == RIGHT ? width : -width;
    }

    private int menuWidth(int width) {
        return Math.max(0, width - getPaddingLeft() - getPaddingRight() - behindOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (menuFrame.getVisibility() != View.GONE) {
            int menuWidth = menuWidth(getMeasuredWidth());
            int menuHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            menuFrame.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(menuHeight, MeasureSpec.EXACTLY));
        }
    }

    /** While the menu shows, a tap on the uncovered content closes it and goes no further. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (menuShowing && ev.getActionMasked() == MotionEvent.ACTION_DOWN && !overMenu(ev)) {
            closingOnTap = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (closingOnTap) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                closingOnTap = false;
                if (action == MotionEvent.ACTION_UP) {
                    showContent();
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean overMenu(MotionEvent ev) {
        float x = ev.getX();
        return x >= menuFrame.getLeft() + menuFrame.getTranslationX()
                && x < menuFrame.getRight() + menuFrame.getTranslationX();
    }
}
