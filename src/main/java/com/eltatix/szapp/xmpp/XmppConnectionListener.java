/*
 * Smack connection listener that logs back in to the chat server after the connection is lost. On
 * a normal close, or on an error that is not a stream conflict, it drops the manager's connection
 * and schedules a timeTask on a fresh Timer after loginTime milliseconds. The task reads the
 * stored account and password and calls XmppConnectionManager.login. It reschedules itself on the
 * same timer after each failure, and cancels the timer once login succeeds or the credentials are
 * blank. The timer field is shared between the listener callbacks and the task.
 */
package com.eltatix.szapp.xmpp;

import android.util.Log;

import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 连接监听类
 */
public class XmppConnectionListener implements ConnectionListener {

    private String username;
    private String password;
    private Timer timer;

    /**
     * The delay in milliseconds, used both for the first attempt after a close and for each retry.
     */
    private int loginTime = 2000;

    @Override
    public void connected(XMPPConnection xmppConnection) {

    }

    @Override
    public void authenticated(XMPPConnection xmppConnection, boolean b) {

    }

    @Override
    public void connectionClosed() {
        Log.i("XmppConnectionListener", "连接关闭");
        // Drops the manager's connection so that the next login call opens a new one.
        XmppConnectionManager.getInstance().disconnect();
        // A new Timer is created on each close; the earlier timer is cancelled first.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new timeTask(), loginTime);
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Log.i("XmppConnectionListener", "连接关闭异常");
        // In XMPP, a conflict stream error means another session has taken over the same resource,
        // so no reconnect is scheduled in that case.
        boolean conflict = "stream:error (conflict)".equals(e.getMessage());
        if (!conflict) {
            XmppConnectionManager.getInstance().disconnect();
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new timeTask(), loginTime);
        }
    }

    @Override
    public void reconnectionSuccessful() {

    }

    @Override
    public void reconnectingIn(int i) {

    }

    @Override
    public void reconnectionFailed(Exception e) {

    }

    /**
     * 定时尝试重新登录
     */
    class timeTask extends TimerTask {

        @Override
        public void run() {
            // Read when the task runs, not when it is scheduled, so the latest stored credentials
            // are used.
            username = SharedPrefsUtil.getStringValue(BaseApplication.getInstance(), "account", "");
            password = SharedPrefsUtil.getStringValue(BaseApplication.getInstance(), "password", "");

            if (StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
                // Cancelling with blank credentials ends all retries until the next close event
                // creates a new timer.
                timer.cancel();
                return;
            }
            Log.i("XmppConnectionListener", "尝试登录");
            // The stored password is already the MD5 that the chat server takes, as in MessageActivity.
            if (XmppConnectionManager.getInstance().login(username, password)) {
                Log.i("XmppConnectionListener", "登录成功");
                // Ends this timer's thread; the new connection has its own listener.
                timer.cancel();
            } else {
                Log.i("XmppConnectionListener", "重新登录");
                // Schedules onto the same timer, so retries repeat every loginTime milliseconds
                // with no limit until login succeeds.
                timer.schedule(new timeTask(), loginTime);
            }
        }
    }
}
