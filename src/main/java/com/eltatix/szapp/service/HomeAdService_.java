/*
 * Concrete subclass that fills the @RootContext field. getInstance_ creates a new instance on
 * every call, init_ takes rootView from the given Context, and rebind repeats this for another
 * Context.
 */
package com.eltatix.szapp.service;

import android.content.Context;
import android.util.Log;

import com.eltatix.szapp.ui.home.HomeActivity;

public final class HomeAdService_
    extends HomeAdService
{

    private Context context_;

    private HomeAdService_(Context context) {
        context_ = context;
        init_();
    }

    public static HomeAdService_ getInstance_(Context context) {
        return new HomeAdService_(context);
    }

    private void init_() {
        // Any other Context leaves rootView unchanged, which is null on the first binding, and
        // only logs a warning.
        if (context_ instanceof HomeActivity) {
            rootView = ((HomeActivity) context_);
        } else {
            Log.w("HomeAdService_", (("Due to Context class "+ context_ .getClass().getSimpleName()) +", the @RootContext HomeActivity won't be populated"));
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
