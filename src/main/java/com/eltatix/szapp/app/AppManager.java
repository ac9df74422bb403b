package com.eltatix.szapp.app;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The stack of open screens: screens add themselves when created, and are looked up and finished
 * here. A class given to getActivity/killActivity also matches its subclasses, so both
 * Foo.class and the generated Foo_.class find a running Foo_.
 */
public class AppManager {

    private static AppManager instance;

    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * Puts the screen on top of the stack; a screen already on it is not added twice.
     */
    public void addActivity(Activity activity) {
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * The screen added last, or null when the stack is empty.
     */
    public Activity getTopActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * The most recently added screen of the given class, or null.
     */
    public Activity getActivity(Class<?> cls) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (cls.isInstance(activity)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Takes the screen off the stack and finishes it.
     */
    public void killActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * Finishes every screen of the given class.
     */
    public void killActivity(Class<?> cls) {
        List<Activity> found = new ArrayList<Activity>();
        for (Activity activity : activityStack) {
            if (cls.isInstance(activity)) {
                found.add(activity);
            }
        }
        for (Activity activity : found) {
            killActivity(activity);
        }
    }

    /**
     * Leaves the app: every screen on the stack is finished.
     */
    public void AppExit(Context context) {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
    }
}
