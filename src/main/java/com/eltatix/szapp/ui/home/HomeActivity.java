/*
 * Home screen that, once its views are ready and the device is online, starts parallel loads.
 * These fetch the carousel, shortcuts, activity and home floors, the recommended title, the
 * recommended products and a version check. Each @Background loader calls a service built in
 * afterInject. Results go either to an injected bean or to a @UiThread method, and the empty error
 * callbacks leave the views as they were. When offline, a banner is shown, and tapping it reruns
 * afterViews. The version check can show an update dialog. Accepting it downloads the APK on a new
 * thread and opens the system installer. A scan result opens the search screen with the scanned
 * text.
 */
package com.eltatix.szapp.ui.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.AppManager;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.UpdatePossibility;
import com.eltatix.szapp.model.CarouselGroupModel;
import com.eltatix.szapp.model.ProductModel;
import com.eltatix.szapp.model.Shortcut;
import com.eltatix.szapp.model.UpdatePossibilityModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.HomeAdService;
import com.eltatix.szapp.service.HomeService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.SystemService;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.ui.bean.ActivityFloorsBean;
import com.eltatix.szapp.ui.bean.HomeFloorsBean;
import com.eltatix.szapp.ui.bean.HomeQuickBean;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.MyProperUtil;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;
import com.eltatix.szapp.view.MyGridView;

import java.io.File;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.client.Response;

@EActivity(R.layout.activity_home)
public class HomeActivity extends BaseActivity {
	private static final String TAG = "HomeActivity";

	@ViewById(R.id.tv_recommended_title)
	TextView tvRecommendedTitle;

	@ViewById(R.id.home_product_gridView)
	MyGridView gvProduct;

	@ViewById(R.id.home_exclusive_view)
	View homeExclusiveView;

	/**
	 * Hidden until showExclusiveProduct runs, which makes it visible whether or not products came
	 * back.
	 */
	@ViewById(R.id.ll_raiders_agent)
	View radiersAgentView;

	private HomeService homeService;

	@Bean
	ActivityFloorsBean activityFloorsBean;

	@Bean
	HomeFloorsBean homeFloorsBean;

	@Bean
	HomeAdService adService;

	@ViewById(R.id.noNetwork)
	LinearLayout noNetwork;

	@ViewById(R.id.homeAdvertIndicator)
	public LinearLayout adViewPagerIndicator;
	@ViewById(R.id.homeAdvert)
	public ViewPager adViewPager;

	@ViewById(R.id.gv_home_quick)
	public MyGridView gvHomeQuick;

	@Bean
	HomeQuickBean homeQuickBean;

	@App
	BaseApplication application;

	/**
	 * Last back-press time, kept between presses by passing it through UIHelper.Exit and storing
	 * what it returns; it starts at 0.
	 */
	private long mExitTime = 0;

	/** 用于二维码扫描 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	private SystemService systemService;

	/**
	 * AndroidAnnotations runs this before afterViews, so both services exist before any loader
	 * uses them.
	 */
	@AfterInject
	void afterInject() {
		homeService = CcmallClient.createService(HomeService.class);
		systemService = CcmallClient.createService(SystemService.class);
	}

	@AfterViews
	void afterViews() {
		// When offline, nothing is requested. A toast is shown and the banner becomes visible so
		// the user can retry.
		if (Utils.isNetwork(this)) {
			noNetwork.setVisibility(View.GONE);
			loadCarouselGroup();
			loadHomeShortcuts();
			activityFloorsBean.loadActivityFloors();
			homeFloorsBean.loadFloors();
			loadRecommendedTitle();
			loadExclusiveProduct();
			checkUpdate();
		} else {
			UIHelper.ToastMessage(this, R.string.network_error);
			noNetwork.setVisibility(View.VISIBLE);
		}

		// Both values are logged on every run, online or not.
		Log.e(TAG,
				"读取配置文件：" + MyProperUtil.getProperties(this).getProperty("baseUrl"));

		Log.e(TAG,
				"读取SharedPrefs：" + SharedPrefsUtil.getStringValue(this, "rpcUrl", ""));
	}

