package com.eltatix.szapp.app;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.ui.base.BaseFragment;
import com.eltatix.szapp.ui.home.ScanCaptureActivity;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppManagerTest {

    /** Screens are on the stack from creation to destruction; found and finished by class. */
    @Test
    public void screensStackFromCreationToDestruction() {
        AppManager appManager = AppManager.getInstance();
        ActivityController<ScanCaptureActivity> scan = Robolectric.buildActivity(ScanCaptureActivity.class).setup();
        ActivityController<BaseFragment> top = Robolectric.buildActivity(BaseFragment.class).setup();

        assertSame(top.get(), appManager.getTopActivity());
        assertSame(scan.get(), appManager.getActivity(BaseActivity.class));

        appManager.killActivity(ScanCaptureActivity.class);
        assertTrue(scan.get().isFinishing());
        assertNull(appManager.getActivity(ScanCaptureActivity.class));

        appManager.AppExit(top.get());
        assertTrue(top.get().isFinishing());
        top.destroy();
        assertNull(appManager.getTopActivity());
    }
}
