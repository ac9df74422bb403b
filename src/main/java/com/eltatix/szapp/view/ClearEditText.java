/*
 * Shows a clear icon while the field has focus and text. Focus changes and text edits both call
 * setClearIconVisible, which swaps only the right compound drawable and keeps the other three. A
 * tap released on the icon's strip empties the text, and that edit then hides the icon through the
 * text watcher.
 */
package com.eltatix.szapp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.eltatix.szapp.R;

/**
 * An EditText with a clear button at its right end, shown while it has focus and text; a tap on
 * the button empties it.
 */
public class ClearEditText extends EditText {

    private Drawable clearDrawable;
    /**
     * Mirrors the focus state from onFocusChanged, so the text watcher shows the icon only while
     * the user is editing; text set on an unfocused field leaves the icon hidden.
     */
    private boolean hasFocus;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A right-hand drawable given in the layout XML becomes the icon; the bundled resource is
        // used only when none is set.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.contacts_clear);
        }
        // setCompoundDrawables draws a drawable at its own bounds, so without this the icon would
        // have zero size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (hasFocus) {
                    setClearIconVisible(s.length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        hasFocus = focused;
        setClearIconVisible(focused && getText().length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit zone is the strip between the right padding and the text. For example, width
            // 300, paddingRight 10, an icon 24 wide and drawable padding 8 give totalPaddingRight
            // 42, so x must fall between 258 and 290.
            boolean onIcon = event.getX() > getWidth() - getTotalPaddingRight()
                    && event.getX() < getWidth() - getPaddingRight();
            if (onIcon) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    /** True while the field holds no text. */
    public boolean isEmpty() {
        return TextUtils.isEmpty(getText());
    }
}
