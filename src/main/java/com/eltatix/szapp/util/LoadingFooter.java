/*
 * Footer view for paged lists with four states. setState picks the text and decides whether the
 * progress and content views are shown. RecyclerViewStateUtils creates and attaches the footer,
 * and sets the retry listener only after calling setState.
 */
package com.eltatix.szapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;

/**
 * The footer row of a paged list: empty (Normal), loading, the end, or a network error that
 * retries on a tap.
 */
public class LoadingFooter extends FrameLayout {

    public enum State {
        Normal, TheEnd, Loading, NetWorkError
    }

    /**
     * Mirrors the last setState call so that callers can read the state back.
     */
    private State state = State.Normal;
    private final View content;
    private final View progress;
    private final TextView text;

    public LoadingFooter(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Inflating against this parent without attaching lets the layout's own params resolve as
        // FrameLayout params before addView.
        content = LayoutInflater.from(context).inflate(R.layout.loading_footer, this, false);
        addView(content);
        progress = content.findViewById(R.id.loading_footer_progress);
        text = (TextView) content.findViewById(R.id.loading_footer_text);
        // A new footer starts hidden.
        setState(State.Normal);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        switch (state) {
            case Loading:
                content.setVisibility(VISIBLE);
                progress.setVisibility(VISIBLE);
                text.setText(R.string.loading_footer_loading);
                break;
            case TheEnd:
                content.setVisibility(VISIBLE);
                progress.setVisibility(GONE);
                text.setText(R.string.loading_footer_end);
                break;
            case NetWorkError:
                content.setVisibility(VISIBLE);
                progress.setVisibility(GONE);
                text.setText(R.string.loading_footer_network_error);
                break;
            // Normal hides the whole content; the progress view and text keep their earlier values
            // while they are out of sight.
            default:
                content.setVisibility(GONE);
                break;
        }
        // Every state except NetWorkError drops the tap handler. setClickable(false) must come
        // after setOnClickListener, because View.setOnClickListener makes the view clickable even
        // when given null.
        if (state != State.NetWorkError) {
            setOnClickListener(null);
            setClickable(false);
        }
    }
}
