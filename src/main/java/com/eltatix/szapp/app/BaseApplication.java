/*
 * Holds the process-wide login state: the logged-in member, the official social member and,
 * through loginSuccess, the cookie and saved credentials. On creation it records itself as the
 * static instance and sets up the image loader, the AppManager and Sprinkles. After autoLogin
 * succeeds, background calls show the cart count on the main screen and fetch the official member.
 * autoMatchPhone and loadMatchContacts flag new phone contacts against friends and against server
 * matches. It also reads package info, downloads an update file with progress, and can restart the
 * app in a new process.
 */
package com.eltatix.szapp.app;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.eltatix.szapp.constants.AppConstants;
import com.eltatix.szapp.constants.URLConstants;
import com.eltatix.szapp.db.ModelList;
import com.eltatix.szapp.db.Sprinkles;
import com.eltatix.szapp.enums.ContactsType;
import com.eltatix.szapp.model.Contacts;
import com.eltatix.szapp.model.ContactsLog;
import com.eltatix.szapp.model.Friend;
import com.eltatix.szapp.model.MemberModel;
import com.eltatix.szapp.model.SocialMember;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CartService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.ContactsService;
import com.eltatix.szapp.service.FriendService;
import com.eltatix.szapp.service.LoginService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.MainActivity;
import com.eltatix.szapp.ui.MainActivity_;
import com.eltatix.szapp.ui.SplashActivity_;
import com.eltatix.szapp.util.ImageLoaderConfig;
import com.eltatix.szapp.util.SharedPrefsUtil;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EApplication;

import retrofit.client.Response;

@EApplication
public class BaseApplication extends Application {

    private static final String   TAG = "Application";
    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static BaseApplication instance;
    private AppManager             appManager;
    /**
     * Null means logged out. getIsLogin, getMemberId, getAgentId, getIsAgent and getMemberRegion
     * all derive their answers from this field.
     */
    private MemberModel    memberModel;

    /**
     * Filled only by findOfficalFriends after a non-null reply. It keeps its old value when the
     * call fails or returns nothing.
     */
    private SocialMember officialMember;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        ImageLoaderConfig.initImageLoader(this, AppConstants.BASE_IMAGE_CACHE);

        appManager = AppManager.getInstance();

