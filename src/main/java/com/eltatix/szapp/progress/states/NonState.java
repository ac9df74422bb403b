/*
 * Implementation of ShowState in which all five methods return at once without using their
 * arguments, so calls on it show, dismiss and change nothing.
 */
package com.eltatix.szapp.progress.states;

import android.view.View;
import android.view.animation.Animation;

public class NonState implements ShowState {

    @Override
    public void show(boolean animation) {

    }

    @Override
    public void dismiss(boolean animation) {

    }

    @Override
    public void setFragmentView(View fragmentView) {

    }

    @Override
    public void setAnimIn(Animation animIn) {

    }

    @Override
    public void setAnimOut(Animation animOut) {

    }
}
