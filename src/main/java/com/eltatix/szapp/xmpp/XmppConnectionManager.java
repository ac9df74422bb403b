/*
 * Holds the app's single XMPP TCP connection to the chat server. init applies fixed settings to a
 * shared static builder and creates a new, unconnected connection. openConnection connects it
 * unless the current one is already authenticated, and getConnection calls openConnection whenever
 * the field is null or disconnected. Both login overloads therefore connect on demand, then
 * authenticate, send an available presence, attach a new XmppConnectionListener and store the
 * account. disconnect detaches that listener and clears the field, so the next getConnection
 * starts over.
 */
package com.eltatix.szapp.xmpp;

import android.util.Log;

import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.util.SharedPrefsUtil;

import java.io.IOException;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * xmpp连接管理类
 */
public class XmppConnectionManager {

    // 服务器地址
    private static final String SERVER_HOST = "chat.example";
    // 服务名
    private static final String SERVICE_NAME = "chat.example";
    // 端口号
    private static final int SERVER_PORT = 5222;

    public static final String USER_SUFFIX = "@chat.example";
    public static final String MERCHANT_PREFIX = "merchant_";
    public static final String MEMBER_PREFIX = "member_";

    private static XmppConnectionManager xmppConnectionManager;

    /**
     * Static and reused by every init call; each call sets the same values again before build().
     */
    private static XMPPTCPConnectionConfiguration.Builder configBuilder = XMPPTCPConnectionConfiguration.builder();
    private XmppConnectionListener connectionListener;

    private XMPPTCPConnection connection;

    private XmppConnectionManager() {
    }

    public static synchronized XmppConnectionManager getInstance() {
        if (xmppConnectionManager == null) {
            xmppConnectionManager = new XmppConnectionManager();
        }
        return xmppConnectionManager;
    }

    /**
     * 初始化连接配置
     *
     * @return 初始化完成的连接
     */
    public XMPPTCPConnection init() {
        // 配置连接信息
        configBuilder.setDebuggerEnabled(true);
        configBuilder.setHost(SERVER_HOST);
        configBuilder.setPort(SERVER_PORT);
        configBuilder.setServiceName(SERVICE_NAME);
        // TLS must be negotiated; if it cannot be, connect() fails with one of the exceptions
        // caught in openConnection.
        configBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);

        configBuilder.setSendPresence(true);

        connection = new XMPPTCPConnection(configBuilder.build());
        return connection;
    }

    /**
     * 获取连接对象
     *
     * @return 连接对象
     */
    public XMPPTCPConnection getConnection() {
        // After a failed connect the field still holds an unconnected object, so a connection
        // that is not connected is opened again here as well.
        if (connection == null || !connection.isConnected()) {
            Log.e("", "打开连接...");
            openConnection();
        }
        return connection;
    }

    /**
     * 打开连接
     *
     * @return 是否打开连接成功
     */
    public boolean openConnection() {
        try {
            // When the connection is already authenticated nothing is done and false is returned,
            // so false means either "already logged in" or "connect failed".
            if (connection == null || !connection.isAuthenticated()) {
                connection = init();
                connection.connect();
                return true;
            }
        } catch (XMPPException e) {
            Log.e("openConnection", e.toString());
        } catch (SmackException e) {
            Log.e("openConnection", e.toString());
        } catch (IOException e) {
            Log.e("openConnection", e.toString());
        }
        return false;
    }

    /**
     * 关闭连接
     */
    public void disconnect() {
        Log.e("XmppConnection", "关闭连接");
        if (connection != null) {
            // The listener is removed before the deliberate disconnect, so its connectionClosed
            // does not fire and schedule a reconnect for a close this class asked for.
            connection.removeConnectionListener(connectionListener);
            if (connection.isConnected())
                connection.disconnect();

            // Clearing the field makes the next getConnection build and connect a new connection.
            connection = null;
        }
    }

    /**
     * 使用用户密码登陆
     *
     * @param account  用户名
     * @param password 密码
     * @return 是否登录成功
     */
    public boolean login(String account, String password) {
        try {
            // Each getConnection() call returns the same field unless it is null or not connected,
            // in which case it opens a connection first.
            if (getConnection() != null) {
                // If opening the connection failed, the returned object is unconnected and login()
                // throws, which is caught below and gives false.
                getConnection().login(account, password);

                Presence presence = new Presence(Presence.Type.available);
                getConnection().sendStanza(presence);

                // A new listener is made on each successful login and replaces the field, so
                // disconnect only removes the most recently added one.
                connectionListener = new XmppConnectionListener();
                getConnection().addConnectionListener(connectionListener);

                // Only the account is saved here; the listener's retry task also needs a
                // "password" value that is saved elsewhere.
                SharedPrefsUtil.putStringValue(BaseApplication.getInstance(), "account", account);
                return true;
            }
        } catch (XMPPException e) {
            Log.e("login", e.toString());
        } catch (SmackException e) {
            Log.e("login", e.toString());
        } catch (IOException e) {
            Log.e("login", e.toString());
        }
        return false;
    }

    /**
     * 使用用户密码登陆
     *
     * @param account  用户名
     * @param password 密码
     * @param resouce  资源
     * @return 是否登录成功
     */
    public boolean login(String account, String password, String resouce) {
        try {
            if (getConnection() != null) {
                // Works like the two-argument login, but also passes a resource name to the server
                // for this session.
                Log.e("", "登录用户：" + account + "，资源：" + resouce);
                getConnection().login(account, password, resouce);

                Presence presence = new Presence(Presence.Type.available);
                getConnection().sendStanza(presence);

                connectionListener = new XmppConnectionListener();
                getConnection().addConnectionListener(connectionListener);

                // The account is stored, as in the other overload, but the resource is not, so the
                // listener's automatic re-login uses the two-argument login without it.
                SharedPrefsUtil.putStringValue(BaseApplication.getInstance(), "account", account);
                return true;
            }
        } catch (XMPPException e) {
            Log.e("login", e.toString());
        } catch (SmackException e) {
            Log.e("login", e.toString());
        } catch (IOException e) {
            Log.e("login", e.toString());
        }
        return false;
    }
}