        Sprinkles.getInstance(this);
    }

    /**
     * Runs on a background thread through AndroidAnnotations, and only when the autoLogin flag is
     * set. It replays the stored username, stored password hash and clientNo. A failed login is
     * ignored, so the member stays null.
     */
    @Background
    public void autoLogin() {
        if (SharedPrefsUtil.getBooleanValue(this, "autoLogin", false)) {
            LoginService loginService = CcmallClient.createService(LoginService.class);

            final String username = SharedPrefsUtil.getStringValue(this, "username", "");
            final String password = SharedPrefsUtil.getStringValue(this, "password", "");
            loginService.login(
                    new QueryParameter(username, password,
                            SharedPrefsUtil.getStringValue(this, "clientNo", "")),
                    new AbstractCallBack<MemberModel>() {

                        @Override
                        public void successful(MemberModel memberModel, Response response) {
                            // The member is stored before the follow-up calls because
                            // loadCartProductNum checks getIsLogin and would otherwise show 0.
                            setMemberModel(memberModel);

                            // Writes the same credentials back and rebuilds the cookie that later
                            // requests send.
                            BaseApplication.this.loginSuccess(username, password);

                            loadCartProductNum();

                            findOfficalFriends();
                        }

                        @Override
                        public void error(MyNetWorkError error) {

                        }
                    });
        }
    }

    /** Keeps the password only as the MD5 that the server and the chat server are sent. */
    public void loginSuccess(String username, String passwordMd5) {
        URLConstants.COOKIE = "username=" + username + ";password=" + passwordMd5 + ";";
        SharedPrefsUtil.putBooleanValue(this, "autoLogin", true);
        SharedPrefsUtil.putStringValue(this, "username", username);
        SharedPrefsUtil.putStringValue(this, "password", passwordMd5);
    }

    /**
     * Clears the member, session id, cookie, autoLogin flag and stored password, but keeps the
     * username in preferences.
     */
    public void loginOut() {
        setMemberModel(null);
        URLConstants.JSESSIONID = "";
        URLConstants.COOKIE = "";
        SharedPrefsUtil.putBooleanValue(this, "autoLogin", false);
        SharedPrefsUtil.putStringValue(this, "password", "");
    }

    /**
     * Does nothing when logged out or when there are no new contacts. If the Friend query returns
     * a list, new contacts whose phone matches a friend are flagged FRIENDS and saved first.
     * loadMatchContacts queries the new contacts again, so it is started only from the save
     * callback.
     */
    public void autoMatchPhone() {
        if (getIsLogin()) {
            final ModelList<Contacts> newContactsList = Contacts.findNewContactsByType();

            if (!newContactsList.isEmpty()) {
                if (null != Friend.findAll()) {
                    for (Contacts contacts : newContactsList) {
                        Friend friend = Friend.findByPhone(contacts.getMobilePhone());
                        if (null != friend) {
                            contacts.setFlag(ContactsType.FRIENDS.getType());
                        }
                    }

                    newContactsList.saveAllAsync(new ModelList.OnAllSavedCallback() {
                        @Override
                        public void onAllSaved() {
                            loadMatchContacts();
                        }
                    });
                } else {
                    loadMatchContacts();
                }
            }
        }
    }

    /**
     * Sends the distinct phones of the new contacts to the server and sorts each contact by the
     * returned set. Phones missing from the set become ADD and get a ContactsLog entry, returned
     * phones become INVITE, and the member's own number is left as it was. For example, new phones
     * A, B and the member's own, with reply {B}, give A ADD plus a log and B INVITE.
     */
    @Background
    public void loadMatchContacts() {
        ContactsService contactsService = CcmallClient.createService(ContactsService.class);

        final ModelList<Contacts> newContactsList = Contacts.findNewContactsByType();

        if (null != newContactsList && !newContactsList.isEmpty()) {
            Set<String> phoneSet = getNewPhones(newContactsList);

            contactsService.matchMobilePhones(new QueryParameter(phoneSet), new AbstractCallBack<Set<String>>() {
                @Override
                public void successful(Set<String> phoneSet, Response response) {
                    ModelList<ContactsLog> contactsLogs = new ModelList<ContactsLog>();

                    for (Contacts contacts : newContactsList) {
                        if (!memberModel.getMobilePhone().equals(contacts.getMobilePhone())) {
                            // A null or empty reply marks every contact except the member's own as
                            // ADD.
                            if (null == phoneSet || phoneSet.isEmpty() || !phoneSet.contains(contacts.getMobilePhone())) {
                                contacts.setFlag(ContactsType.ADD.getType());

                                ContactsLog contactsLog = new ContactsLog();
                                contactsLog.setMobilePhone(contacts.getMobilePhone());
                                contactsLog.setNickName(contacts.getName());
                                contactsLog.setFlag(ContactsType.ADD.getType());

                                contactsLogs.add(contactsLog);
                            } else {
                                contacts.setFlag(ContactsType.INVITE.getType());
                            }
                        }
                    }

                    // Both lists are saved without waiting for each other. A failed server call
                    // saves nothing.
                    newContactsList.saveAllAsync();
                    contactsLogs.saveAllAsync();
                }

                @Override
                public void error(MyNetWorkError error) {

                }
            });
        }
    }

    /**
     * Duplicate numbers collapse in the set, and a null list yields an empty set rather than null.
     */
    private Set<String> getNewPhones(ModelList<Contacts> newContacts) {
        Set<String> newPhona;

        if (null != newContacts) {
            newPhona = new HashSet<String>(newContacts.size());
            for (Contacts contact : newContacts) {
                newPhona.add(contact.getMobilePhone());
            }
        } else {
            newPhona = new HashSet<String>();
        }
        return newPhona;
    }

    /**
     * Finds the running main screen through AppManager and shows the server's cart count there.
     * When logged out it shows 0 without sending a request.
     */
    @Background
    public void loadCartProductNum() {
        if (getIsLogin()) {
            CartService cartService = CcmallClient.createService(CartService.class);

            cartService.findCartProductNum(new QueryParameter(), new AbstractCallBack<Integer>() {
                @Override
                public void successful(Integer total, Response response) {
                    MainActivity mainActivity = (MainActivity) appManager.getActivity(MainActivity_.class);
                    mainActivity.showCartProductNum(total);
                }

                @Override
                public void error(MyNetWorkError error) {

                }
            });
        } else {
            MainActivity mainActivity = (MainActivity) appManager.getActivity(MainActivity_.class);
            mainActivity.showCartProductNum(0);
        }
    }

    /**
     * A non-null reply is tagged official before it is stored as the official member.
     */
    @Background
    public void findOfficalFriends() {
        FriendService friendService = CcmallClient.createService(FriendService.class);

        friendService.findOfficial(new QueryParameter(), new AbstractCallBack<SocialMember>() {
            @Override
            public void successful(SocialMember socialMember, Response response) {
                if (null != socialMember) {
                    socialMember.setFlag("official");
                    setOfficialMember(socialMember);
                }
            }

            @Override
            public void error(MyNetWorkError error) {

            }
        });
    }

    /**
     * Only resets the local Contacts table; the member and cookie are left untouched.
     */
    public void toggleMember() {
        Log.e("", "设备切换用户");

        Contacts.resetTable();
    }

    //获取package的信息
    public PackageInfo getPackgeInfo() {
        // On NameNotFoundException an empty PackageInfo is returned, so callers never receive
        // null, unlike getVersionName, which throws.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        if (packageInfo == null)
            packageInfo = new PackageInfo();
        return packageInfo;
    }

    public String getVersionName() throws Exception {
        //获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        //getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }

    /**
     * Returns null when external storage is not mounted. Otherwise it downloads the host plus path
     * into update.apk in the external storage root, overwriting any earlier file, with a 5000 ms
     * connect timeout. Read and write errors propagate to the caller.
     */
    public File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            URL url = new URL("https://www.app-updates.example" + path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            InputStream is = null;
            FileOutputStream fos = null;
            BufferedInputStream bis = null;
            try {
                //获取到文件的大小
                pd.setMax(conn.getContentLength());
                is = conn.getInputStream();
                File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
                fos = new FileOutputStream(file);
                bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int len;
                // The dialog maximum is the Content-Length, which is -1 when the server omits it.
                // Progress is the running byte total, for example 1024 and then 2048 after two
                // full chunks.
                int total = 0;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    //获取当前下载量
                    pd.setProgress(total);
                }
                // The streams are closed here on success. The finally block closes them again,
                // which has no effect on closed streams, covers the exception path, and always
                // disconnects.
                fos.close();
                bis.close();
                is.close();
                return file;
            } finally {
                closeQuietly(fos);
                closeQuietly(bis);
                closeQuietly(is);
                conn.disconnect();
            }
        } else {
            return null;
        }
    }

    /**
     * Null is skipped and a failing close is swallowed, so cleanup in a finally block cannot
     * replace an exception already thrown.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Starts the splash screen in a new task, which is required when starting from the Application
     * context. It then kills the current process, so in-memory state such as the member and cookie
     * starts empty.
     */
    public void restartApp() {
        Intent intent = new Intent(instance, SplashActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Returns an empty string when logged out or when the member has no default address.
     */
    public String getMemberRegion() {
        String region = "";

        if (null != memberModel && null != memberModel.getDefaultAddress()) {
            region = memberModel.getDefaultAddress().getRegion();
        }

        return region;
    }

    public AppManager getAppManager() {
        return appManager;
    }

    public MemberModel getMemberModel() {
        return memberModel;
    }

    public void setMemberModel(MemberModel memberModel) {
        this.memberModel = memberModel;
    }

    /**
     * 0 stands for no logged-in member.
     */
    public int getMemberId() {
        return memberModel != null ? memberModel.id : 0;
    }

    /**
     * 0 when logged out or when the member has no agent.
     */
    public int getAgentId() {
        return memberModel != null && memberModel.getAgent() != null ? memberModel.getAgent().getId() : 0;
    }

    public boolean getIsLogin() {
        return memberModel != null;
    }

    public boolean getIsAgent() {
        return memberModel != null && memberModel.getAgent() != null;
    }

    public SocialMember getOfficialMember() {
        return officialMember;
    }

    public void setOfficialMember(SocialMember officialMember) {
        this.officialMember = officialMember;
    }
}