	// 点击扫一扫
	@Click(R.id.head_icon_scan)
	public void scanCapture(View v) {
		Intent intent = new Intent();
		intent.setClass(application, ScanCaptureActivity.class);
		// CLEAR_TOP removes activities above an existing scanner instance instead of stacking a
		// second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
	}

	// 点击搜索
	@Click(R.id.head_icon_search)
	void searchClick() {
		SearchActivity_.intent(this).start();
	}

	@Click(R.id.ll_raiders_agent)
	void agentClick() {
		UIHelper.showAgentIntroductionActivity(this);
	}

	// 点击更多
	@Click(R.id.tv_more_product)
	void moreProductClick() {
		UIHelper.showProductList(this, "");
	}

	@Background
	void loadCarouselGroup() {
		// The carousel list goes straight to adService.show.
		homeService.getCarouselGroups(new QueryParameter(),
				new AbstractCallBack<List<CarouselGroupModel>>() {
					@Override
					public void error(MyNetWorkError error) {
					}

					@Override
					public void successful(
							List<CarouselGroupModel> carouselGroupModels,
							Response response) {
						adService.show(carouselGroupModels);
					}
				});
	}

	@Background
	void loadHomeShortcuts() {
		// The shortcut list goes to homeQuickBean.show.
		homeService.getHomeShortcuts(new QueryParameter(),
				new AbstractCallBack<List<Shortcut>>() {
					@Override
					public void successful(List<Shortcut> shortcuts,
							Response response) {
						homeQuickBean.show(shortcuts);
					}

					@Override
					public void error(MyNetWorkError error) {
					}
				});
	}

	@Click(R.id.noNetwork)
	void reLoad() {
		// Reruns the whole start-up path: it checks the network again and restarts every loader,
		// including the update check.
		afterViews();
	}

