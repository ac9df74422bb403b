/*
 * Turns taps on a text field's compound drawables, and every edit of its text, into calls to two
 * optional listeners. onTouchEvent passes each released touch to drawableAt, which maps the point
 * to a side. The text watcher forwards each change to the TextChangeListener. While either
 * listener is null, its events are dropped.
 */
package com.eltatix.szapp.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that reports taps on its compound drawables (e.g. a search icon at the left, a
 * clear or search icon at the right) and every change of its text.
 */
public class CustomEditText extends EditText {

    public interface DrawableClickListener {

        enum DrawablePosition {
            TOP, BOTTOM, LEFT, RIGHT
        }

        void onClick(DrawablePosition target);
    }

    public interface TextChangeListener {
        void textChange(CharSequence s);
    }

    private DrawableClickListener drawableClickListener;
    private TextChangeListener textChangeListener;

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The watcher is added once, in the constructor, and reads the listener field on each
        // change, so a listener set later still receives edits.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChangeListener != null) {
                    textChangeListener.textChange(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.drawableClickListener = listener;
    }

    public void setTextChangeListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release of a touch is tested, and only when a listener is set, so presses and
        // drags reach the EditText unchanged.
        if (event.getAction() == MotionEvent.ACTION_UP && drawableClickListener != null) {
            DrawableClickListener.DrawablePosition target = drawableAt((int) event.getX(), (int) event.getY());
            if (target != null) {
                drawableClickListener.onClick(target);
                // Turning the release into a cancel before super sees it keeps the EditText from
                // treating the icon tap as an ordinary tap in the text.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    /** Which compound drawable, if any, lies under the point (view coordinates). */
    private DrawableClickListener.DrawablePosition drawableAt(int x, int y) {
        // Sides are tested in the order left, right, top, bottom, and the first match wins. Left
        // and right test only x, and top and bottom only y, so a tap anywhere along a drawable's
        // strip counts.
        Drawable[] drawables = getCompoundDrawables();
        Rect bounds;
        if (drawables[0] != null) {
            bounds = drawables[0].getBounds();
            // For example, with paddingLeft 10, an icon 24 wide and drawable padding 8, any x from
            // 10 to 42 reports LEFT.
            if (x >= getPaddingLeft() && x <= getPaddingLeft() + bounds.width() + getCompoundDrawablePadding()) {
                return DrawableClickListener.DrawablePosition.LEFT;
            }
        }
        if (drawables[2] != null) {
            bounds = drawables[2].getBounds();
            int right = getWidth() - getPaddingRight();
            if (x <= right && x >= right - bounds.width() - getCompoundDrawablePadding()) {
                return DrawableClickListener.DrawablePosition.RIGHT;
            }
        }
        if (drawables[1] != null) {
            bounds = drawables[1].getBounds();
            if (y >= getPaddingTop() && y <= getPaddingTop() + bounds.height()) {
                return DrawableClickListener.DrawablePosition.TOP;
            }
        }
        if (drawables[3] != null) {
            bounds = drawables[3].getBounds();
            int bottom = getHeight() - getPaddingBottom();
            if (y <= bottom && y >= bottom - bounds.height()) {
                return DrawableClickListener.DrawablePosition.BOTTOM;
            }
        }
        return null;
    }
}
