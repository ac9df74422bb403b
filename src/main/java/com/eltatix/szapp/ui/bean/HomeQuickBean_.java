/*
 * Subclass that binds HomeQuickBean to a context and wires the grid's item clicks. init_ registers
 * for view-change notifications and sets rootView only when the context is a HomeActivity. When
 * views become available, onViewChanged finds gv_home_quick and installs a listener that passes
 * the tapped adapter item to quickItemClick.
 */
package com.eltatix.szapp.ui.bean;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.Shortcut;
import com.eltatix.szapp.ui.home.HomeActivity;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeQuickBean_
    extends HomeQuickBean
    implements OnViewChangedListener
{

    private Context context_;

    private HomeQuickBean_(Context context) {
        context_ = context;
        init_();
    }

    public static HomeQuickBean_ getInstance_(Context context) {
        return new HomeQuickBean_(context);
    }

    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        if (context_ instanceof HomeActivity) {
            this.rootView = ((HomeActivity) context_);
        } else {
            // With another context type rootView stays unset, so show and the click handler would
            // have no activity to work with.
            Log.w("HomeQuickBean_", ("Due to Context class "+ context_ .getClass().getSimpleName()+", the @RootContext HomeActivity won't be populated"));
        }
    }

    public void rebind(Context context) {
        this.context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        AdapterView<?> adapterView = ((AdapterView<?> ) hasViews.findViewById(R.id.gv_home_quick));
        // If the layout has no such grid, no listener is installed and taps do nothing.
        if (adapterView!= null) {
            adapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cast relies on the grid's adapter holding Shortcut items, as the
                    // QuickAdapter built in show does.
                    quickItemClick(((Shortcut) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
    }

}
