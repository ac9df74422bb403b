package com.eltatix.szapp.ui.base;

import android.app.Activity;
import android.os.Bundle;

import com.eltatix.szapp.app.AppManager;

/**
 * Base of the app's screens: each one is on the AppManager stack from its creation until it is
 * destroyed.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().killActivity(this);
        super.onDestroy();
    }
}