	// -----------------二维码扫描回调开始-------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode alone. Any activity started for a result that returns RESULT_OK
		// lands here and must carry a "result" string extra.
		switch (resultCode) {
		// 处理扫描结果，用于搜索
		case RESULT_OK:
			Bundle bundle = data.getExtras();
			String userNameKey = bundle.getString("result");
			SearchActivity_.intent(this).searchTxt(userNameKey)
					.flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			break;
		default:
			break;
		}
	}

	// -----------------二维码扫描回调结束-------------------------

	@Background
	void loadRecommendedTitle() {
		homeService.getRecommendedProductBlockTitle(new QueryParameter(),
				new AbstractCallBack<String>() {
					@Override
					public void successful(String s, Response response) {
						// A blank response becomes an empty title, so null or "  " clears the text
						// view.
						showRecommendedTitle(StringUtils.isBlank(s) ? ""
								: s);
					}

					@Override
					public void error(MyNetWorkError error) {
					}
				});
	}

	@Background
	void loadExclusiveProduct() {
		homeService.getRecommendedProducts(new QueryParameter(),
				new AbstractCallBack<List<ProductModel>>() {
					@Override
					public void successful(List<ProductModel> productModels,
							Response response) {
						showExclusiveProduct(productModels);
					}

					@Override
					public void error(MyNetWorkError error) {
					}
				});
	}

	@UiThread
	void showRecommendedTitle(String title) {
		tvRecommendedTitle.setText(title);
	}

	@UiThread
	void showExclusiveProduct(List<ProductModel> result) {
		// An empty list hides the whole recommended section instead of showing an empty grid.
		if (result.isEmpty()) {
			homeExclusiveView.setVisibility(View.GONE);
		} else {
			homeExclusiveView.setVisibility(View.VISIBLE);
			// Two columns share the screen width less 30 px, using integer division. A 1080 px
			// screen gives (1080-30)/2 = 525 px, and 1081 px also gives 525 px.
			final int finalDimens = (Utils.getScreenWidth(HomeActivity.this) - 30) / 2;
			QuickAdapter<ProductModel> quickAdapter = new QuickAdapter<ProductModel>(
					HomeActivity.this, R.layout.home_product_item, result) {
				@Override
				protected void convert(BaseAdapterHelper helper,
						ProductModel model) {
					ImageView imageView = (ImageView) helper.getView()
							.findViewById(R.id.home_product_item_image);
					// Each image is forced to a finalDimens square, so every product tile has the
					// same height.
					imageView.setLayoutParams(new LinearLayout.LayoutParams(finalDimens, finalDimens));

					helper.setText(R.id.home_product_item_name, model.getName())
							.setText(
									R.id.home_product_item_price,
									getResources().getString(R.string.RMB,
											model.getPrice()));

					// A blank image URL shows the bundled default picture instead of starting a
					// load.
					if (StringUtils.isBlank(model.getImageUrl())) {
						imageView.setImageResource(R.drawable.default_image);
					} else {
						ImageUtil
								.loadImage(HomeActivity.this, model.getImageUrl(), imageView);
					}
				}
			};
			gvProduct.setAdapter(quickAdapter);
		}
        radiersAgentView.setVisibility(View.VISIBLE);
	}

	@ItemClick(R.id.home_product_gridView)
	void itemClick(ProductModel model) {
		// AndroidAnnotations passes the clicked adapter item; its id opens the product detail.
		UIHelper.showProductDetail(HomeActivity.this, model.getId());
	}

	/**
	 * 检查更新
	 */
	@Background
	void checkUpdate() {
		// Stays empty if getVersionName throws. The check below then skips the request entirely.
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
						public void successful(
								final UpdatePossibilityModel model,
								Response response) {

							// Any value other than UNNEEDED opens the dialog. Only OPTIONAL and
							// FORCIBLE set a message, so any other value gets a dialog with a
							// title and no message.
							if (model.getUpdatePossibility() != UpdatePossibility.UNNEEDED) {
								// 创建更新对话框
								AlertDialog alertDialog = new AlertDialog.Builder(
										HomeActivity.this).create();

								alertDialog.setTitle("检测到新版本");
								// 设置对话框消息
								if (model.getUpdatePossibility() == UpdatePossibility.OPTIONAL) {
									alertDialog
											.setMessage("检测到10足鞋库客户端的新版本, 您希望立刻升级吗?\n建议在wifi环境下下载最新版本");
								}
								if (model.getUpdatePossibility() == UpdatePossibility.FORCIBLE) {
									alertDialog
											.setMessage("检测到10足鞋库APP有新版本,必须升级后才能继续使用。\n建议在wifi环境下下载最新版本");
									// Back and a tap outside must not close a forced update: only its buttons do.
									alertDialog.setCancelable(false);
								}

								DialogInterface.OnClickListener negativeOnCLickListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Declining a forced update exits the app through
										// AppManager. Declining an optional one only closes the
										// dialog.
										if (model.getUpdatePossibility() == UpdatePossibility.FORCIBLE) {
											AppManager.getInstance().AppExit(
													HomeActivity.this);
										}
										dialog.cancel();
									}
								};

								DialogInterface.OnClickListener positiveOnCLickListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The progress dialog is passed with the download URL to
										// getFileFromServer.
										final ProgressDialog progressDialog = new ProgressDialog(
												HomeActivity.this);// 进度条对话框
										progressDialog
												.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
										progressDialog.setMessage("正在下载更新");
										progressDialog.show();
										new Thread() {
											@Override
											public void run() {
												try {
													File file = application
															.getFileFromServer(
																	model.getUrl(),
																	progressDialog);
													// 下载完成，点击安装
													installApk(file);

													// After the installer is launched, the progress
													// dialog stays up 3 s before closing. On any
													// exception it closes at once.
													sleep(3000);
													progressDialog.dismiss();
												} catch (Exception e) {
													e.printStackTrace();
													progressDialog.dismiss();
												}
											}
										}.start();
									}
								};

								// 设置对话框取消按钮
								alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
										"暂不升级", negativeOnCLickListener);
								// 设置对话框确定按钮
								alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
										"立即更新", positiveOnCLickListener);
								alertDialog.show();
							}

						}

						@Override
						public void error(MyNetWorkError error) {
						}
					});
		}
	}

	/**
	 * ACTION_VIEW with a file Uri and the APK MIME type lets the system package installer open the
	 * downloaded file.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// UIHelper.Exit receives the previous press time and returns the value kept for the next
		// press.
		mExitTime = UIHelper.Exit(this, mExitTime);
	}

}
