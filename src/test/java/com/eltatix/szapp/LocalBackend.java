package com.eltatix.szapp;

import android.app.Activity;
import android.widget.EditText;

import com.eltatix.szapp.app.AppManager;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.constants.URLConstants;
import com.eltatix.szapp.ui.MainActivity;
import com.eltatix.szapp.ui.MainActivity_;
import com.eltatix.szapp.util.Md5Encrypter;
import com.eltatix.szapp.util.SharedPrefsUtil;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * The backend replacement for one test class, on its own loopback port:
 * {@code @ClassRule public static final LocalBackend server = new LocalBackend();} and
 * {@code server.pointApp()} before each test.
 */
public final class LocalBackend extends ExternalResource {

    private Backend backend;

    @Override
    protected void before() {
        backend = Backend.start();
    }

    @Override
    protected void after() {
        backend.stop();
    }

    public Backend backend() {
        return backend;
    }

    /**
     * Fresh state from the seed, no member logged in, no screen of an earlier test left on the app's
     * screen stack (a static that outlives Robolectric's application), and the app pointed at this server.
     */
    public void pointApp() {
        backend.reset();
        AppManager.getInstance().killActivity(Activity.class);
        URLConstants.JSESSIONID = "";
        URLConstants.COOKIE = "";
        LocalHost.pointAt(backend.url());
    }

    /**
     * Logs the seeded member (13800000001) in, the way the app logs in by itself at start: the main
     * screen's onCreate runs autoLogin, whose callbacks show the cart count on that screen.
     */
    public BaseApplication logIn() {
        return logIn("13800000001", "123456");
    }

    public BaseApplication logIn(String username, String password) {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        SharedPrefsUtil.putBooleanValue(app, "autoLogin", true);
        SharedPrefsUtil.putStringValue(app, "username", username);
        SharedPrefsUtil.putStringValue(app, "password", Md5Encrypter.md5(password));
        openMain();
        settleUntil(() -> app.getMemberModel() != null);
        settle();
        return app;
    }

    /** Logs in by typing on the login screen, as a person does, and waits until the screen closes. */
    public void logInOn(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        settleUntil(login::isFinishing);
    }

    /**
     * Starts the app's main screen, over which every other screen is reached: the login's callbacks
     * (the cart count) look for it on the app's screen stack.
     */
    public MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity_.class).setup().get();
    }

    /**
     * Runs the main looper until the app's calls have been answered and their callbacks have run:
     * the server has been quiet for a while and the looper has nothing left to do.
     */
    public void settle() {
        long end = System.currentTimeMillis() + 10000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean ran = !ShadowLooper.shadowMainLooper().isIdle();
            ShadowLooper.idleMainLooper();
            if (ran || backend.busy(0) || appWorking()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 300) {
                return;
            }
            pause();
        }
    }

    /**
     * Whether the app's own background work is under way: an AndroidAnnotations {@code @Background}
     * task (which may not have sent its call yet) or a Retrofit call (its thread is renamed while it runs).
     */
    private static boolean appWorking() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
        if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
            return true;
        }
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) {
            root = root.getParent();
        }
        Thread[] threads = new Thread[root.activeCount() + 16];
        for (int i = root.enumerate(threads) - 1; i >= 0; i--) {
            String name = threads[i].getName();
            if (name.startsWith("Retrofit-") && !name.equals("Retrofit-Idle")) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public void settleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in 10 s");
            }
            ShadowLooper.idleMainLooper();
            pause();
        }
    }

    /** The page at this URL, as a WebView would get it from the server. */
    public String fetch(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
