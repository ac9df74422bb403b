/*
 * Shows the about screen: the title, the app name with its version, the currently stored server
 * name, a link to the agreement page and a dial intent for the hotline. Taps on the header back
 * area are counted while each comes within interval milliseconds of the one before. Each tap
 * restarts a Timer. When no further tap arrives in time, the TimerTask posts a message through
 * MyHandler, which calls showReplaceService on the thread that created the handler. If the run
 * reached six taps, the server-switch entry becomes visible. Choosing a server there writes the
 * base, image and RPC addresses and the server name into shared preferences, then restarts the
 * app.
 */
package com.eltatix.szapp.ui.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.UIHelper;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringArrayRes;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.about_chaochang_view)
@WindowFeature({Window.FEATURE_NO_TITLE})
public class AboutActivity extends BaseActivity{

	@ViewById(R.id.header_title) TextView title;
	@StringRes(R.string.about_chao_chang) String aboutStr;
	@ViewById(R.id.version) TextView version;
	@StringRes(R.string.version_info) String versionStr;
	@StringRes(R.string.app_name) String appName;
	@StringRes(R.string.my_hotline) String customerPhone;
	@ViewById(R.id.rl_replace_server)
	View rl_replace;
	@ViewById(R.id.v_replace)
	View v_replace;
	@ViewById(R.id.tv_replace_server)
	TextView tv_replace_server;
	@StringArrayRes(R.array.server_opera)
	String[] serverOpera;
	@App
	BaseApplication application;

	// Replaced by delay() on every tap and cancelled by showReplaceService; it stays null until
	// the first tap.
	private Timer delayTimer;
	private TimerTask task;
	// Length of the current run of fast taps; a slow tap resets it to 1, and it returns to 0 once
	// the timer fires.
	private int count = 0;
	// Time of the previous tap in milliseconds; starting at 0 makes the first tap count as slow.
	private long firstTime = 0;
	// Largest gap in milliseconds allowed between taps in one run, and also the quiet time after
	// the last tap before showReplaceService runs.
	private long interval = 500;
	// Static handler holding a weak reference, so a pending message does not keep a finished
	// activity in memory.
	private final Handler myHandler = new MyHandler(this);

	@AfterViews void afterViews() {
		title.setText(aboutStr);
		version.setText(appName + versionStr);
		// Shows empty text until replaceServer has stored a serverName.
		tv_replace_server.setText(SharedPrefsUtil.getStringValue(AboutActivity.this, "serverName", ""));
	}

	@Click(R.id.header_back)
	void backDoorClick(){
		long secondTime = System.currentTimeMillis();
		// Example: taps at 0, 300 and 700 ms give counts 1, 2 and 3; a next tap at 1300 ms comes
		// 600 ms later and resets the count to 1.
		if (secondTime - firstTime <= interval) {
			count ++;
		}else {
			count = 1;
		}

		// The toast shows only for counts 3 to 6, the stretch leading up to the threshold.
		if (count >= 3 && count <= 6){
			UIHelper.ToastMessage(this, "\u4f60\u5df2\u8fde\u7eed\u70b9\u51fb了"+count+"\u6b21", 200);
		}

		// Each tap pushes the check back by interval, so the check runs once, after the run ends.
		delay();

		// Updated after the comparison, so the next tap measures its gap from this one.
		firstTime = secondTime;
	}

	@Click(R.id.agreement_view)
	void showAgreement(){
		AgreementActivity_.intent(AboutActivity.this).start();
	}

	private void showReplaceService(){
		// Any count of 6 or more reveals the entry, so extra taps past six still work.
		if (count >= 6){
			rl_replace.setVisibility(View.VISIBLE);
			v_replace.setVisibility(View.VISIBLE);
		}
		// Stops the timer after its single task and clears count, so the next run starts fresh.
		delayTimer.cancel();
		count = 0;
	}

