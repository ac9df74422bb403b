/*
 * A custom View that draws adapter items with the current one at the vertical centre and its
 * neighbours above and below, all sized from textSize. Touch drags build up a pixel offset that
 * onDraw uses to slide the rows. On release, the offset is rounded to whole items and applied
 * through setCurrentItem, which wraps or clamps the index and notifies listeners only on a change.
 * The adapter must be set before setCurrentItem has any effect.
 */
package com.eltatix.szapp.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: it shows the items of a WheelAdapter, the current one in the middle
 * between two lines. Dragging turns it; on release it settles on the nearest item and tells the
 * OnWheelChangedListeners. A cyclic wheel runs round from the last item to the first.
 */
public class WheelView extends View {

    /**
     * The number of rows the measured height holds; onDraw draws one extra row above and below so
     * that rows sliding in during a drag show.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private String label;
    private int textSize;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;
    /**
     * Pixels dragged since the finger went down, positive downward; zero when no drag is under
     * way.
     */
    private float dragOffset;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The default text size, 18 sp converted to pixels.
        textSize = (int) (18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** Text shown after the current item, e.g. "时". */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /** The item text size, in pixels. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (cyclic) {
            // The double modulo keeps negatives in range: with 24 items, -1 becomes 23 and 25
            // becomes 1.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        // Listeners hear only real changes, with the old and the new index.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    private int itemHeight() {
        return textSize * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
        int labelLength = label == null ? 0 : label.length() + 1;
        // Width in text-size units: item characters (at least 2), label characters plus a gap,
        // plus 2 for margins. Example: textSize 40 and label ":00" give (2 + 4 + 2) * 40 = 320 px,
        // and the height is 80 * 5 = 400 px.
        int width = (maxLength + labelLength + 2) * textSize;
        int height = itemHeight() * VISIBLE_ITEMS;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        int itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        // Splits the drag into whole items and leftover pixels. With item height 80 and offset
        // 200, shift is 2 and rest is 40, so the item two before the current one is drawn 40 px
        // below centre.
        int shift = (int) (dragOffset / itemHeight);
        float rest = dragOffset - shift * itemHeight;
        int middle = currentItem - shift;
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = middle + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + rest;
            boolean isCurrent = i == 0;
            paint.setColor(isCurrent ? Color.BLACK : Color.GRAY);
            if (isCurrent && label != null) {
                text = text + label;
            }
            // The baseline is lowered by a third of the text size so the glyphs sit roughly
            // centred on y.
            canvas.drawText(text, centerX, y + textSize / 3f, paint);
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragOffset = 0;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rounds to whole items; dragging up (a negative offset) moves to later items. An
                // offset of -130 at item height 80 rounds to -2, giving currentItem + 2.
                int steps = Math.round(dragOffset / itemHeight());
                dragOffset = 0;
                setCurrentItem(currentItem - steps);
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
