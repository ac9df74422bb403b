package com.eltatix.szapp.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.eltatix.szapp.app.AppManager;

/**
 * Base of the screens that host support fragments (getSupportFragmentManager); like BaseActivity,
 * each one is on the AppManager stack from its creation until it is destroyed.
 */
public class BaseFragment extends FragmentActivity {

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