	/**
	 * 利用Timer和handler进行延时操作，间隔interval毫秒后检查是否显示切换服务器入口
	 */
	private void delay() {
		//如果TimerTask不为空需要进行cancel
		if (task!=null) {
			// Cancels the check still pending from the previous tap, so only the latest one fires.
			task.cancel();
		}
		//实例化一个TimerTask
		task = new TimerTask() {
			@Override
			public void run() {
				// An empty message is enough, because MyHandler ignores its content and only
				// triggers the check.
				Message message = new Message();
				//消息进行发送
				myHandler.sendMessage(message);
			}
		};
		// The old timer is cancelled before it is replaced, so its background thread does not
		// linger.
		if (delayTimer != null) {
			delayTimer.cancel();
		}
		delayTimer = new Timer();
		//在interval毫秒后执行
		delayTimer.schedule(task, interval);
	}

	@Click(R.id.phone_view)
	void callTel(){
		startActivity(new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + customerPhone)));
	}

	@Click(R.id.ll_replace_server)
	void replaceServer(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(AboutActivity.this);
		dialog.setTitle("选择服务器环境");
		dialog.setItems(
				R.array.server_opera,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface itemDialog, final int itemWhich) {
						AlertDialog.Builder message = new AlertDialog.Builder(AboutActivity.this);
						message.setTitle("温馨提示");
						// itemWhich indexes serverOpera, the same array shown as list items, so
						// the confirmation names the entry the user chose.
						message.setMessage("将要切换至【" + serverOpera[itemWhich] + "】是否继续？\n切换成功后将自动重启app");
						message.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Indexes 0 to 2 each write a full set of baseUrl, imageUrl and
								// rpcUrl; any other index writes none of them but still stores the
								// flag and name below.
								switch (itemWhich){
									case 0:
										SharedPrefsUtil.putStringValue(AboutActivity.this,
												"baseUrl", "http://192.168.8.137");
										SharedPrefsUtil.putStringValue(AboutActivity.this,
												"imageUrl", "http://imgb.test.shop.example:8080/imgb");
										SharedPrefsUtil.putStringValue(AboutActivity.this,
												"rpcUrl", "http://192.168.8.137/fep/rpc/invoke");
										break;
									case 1:
										SharedPrefsUtil.putStringValue(AboutActivity.this,
												"baseUrl", "http://test.shop.example");
										SharedPrefsUtil.putStringValue(AboutActivity.this,
												"imageUrl", "http://imgb.test.shop.example:8080/imgb");
										SharedPrefsUtil.putStringValue(AboutActivity.this,
												"rpcUrl", "http://test.shop.example/fep/rpc/invoke");
										break;
									case 2:
										SharedPrefsUtil.putStringValue(AboutActivity.this,
												"baseUrl", "http://www.shop.example");
										SharedPrefsUtil.putStringValue(AboutActivity.this,
												"imageUrl", "http://imgb.shop.example:8081/imgb");
										SharedPrefsUtil.putStringValue(AboutActivity.this,
												"rpcUrl", "http://www.shop.example/fep/rpc/invoke");
										break;
								}
								// Stored as true together with the chosen serverName, which
								// afterViews reads back into tv_replace_server.
								SharedPrefsUtil.putBooleanValue(AboutActivity.this,
										"isSharedPrefs", true);
								SharedPrefsUtil.putStringValue(AboutActivity.this,
										"serverName", serverOpera[itemWhich]);
								// Closes the confirmation and the list dialog before the restart.
								dialog.dismiss();
								itemDialog.dismiss();
								//重启应用
								application.restartApp();
							}
						});
						message.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancelling also closes the list, so the user must open it again
								// to choose another server.
								dialog.dismiss();
								itemDialog.dismiss();
							}
						});
						message.create().show();
					}
				}
		);
		dialog.create().show();
	}

	@Click(R.id.left_back)
	void backClick(){
		finish();
	}

	private static class MyHandler extends Handler {
		//弱引用，不影响AboutActivity的GC回收
		private final WeakReference<AboutActivity> weakReference;

		public MyHandler(AboutActivity about){
			weakReference = new WeakReference<AboutActivity>(about);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The activity may already have been collected when the timer fires; the message is
			// then dropped.
			if(null != weakReference.get()){
				weakReference.get().showReplaceService();
			}
		}
	}
}
