/*
 * Member center screen that shows the user's header, order-status badges and shortcuts to account
 * pages. Each onResume refreshes the header from the application's login state and, for logged-in
 * users, requests order counts on a background thread; the result is handed to showOrderCount on
 * the UI thread. Logged-out users see the login header with all badges hidden. Most shortcuts send
 * logged-out users to the login screen instead, and the back key is routed through an exit helper
 * that keeps the previous back-press time in mExitTime.
 */
package com.eltatix.szapp.ui.my;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.OrderStatus;
import com.eltatix.szapp.model.MemberModel;
import com.eltatix.szapp.model.OrderCountModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.OrderService;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;
import com.eltatix.szapp.view.RoundImageView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

@EActivity(R.layout.fragment_my)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class MyActivity extends BaseActivity {
	
	@App
	BaseApplication application;

	@ViewById(R.id.main_header_name)
	TextView title;

	@StringRes(R.string.my_center)
	String centerStr;

	@StringRes(R.string.my_score)
	String scoreStr;

	@StringRes(R.string.my_setting)
	String settingStr;

	// 右边设置按钮
	@ViewById(R.id.btn_main_header_right)
	Button btnTitleRight;

	// 用户登录和未登录切换
	@ViewById(R.id.myHeaderTop)
	LinearLayout myHeaderTop;

	@ViewById(R.id.myHeaderBottom)
	LinearLayout myHeaderBottom;

	// 用户头像
	@ViewById(R.id.myImageIcon)
	RoundImageView myImageIcon;

	// 用户名称
	@ViewById(R.id.tv_user_name)
	TextView myName;

	// 用户等级
	@ViewById(R.id.userLevel)
	ImageView userLevel;

	// 登录按钮
	@ViewById(R.id.loginBtn)
	Button loginBtn;

	// 待付款
	@ViewById(R.id.obligationTxt)
	TextView obligationTxt;

	// 待发货
	@ViewById(R.id.shipmentTxt)
	TextView shipmentTxt;

	// 待收货
	@ViewById(R.id.receiveTxt)
	TextView receiveTxt;

	// 待评价
	@ViewById(R.id.evaluateTxt)
	TextView evaluateTxt;

	/**
	 * Created after injection so it exists before the first onResume requests counts.
	 */
	private OrderService orderService;

	@AfterInject
	void afterInject() {
		orderService = CcmallClient.createService(OrderService.class);
	}

	@AfterViews
	void afterViews() {
		title.setText(centerStr);
		btnTitleRight.setText(settingStr);
		btnTitleRight.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on every return to the screen, so a login or new order elsewhere is reflected
		// here.
		showMemberInfo();
		getOrderCount();
	}
	
	@Override
	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		// 如果包含清除顶部活动的标志
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			// A clear-top intent goes through the overridden back handling, so it passes through
			// the exit helper.
			onBackPressed();
		}
	};

	@UiThread
	void showMemberInfo() {
		// The logged-in branch leaves the badges alone; getOrderCount sets them once the counts
		// arrive.
		if (application.getIsLogin()) {
			MemberModel memberModel = application.getMemberModel();

			myHeaderTop.setVisibility(View.GONE);
			myHeaderBottom.setVisibility(View.VISIBLE);
			ImageUtil.loadImage(this, memberModel.getHeadImageUrl(),
					myImageIcon);
			// The nickname is shown through hiddenMobileMiddleNumber, which masks part of it.
			myName.setText(Utils.hiddenMobileMiddleNumber(memberModel
					.getNickname()));
			ImageUtil.loadImage(this, memberModel.getLevelIconUrl(), userLevel);

		} else {
			// Badges from a previous session are hidden when the user is no longer logged in.
			obligationTxt.setVisibility(View.GONE);
			shipmentTxt.setVisibility(View.GONE);
			receiveTxt.setVisibility(View.GONE);
			evaluateTxt.setVisibility(View.GONE);
			myHeaderTop.setVisibility(View.VISIBLE);
			myHeaderBottom.setVisibility(View.GONE);
		}
	}

	@Background
	void getOrderCount() {
		// No request is made for guests, so their badges stay hidden.
		if (application.getIsLogin()) {
			orderService.findOrderCount(new QueryParameter(),
					new AbstractCallBack<OrderCountModel>() {
						@Override
						public void successful(
								OrderCountModel orderCountModel,
								Response response) {
							// A failed request is ignored, leaving the badges as they were.
							showOrderCount(orderCountModel);
						}

						@Override
						public void error(MyNetWorkError myNetWorkError) {
			
						}
					});
		}
	}

	@UiThread
	void showOrderCount(OrderCountModel countModel) {
		// Each badge is shown with its count only when the server string is non-blank; a blank or
		// null value hides it.
		if (!StringUtils.isBlank(countModel.getObligationCount())) {
			obligationTxt.setVisibility(View.VISIBLE);
			obligationTxt.setText(countModel.getObligationCount());
		} else {
			obligationTxt.setVisibility(View.GONE);
		}

		if (!StringUtils.isBlank(countModel.getNotShipCount())) {
			shipmentTxt.setVisibility(View.VISIBLE);
			shipmentTxt.setText(countModel.getNotShipCount());
		} else {
			shipmentTxt.setVisibility(View.GONE);
		}

		if (!StringUtils.isBlank(countModel.getNotReceiveCount())) {
			receiveTxt.setVisibility(View.VISIBLE);
			receiveTxt.setText(countModel.getNotReceiveCount());
		} else {
			receiveTxt.setVisibility(View.GONE);
		}

		if (!StringUtils.isBlank(countModel.getNotEvaluationCount())) {
			evaluateTxt.setVisibility(View.VISIBLE);
			evaluateTxt.setText(countModel.getNotEvaluationCount());
		} else {
			evaluateTxt.setVisibility(View.GONE);
		}

	}

	/**
	 * 去设置页面
	 */
	@Click(R.id.btn_main_header_right)
	void toSetting() {
		UIHelper.showSetting(this);
	}

	/**
	 * 去登录页面
	 */
	@Click(R.id.loginBtn)
	void toLogin() {
		// Opens login unconditionally, unlike the other shortcuts which first check login state.
		UIHelper.showLogin(this);
	}

	/**
	 * 去我的地址
	 */
	@Click(R.id.myAddress)
	void toAddress() {
		// Address, history, agent center and followed products all require login, otherwise the
		// login screen opens.
		if (application.getIsLogin()) {
			UIHelper.showAddress(this);
		} else {
			UIHelper.showLogin(this);
		}
	}

	/**
	 * 去浏览历史
	 */
	@Click(R.id.myHistory)
	void toHistory() {
		if (application.getIsLogin()) {
			UIHelper.showHistory(this);
		} else {
			UIHelper.showLogin(this);
		}
	}

	/**
	 * 去我的订单
	 */
	@Click(R.id.myOrder)
	void toOrder() {
		// A null status asks the order list for all orders.
		toOrderStatus(R.string.order_all, null);
	}

	/**
	 * 去我的待付款
	 */
	@Click(R.id.myObligation)
	void toOrderObligation() {
		toOrderStatus(R.string.not_payment_title, OrderStatus.NEW);
	}

	/**
	 * 去我的待发货
	 */
	@Click(R.id.myShipment)
	void toOrderShipment() {
		toOrderStatus(R.string.not_ship_title, OrderStatus.PAID);
	}

	/**
	 * 去我的待收货
	 */
	@Click(R.id.myReceive)
	void toOrderReceive() {
		toOrderStatus(R.string.not_receive_title, OrderStatus.DELIVERED);
	}

	/*
	 * 去我的待评价
	 */
	@Click(R.id.myEvaluate)
	void toOrderEvaluate() {
		toOrderStatus(R.string.not_evaluation_title, OrderStatus.EVALUABLE);
	}

	/**
	 * 根据订单状态跳转不同列表
	 * 
	 * @param title
	 *            标题
	 * @param orderStatus
	 *            订单状态
	 */
	private void toOrderStatus(int title, OrderStatus orderStatus) {
		// Passes the resolved title text and status to the order list, or redirects to login for
		// guests.
		if (application.getIsLogin()) {
			UIHelper.showOrderList(this, getString(title), orderStatus);
		} else {
			UIHelper.showLogin(this);
		}
	}

	/**
	 * 去代言中心
	 */
	@Click(R.id.myAgentHelper)
	void toAgentHelper() {
		if (application.getIsLogin()) {
			UIHelper.showAgentHelperHomeActivity(this);
		} else {
			UIHelper.showLogin(this);
		}
	}

	/**
	 * 去关注商品
	 */
	@Click(R.id.myCare)
	void careShow() {
		if (application.getIsLogin()) {
			UIHelper.showAttention(this);
		} else {
			UIHelper.showLogin(this);
		}
	}

	// ===============退出提醒=============================

	private long mExitTime = 0; // 退出时间

	@Override
	public void onBackPressed() {
		// Passes the time of the previous back press (initially 0) and stores the returned value
		// for the next press.
		mExitTime = UIHelper.Exit(this, mExitTime);
	}
}
