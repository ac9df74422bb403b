/*
 * Shows a bottom popup that shares a web page to WeChat chat, to WeChat moments, or as an in-app
 * "Hi" post. Constructors that take an image URL start a thread that downloads the image. When the
 * download succeeds, the thread posts message 1 to the handler, which attaches the bitmap to the
 * shared ShareContentWebPage. A share tapped before then finds setBitmap not yet called. init
 * builds the view and wires each button, and each action ends in dismiss. dismiss also hides a
 * backdrop view in the host activity. The Hi share asks the registered LoginListen whether to open
 * the publish screen or the login screen.
 */
package com.eltatix.szapp.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.InternalLinkType;
import com.eltatix.szapp.model.AddingFeedModel;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.wxapi.ShareContentWebPage;
import com.eltatix.szapp.wxapi.WXShareManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ShareOutPopWindow extends PopupWindow {

	/**
	 * Host activity. It is used to inflate the layout, to start the publish and login screens, and
	 * to find the backdrop view in dismiss.
	 */
	private Activity context;

	/**
	 * Payload handed to WXShareManager by both WeChat actions. The handler adds the downloaded
	 * bitmap to it later, and getWebPage exposes it to callers.
	 */
	private ShareContentWebPage webPage;

	private TextView tvShareWx;

	private TextView tvShareWxFriend;

	private TextView tvShareHi;

	private String id;

	private String url;

	private String title;

	private String content;

	private String imageUrl;

	BaseApplication application;

	/**
	 * Consulted only by sendHi. While it is null, the Hi button just closes the popup.
	 */
	private com.eltatix.szapp.ui.common.ShareOutPopWindow.LoginListen loginListen;

	private InternalLinkType linkType;

	/**
	 * Written by the download thread and read by the handler after message 1 arrives.
	 */
	private Bitmap bitmap;

	/**
	 * Created without a Looper argument, so it delivers messages on the looper of the thread that
	 * constructs the popup.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Log.e("", "图片已下载");
				webPage.setBitmap(bitmap);
			}
		}
	};
	/**
	 * Opens the image URL, decodes the stream and then signals message 1. An IOException, which
	 * includes a malformed URL, is only printed, so no message is sent and the page gets no
	 * bitmap.
	 */
	Runnable networkTask = new Runnable() {

		@Override
		public void run() {
			// 在这里进行 http request.网络请求相关操作
			try {
				URL myFileUrl = new URL(imageUrl);

				InputStream is = myFileUrl.openStream();

				bitmap = BitmapFactory.decodeStream(is);

				handler.sendEmptyMessage(1);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Creates an empty web page only. It starts no download and does not call init.
	 */
	public ShareOutPopWindow(Activity context) {
		super(context);
		this.context = context;
		webPage = new ShareContentWebPage();
	}

	/**
	 * Builds an empty web page, starts the image download and builds the view.
	 */
	public ShareOutPopWindow(Activity context, String imageUrl) {
		super(context);
		this.context = context;
		this.imageUrl = imageUrl;
		webPage = new ShareContentWebPage();
		new Thread(networkTask).start();
		init();
	}

	/**
	 * The page is built from url, title and content. id, imageUrl and linkType are kept for the Hi
	 * share, and title also becomes the publish screen's title.
	 */
	public ShareOutPopWindow(Activity context, String id, String url,
			String title, String content, String imageUrl,
			InternalLinkType linkType) {
		super(context);
		this.context = context;
		this.id = id;
		this.url = url;
		this.title = title;
		// The cast needs the app's Application class to be a BaseApplication, otherwise it throws
		// ClassCastException.
		this.application = (BaseApplication) context.getApplication();
		this.content = content;
		this.imageUrl = imageUrl;
		this.linkType = linkType;
		webPage = new ShareContentWebPage(url, title, content);
		new Thread(networkTask).start();
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View mMenuView = inflater.inflate(
				R.layout.popupwindow_share_out, null);

		Button btn_cancel = (Button) mMenuView.findViewById(R.id.cancel_btn);
		tvShareWx = (TextView) mMenuView.findViewById(R.id.tv_share_weixin);
		tvShareWxFriend = (TextView) mMenuView
				.findViewById(R.id.tv_share_weixin_friend);
		tvShareHi = (TextView) mMenuView.findViewById(R.id.tv_share_hi);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.share_out_animation);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(context.getResources().getDrawable(
				R.color.white));

		// A touch that no child consumes reaches the root view and closes the popup. Returning
		// true consumes it.
		mMenuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 微信分享
		tvShareWx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendWx();
			}
		});
		// 微信朋友圈分享
		tvShareWxFriend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendWxFriend();
			}
		});
		// 站内分享
		tvShareHi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendHi();
			}
		});
	}

	/**
	 * Same first two arguments as sendWxFriend; the two share actions differ only in the last
	 * argument.
	 */
	private void sendWx() {
		WXShareManager shareManager = WXShareManager.getInstance(context);
		// 网页分享到微信会话
		shareManager.shareByWeixin(webPage, 3, 0);
		dismiss();
	}

	public void sendWxFriend() {
		WXShareManager shareManager = WXShareManager.getInstance(context);
		// 网页分享到微信朋友圈
		shareManager.shareByWeixin(webPage, 3, 1);
		dismiss();
	}

	/**
	 * Builds the post from linkType, uses id as the link target and makes a one-element image
	 * array. With a null imageUrl, the array holds one null.
	 */
	private void sendHi() {
		AddingFeedModel addingFeedModel = new AddingFeedModel();
		addingFeedModel.setLinkType(linkType);
		addingFeedModel.setLinkTarget(id);
		addingFeedModel.setImageUrls(new String[] { imageUrl });
		if (loginListen != null) {
			// True opens the publish screen with the page title and the built model; false sends
			// the user to login instead.
			if (loginListen.gotoLogin()) {
				UIHelper.showPublishActivityAddTitle(context,title,addingFeedModel,"分享至Hi");
			} else {
				UIHelper.showLogin(context);
			}
		} 
		dismiss();
	}

	/** 销毁弹出框事件 */
	@Override
	public void dismiss() {
		// Closes the window first, then hides the host activity's backdrop view if its layout
		// contains one with that id.
		super.dismiss();
		View view = context
				.findViewById(R.id.shareOutPopWindow_blackground_View);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * 登录监听
	 */
	public static interface LoginListen {
		public boolean gotoLogin();
	};

	/**
	 * Stores the listener used by sendHi, replacing any earlier one.
	 */
	public void setOnTopbarClickListener(
			com.eltatix.szapp.ui.common.ShareOutPopWindow.LoginListen mListener) {
		loginListen = mListener;
	}

	/**
	 * Needs init to have run, since it changes the inflated views. Both WeChat items share one
	 * params object with weight 1.5 while the Hi item is removed.
	 */
	public void hideHi() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.weight = 1.5f;
		tvShareWx.setLayoutParams(params);
		tvShareWxFriend.setLayoutParams(params);
		tvShareHi.setVisibility(View.GONE);
	}

	public ShareContentWebPage getWebPage() {
		return this.webPage;
	}
}
