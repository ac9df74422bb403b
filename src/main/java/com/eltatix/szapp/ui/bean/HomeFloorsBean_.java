/*
 * Subclass that supplies the runtime behaviour behind HomeFloorsBean's annotations. getInstance_
 * builds an instance bound to a Context, and init_ registers it for view-change notifications,
 * fills the HomeActivity field only when the context is one, and then runs the after-injection
 * hook. onViewChanged looks up the three views by id, so the view fields stay null until the
 * owner's layout reports its views. setTitle and initFloors are re-posted to the main looper,
 * while loadFloors runs the parent's body on BackgroundExecutor.
 */
package com.eltatix.szapp.ui.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.FloorModel;
import com.eltatix.szapp.ui.home.HomeActivity;
import com.eltatix.szapp.view.MyListView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeFloorsBean_
    extends HomeFloorsBean
    implements OnViewChangedListener
{

    private Context context_;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread no matter which thread
     * calls setTitle or initFloors.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private HomeFloorsBean_(Context context) {
        context_ = context;
        init_();
    }

    public static HomeFloorsBean_ getInstance_(Context context) {
        return new HomeFloorsBean_(context);
    }

    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        if (context_ instanceof HomeActivity) {
            this.homeActivity = ((HomeActivity) context_);
        } else {
            // With any other context the homeActivity field stays unset, and initFloors would then
            // hand FloorsAdapter a null activity.
            Log.w("HomeFloorsBean_", ("Due to Context class "+ context_ .getClass().getSimpleName()+", the @RootContext HomeActivity won't be populated"));
        }
        // Runs on every init_, so rebind also creates a new HomeService instance.
        AfterInjection();
    }

    /**
     * Switches the bound context and repeats the whole init, including listener registration and
     * service creation.
     */
    public void rebind(Context context) {
        this.context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        homeFloorView = hasViews.findViewById(R.id.home_floor_view);
        tvTitle = ((TextView) hasViews.findViewById(R.id.tv_block_title));
        lvFloors = ((MyListView) hasViews.findViewById(R.id.lv_home_floors));
    }

    @Override
    public void setTitle(final String title) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // The super call reaches the parent's real body; calling setTitle here would
                // re-post the same runnable forever.
                HomeFloorsBean_.super.setTitle(title);
            }

        }
        );
    }

    @Override
    public void initFloors(final List<FloorModel> floorModels) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                HomeFloorsBean_.super.initFloors(floorModels);
            }

        }
        );
    }

    @Override
    public void loadFloors() {
        // The task is queued with zero delay, and the parent's request code then runs off the
        // calling thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    HomeFloorsBean_.super.loadFloors();
                } catch (Throwable e) {
                    // A throwable from the request is passed to the default uncaught-exception
                    // handler instead of being dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
