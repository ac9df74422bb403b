/*
 * Subclass that wires ActivityFloorsBean into AndroidAnnotations. It takes the root context,
 * creates the service, binds the floor views when the host's views change, and moves the annotated
 * methods onto their threads. getInstance_ builds a new bean on each call. Methods marked
 * @UiThread are posted to the main looper, and loadActivityFloors runs on the background executor.
 */
package com.eltatix.szapp.ui.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.FloorModel;
import com.eltatix.szapp.model.LinkedImage;
import com.eltatix.szapp.ui.home.HomeActivity;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityFloorsBean_
        extends ActivityFloorsBean
        implements OnViewChangedListener {

    private Handler handler_ = new Handler(Looper.getMainLooper());
    private Context context_;

    private ActivityFloorsBean_(Context context) {
        context_ = context;
        init_();
    }

    public static ActivityFloorsBean_ getInstance_(Context context) {
        return new ActivityFloorsBean_(context);
    }

    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // A context that is not a HomeActivity leaves homeActivity null and only logs a warning.
        if (context_ instanceof HomeActivity) {
            homeActivity = ((HomeActivity) context_);
        } else {
            Log.w("ActivityFloorsBean_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext HomeActivity won't be populated");
        }
        // Service creation runs last, after the root context is set.
        AfterInjection();
    }

    /**
     * Rebinding to a new context repeats the whole setup, including registering with the view
     * notifier again and creating a new service.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        floor_two_1_image_2 = hasViews.findViewById(R.id.floor_two_1_image_2);
        home_activity_floor_two = hasViews.findViewById(R.id.home_activity_floor_two);
        homeActivityFloorsView = hasViews.findViewById(R.id.home_activity_floors_view);
        floor_two_2_image_2 = hasViews.findViewById(R.id.floor_two_2_image_2);
        home_activity_floor_two_2 = hasViews.findViewById(R.id.home_activity_floor_two_2);
        floor_three_image_1 = hasViews.findViewById(R.id.floor_three_image_1);
        floor_one_image = hasViews.findViewById(R.id.floor_one_image);
        floor_two_2_image_1 = hasViews.findViewById(R.id.floor_two_2_image_1);
        home_activity_floor_three = hasViews.findViewById(R.id.home_activity_floor_three);
        floor_three_image_3 = hasViews.findViewById(R.id.floor_three_image_3);
        home_activity_floor_one = hasViews.findViewById(R.id.home_activity_floor_one);
        floor_two_1_image_1 = hasViews.findViewById(R.id.floor_two_1_image_1);
        floor_three_image_2 = hasViews.findViewById(R.id.floor_three_image_2);
    }

    @Override
    public void showOneFloor(final FloorModel floorModel) {
        // Defers the call to the main looper. The floor model is captured, so the same object is
        // used when the call runs.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ActivityFloorsBean_.super.showOneFloor(floorModel);
            }
        });
    }

    @Override
    public void showActivityTwoFloor(final FloorModel floorModel) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ActivityFloorsBean_.super.showActivityTwoFloor(floorModel);
            }
        });
    }

    @Override
    public void showImageAndListener(final ImageView iv_1, final LinkedImage image) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ActivityFloorsBean_.super.showImageAndListener(iv_1, image);
            }
        });
    }

    @Override
    public void loadActivityFloors() {
        // Runs the fetch on the executor with an empty id and serial and no delay. Any throwable
        // is passed to the default uncaught-exception handler for the current thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityFloorsBean_.super.loadActivityFloors();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
