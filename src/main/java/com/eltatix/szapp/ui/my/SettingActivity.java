/*
 * Runs the "My" settings screen, backed by shared preferences and two remote services. On each
 * resume it re-reads the preferences to show the logout row only for a logged-in user, check the
 * stored image quality, and show the notification toggle and quiet-hours range. Listeners write
 * changes straight back to the same keys. Click handlers check for a new version and can download
 * and launch its installer, pick the quiet-hours range, open about, feedback or the hotline
 * dialer, clear the image cache, and log out. The login and system services are built in the
 * after-inject step, before any view or click handler can use them.
 */
package com.eltatix.szapp.ui.my;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.constants.AppConstants;
import com.eltatix.szapp.enums.UpdatePossibility;
import com.eltatix.szapp.model.UpdatePossibilityModel;
import com.eltatix.szapp.progress.ProgressDialog;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.LoginService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.SystemService;
import com.eltatix.szapp.time.ScreenInfo;
import com.eltatix.szapp.time.WheelMain;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.DataCleanManager;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;

import java.io.File;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

/**
 * 设置
 */
@EActivity(R.layout.activity_my_setting)
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class SettingActivity extends BaseActivity {

    private static final String TAG = SettingActivity.class.getSimpleName();
    // Boolean preference for whether notifications are wanted; when absent it is read as true.
    private static final String RECEIVING_NEWS_KEY = "RECEIVING_NEWS";
    // Start and end hours of the quiet-hours range. The value -1 means no range has been chosen
    // yet.
    private static final String REMIND_START_TIME_KEY = "REMIND_START_TIME";
    private static final String REMIND_END_TIME_KEY = "REMIND_END_TIME";

    private LoginService loginService;
    private SystemService systemService;

    @App
    BaseApplication application;

    @ViewById(R.id.header_title)
    TextView title;

    @ViewById(R.id.image_quality_group)
    RadioGroup imageQualityGroup;

    @ViewById(R.id.logoutLayout)
    LinearLayout logoutLayout;

    @ViewById(R.id.receivingNewsChk)
    CheckBox receivingNewsChk;

    @ViewById(R.id.periodOfTimeTitleTV)
    TextView periodOfTimeTitleTV;
    @ViewById(R.id.periodOfTimeTV)
    TextView periodOfTimeTV;

    // Progress indicator for cache clearing, created anew on each confirmation.
    private ProgressDialog progressDialog;

    // Kept as a field so the picker dialog's OK listener can read the hours selected on the
    // wheels.
    private WheelMain wheelMain;

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume lets the screen reflect changes made elsewhere, such as
        // logging in from another screen.
        loadInto();
    }

    @AfterInject
    void afterInjectService() {
        loginService = CcmallClient.createService(LoginService.class);
        systemService = CcmallClient.createService(SystemService.class);
    }

    @AfterViews
    void afterViewsSetting() {
        title.setText(R.string.my_setting);
    }

    void loadInto() {
        if (application.getIsLogin()) {
            logoutLayout.setVisibility(View.VISIBLE);
        } else {
            logoutLayout.setVisibility(View.GONE);
        }
        loadImageQuality();
        loadMessage();
    }

    /**
     * 加载图片质量
     */
    void loadImageQuality() {
        // Stored values 0, 1 and 2 map to auto, xhdpi and hdpi. Any other value leaves the group
        // as it was, and a missing key counts as 0 (auto).
        int image_quality = SharedPrefsUtil.getIntValue(this, "imageQuality", 0);
        switch (image_quality) {
            case 0:
                imageQualityGroup.check(R.id.auto_button);
                break;
            case 1:
                imageQualityGroup.check(R.id.xhdpi_button);
                break;
            case 2:
                imageQualityGroup.check(R.id.hdpi_button);
                break;
        }
        // On the first resume the check above happens before any listener exists. On later resumes
        // the listener from the earlier call is still attached when check() runs.
        imageQualityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio button's tag must be a numeric string. That number is what gets
                // stored and what the switch above maps back to a button.
                RadioButton rb = (RadioButton) findViewById(group.getCheckedRadioButtonId());
                SharedPrefsUtil.putIntValue(SettingActivity.this, "imageQuality",
                        Integer.parseInt(rb.getTag().toString()));
            }
        });
    }

    /**
     * 消息提醒
     */
    void loadMessage() {
        // A stored false only disables the two quiet-hours views. The checkbox itself is not
        // changed here.
        if (SharedPrefsUtil.getBooleanValue(this, RECEIVING_NEWS_KEY, true)) {
            receivingNewsChk.setChecked(true);
        } else {
            periodOfTimeTV.setEnabled(false);
            periodOfTimeTitleTV.setEnabled(false);
        }
        // Stored hours are shown as a range. For example, start 22 and end 7 gives "22:00-7:00",
        // and with no stored start the full day "0:00-23:00" is shown.
        int start = SharedPrefsUtil.getIntValue(this, REMIND_START_TIME_KEY, -1);
        if (start > -1) {
            int end = SharedPrefsUtil.getIntValue(this, REMIND_END_TIME_KEY, -1);
            periodOfTimeTV.setText(start + ":00-" + end + ":00");
        } else {
            periodOfTimeTV.setText("0:00-23:00");
        }
        receivingNewsChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The toggle is saved immediately, and the quiet-hours views are enabled only
                // while notifications are on.
                SharedPrefsUtil.putBooleanValue(SettingActivity.this, RECEIVING_NEWS_KEY, isChecked);
                periodOfTimeTV.setEnabled(isChecked);
                periodOfTimeTitleTV.setEnabled(isChecked);
            }
        });
    }

    /**
     * 检测更新
     */
    @Click(R.id.version_info)
    void checkUpdate() {
        // If the version name cannot be read, the exception is logged and the name stays empty, so
        // the blank check below skips the request.
        String versionName = "";
        try {
            versionName = application.getVersionName();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        if (!StringUtils.isBlank(versionName)) {
            systemService.checkVersion(new QueryParameter(versionName),
                    new AbstractCallBack<UpdatePossibilityModel>() {

                        @Override
                        public void error(MyNetWorkError error) {
                        }

                        @Override
                        public void successful(final UpdatePossibilityModel model, Response res) {
                            // Optional and forced updates get the same dialog, where the negative
                            // button simply dismisses it. Any other status results in an "already
                            // latest" toast.
                            if (model.getUpdatePossibility() == UpdatePossibility.OPTIONAL
                                    || model.getUpdatePossibility() == UpdatePossibility.FORCIBLE) {
                                AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this)
                                        .create();
                                dialog.setTitle("检测到新版本");
                                dialog.setMessage("检测到示例应用客户端的新版本, 您希望立刻升级吗?\n建议在wifi环境下下载最新版本");
                                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "暂不升级",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "立即更新", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A horizontal progress dialog is created on the UI thread
                                        // and handed to getFileFromServer together with the update
                                        // URL.
                                        final android.app.ProgressDialog progressDialog = new android.app.ProgressDialog(SettingActivity.this);
                                        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
                                        progressDialog.setMessage("正在下载更新");
                                        progressDialog.show();
                                        // The download runs on a plain new thread to keep it off
                                        // the UI thread. After the installer is started the thread
                                        // waits three seconds before dismissing the dialog, and
                                        // any exception just dismisses it.
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                try {
                                                    File file = application.getFileFromServer(
                                                            model.getUrl(), progressDialog);
                                                    installApk(file);
                                                    sleep(3000);
                                                    progressDialog.dismiss(); // 结束掉进度条对话框
                                                } catch (Exception e) {
                                                    progressDialog.dismiss();
                                                }
                                            }
                                        }.start();
                                    }
                                });
                                dialog.show();
                            } else {
                                UIHelper.ToastMessage(SettingActivity.this, "已经是最新版本");
                            }
                        }
                    });
        }
    }

    protected void installApk(File file) {
        // Builds an ACTION_VIEW intent with the package-archive MIME type and a file URI, so the
        // system package installer handles the downloaded file.
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Click(R.id.header_back)
    void back() {
        finish();
    }

    /**
     * 免打扰模式设置
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Click(R.id.periodOfTimeLayout)
    void selectTime() {
        LayoutInflater timeFactory = LayoutInflater.from(this);
        final View timepickerview = timeFactory.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        // The picker wheels are given the screen height and preset to the stored hours, or to 0 to
        // 23 when no range has been saved.
        wheelMain = new WheelMain(timepickerview);
        wheelMain.screenheight = screenInfo.getHeight();
        int start = SharedPrefsUtil.getIntValue(this, REMIND_START_TIME_KEY, -1);
        if (start > -1) {
            int end = SharedPrefsUtil.getIntValue(this, REMIND_END_TIME_KEY, -1);
            wheelMain.initDateTimePicker(start, end);
        } else {
            wheelMain.initDateTimePicker(0, 23);
        }
        // Uses the themed two-argument Builder, hence the API 11 target. The dialog cannot be
        // cancelled by tapping outside, so it ends only through OK or Cancel.
        new AlertDialog.Builder(this, R.style.Dialog).setTitle("选择时间段").setView(timepickerview)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK saves both hours from the wheels and shows the wheel's own formatted
                        // range text. Cancel changes nothing.
                        SharedPrefsUtil.putIntValue(SettingActivity.this,
                                REMIND_START_TIME_KEY, wheelMain.getStartTime());
                        SharedPrefsUtil.putIntValue(SettingActivity.this,
                                REMIND_END_TIME_KEY, wheelMain.getEndTime());
                        periodOfTimeTV.setText(wheelMain.getTime());
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false).show();

    }

    /**
     * 关于我们
     */
    @Click(R.id.about_us)
    void toAbout() {
        UIHelper.showAbout(this);
    }

    /**
     * 意见反馈
     */
    @Click(R.id.suggestions)
    void toFeedBack() {
        UIHelper.showFeedBack(this);
    }

    /**
     * 客服电话
     */
    @Click(R.id.hotline)
    void callHotline() {
        // ACTION_DIAL opens the dialer with the hotline number filled in and leaves placing the
        // call to the user.
        startActivity(new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + getString(R.string.my_hotline))));
    }

    /**
     * 清除缓存
     */
    @Click(R.id.data_clear)
    void clearCache() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
                .setMessage("是否确定清空缓存？")
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The progress dialog is shown and hidden within this click handler,
                        // around a cleanup that runs synchronously on the UI thread.
                        progressDialog = new ProgressDialog(SettingActivity.this);
                        progressDialog.setText("正在清空...");
                        progressDialog.show();
                        // Cleans application data using the base context, with the image cache
                        // directory constant as the extra target.
                        DataCleanManager.cleanApplicationData(getBaseContext(),
                                AppConstants.BASE_IMAGE_CACHE);
                        progressDialog.hide();
                        UIHelper.ToastMessage(SettingActivity.this, "清空缓存成功！");
                    }
                }).setNegativeButton(getString(R.string.no), null).show();
    }

    @Click(R.id.logout)
    void logout() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.logout_alert))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The server logout comes first. Local login state is cleared only when it
                        // succeeds, and a failure just shows the error text.
                        loginService.logout(new QueryParameter(), new AbstractCallBack<Object>() {

                            @Override
                            public void error(MyNetWorkError error) {
                                UIHelper.ToastMessage(SettingActivity.this, error.errorStr);
                            }

                            @Override
                            public void successful(Object aBoolean, Response response) {
                                // Local login state is cleared before the cart count is reloaded,
                                // then this screen closes and the login screen opens.
                                application.loginOut();
                                application.loadCartProductNum();
                                finish();
                                UIHelper.showLogin(SettingActivity.this);
                            }
                        });
                    }
                }).setNegativeButton(getString(R.string.no), null).show();
    }
}
