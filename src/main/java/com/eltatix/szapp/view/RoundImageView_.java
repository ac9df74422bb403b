/*
 * Extends RoundImageView with AndroidAnnotations view support. Each constructor runs init_, which
 * sets defaultColor from the white color resource while this view's notifier is installed. The
 * static build methods construct an instance and call onFinishInflate at once, so a view made in
 * code gets the same notification as one inflated from XML.
 */
package com.eltatix.szapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.eltatix.szapp.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RoundImageView_ extends RoundImageView
    implements HasViews
{

    /**
     * Lets onFinishInflate notify listeners only on its first call, even though build calls it and
     * inflation may call it again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RoundImageView_(Context context) {
        super(context);
        init_();
    }

    public RoundImageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RoundImageView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static RoundImageView build(Context context) {
        RoundImageView_ instance = new RoundImageView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Lets the notifier's listeners find children by id; the cast is unchecked, so a wrong target
     * type fails where the caller assigns the result.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_() {
        // The previous notifier is restored afterwards, so registrations made during init_ go to
        // this view's notifier and not to an outer view being set up at the same time.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        defaultColor = getContext().getResources().getColor(R.color.white);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static RoundImageView build(Context context, AttributeSet attrs) {
        RoundImageView_ instance = new RoundImageView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RoundImageView build(Context context, AttributeSet attrs, int defStyle) {
        RoundImageView_ instance = new RoundImageView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

}
