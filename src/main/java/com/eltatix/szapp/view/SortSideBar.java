/*
 * Draws a vertical index of 28 labels, an up arrow, A to Z and "#", each given an equal slice of
 * the view's height, and turns touches into the label under the finger. dispatchTouchEvent maps
 * the touch height to a slice, stores it in choose and calls invalidate. onDraw then paints that
 * slice bold and in the highlight colour. While a finger moves, the listener and the optional text
 * view are told only when the slice changes; lifting or cancelling clears the highlight and hides
 * the text view.
 */
package com.eltatix.szapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z index bar beside a contact list: "↑" (top), A to Z and "#". Touching or sliding over a
 * letter reports it and shows it large in the text view given.
 */
public class SortSideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"\u2191", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView textDialog;
    /**
     * Index into LETTERS of the highlighted label; -1 means none, which is both the starting state
     * and the state after a gesture ends.
     */
    private int choose = -1;
    private final Paint paint = new Paint();

    public SortSideBar(Context context) {
        super(context);
    }

    public SortSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SortSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Before layout, or when the view is collapsed, there is no room to divide among the
        // labels, so nothing is drawn.
        if (height == 0) {
            return;
        }
        float singleHeight = (float) height / LETTERS.length;
        paint.setAntiAlias(true);
        // Text fills at most 80% of a slice, capped at 12sp. For example, a 560 px tall bar gives
        // 20 px slices and a 16 px size, unless 12sp is smaller on that screen.
        paint.setTextSize(Math.min(singleHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // The baseline sits 80% of the way down the slice, so glyphs stay inside it: slice 5
            // of a 20 px bar has its baseline at 116.
            float y = singleHeight * i + singleHeight * 0.8f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The label index is in proportion to height: y = 100 on a 560 px bar gives 100 / 560 × 28
        // = 5, which is "E". A finger below the bar gives 28 or more, which the range check
        // rejects.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (textDialog != null) {
                    textDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // Sliding within one slice sends nothing new; only a move into a different valid
                // slice notifies the listener and redraws. Returning true below keeps every later
                // event of the gesture coming to this view.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (textDialog != null) {
                        textDialog.setText(LETTERS[index]);
                        textDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        return true;
    }
}
