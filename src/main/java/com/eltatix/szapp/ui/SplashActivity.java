/*
 * Shows a full-screen splash layout, waits one second, then opens either the introduction screen
 * or the main screen and finishes itself. The wait is an empty message posted to MyHandler. When
 * the message arrives, the handler reads a shared-preferences string. If the intro is chosen, it
 * writes "false" to that string so later launches go straight to the main screen. autoReadContacts
 * runs on a background thread: it stores phone contacts whose mobile number is not yet saved,
 * flags them as new, and then asks the application to match phones.
 */
package com.eltatix.szapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.ContactsType;
import com.eltatix.szapp.model.Contacts;
import com.eltatix.szapp.util.PhoneUtility;
import com.eltatix.szapp.util.SharedPrefsUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;

@EActivity(R.layout.activity_splash)
@Fullscreen
public class SplashActivity extends Activity {
    /**
     * The handler reaches the activity only through MyHandler's weak reference, so a delayed
     * message does not by itself keep the activity alive.
     */
    private Handler handler = new MyHandler(this);
    /**
     * Preference key for the intro flag. Only the value "false" means the intro was already shown.
     * A missing value reads as "" and counts as a first launch.
     */
    private static final String KEY_GUIDE_ACTIVITY = "introduction_activity";

    @App
    BaseApplication application;


    @AfterViews
    void afterViews() {
        // The message carries no data; only its arrival after 1000 ms matters.
        handler.sendMessageDelayed(android.os.Message.obtain(), 1000);
    }

    @Background
    void autoReadContacts() {
        List<Contacts> list = PhoneUtility.getContacts(getApplicationContext());
        for (Contacts contacts : list) {
            // A contact is saved only when no stored contact has the same mobile number, so
            // running this again does not add those numbers twice.
            if (Contacts.findByNumber(contacts.getMobilePhone()) == null) {
                contacts.setFlag(ContactsType.NEW.getType());
                contacts.save();
            }
        }
        application.autoMatchPhone();
    }


    private final class MyHandler extends Handler {
        private final WeakReference<Activity> mActivity;

        public MyHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            Activity activity = mActivity.get();
            // Skips navigation if the activity was collected or is already finishing, for example
            // because the user left during the one-second wait.
            if (activity == null || activity.isFinishing()) return;
            // The flag is read before it is written on the next line, so only this launch sees
            // "first enter".
            boolean flag = isFirstEnter(SplashActivity.this, SplashActivity.this.getClass().getName());
            if (flag) {
                SharedPrefsUtil.putStringValue(activity, KEY_GUIDE_ACTIVITY, "false");
                IntroductionActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
            } else {
                MainActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
            }
            overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
            activity.finish();
        }
    }

    private boolean isFirstEnter(Context context, String className) {
        // className is checked only for null or empty. In that case the result is false, which
        // leads to the main screen.
        if (context == null || className == null|| "".equalsIgnoreCase(className)) return false;
        String str = SharedPrefsUtil.getStringValue(context, KEY_GUIDE_ACTIVITY, "");
        // The comparison ignores case, so "FALSE" also counts as already seen, while "" or any
        // other text returns true.
        return !str.equalsIgnoreCase("false");
    }
}
