/*
 * Contract for something that is shown and dismissed with or without animation, given its view and
 * its entry and exit animations.
 */
package com.eltatix.szapp.progress.states;

import android.view.View;
import android.view.animation.Animation;

public interface ShowState {

    void show(boolean animation);

    void dismiss(boolean animation);

    void setFragmentView(View fragmentView);

    void setAnimIn(Animation animIn);

    void setAnimOut(Animation animOut);

}
