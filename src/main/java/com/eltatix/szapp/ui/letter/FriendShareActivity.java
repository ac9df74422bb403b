/*
 * Shows a pull-to-refresh, paged list of the notions visible to the user, fetched from the share
 * service ten at a time. A comment bar can take the place of the parent screen's footer tab.
 * afterViews rebuilds the footer, adapter and listeners and reloads the first page. It runs after
 * the views are injected, again from onRestart, and when the share-detail screen returns.
 * Scrolling to the end appends older rows keyed by the last row's create timestamp, gated by
 * loadFinish and isNext. hideTab and showTab swap the parent's footer with the comment bar and
 * open or close the keyboard; dragging the list while the bar is open calls showTab.
 */
package com.eltatix.szapp.ui.letter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.FriendShareAdapter;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.NotionModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AttentionService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.ShareService;
import com.eltatix.szapp.service.ShopService;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.UIHelper;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

/**
 * 朋友的分享
 * 
 */
@EActivity(R.layout.friend_share)
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class FriendShareActivity extends BaseActivity implements
		OnScrollListener {

	private static final int MY_SHARE = 2;
	private static final int WRITE_CODE = 1; // 请求码,用于销毁另一个Activity时对它的区分
	// Request code for the share-detail screen; its result rebuilds the whole list whatever the
	// result code.
	private static final int SHARE_DETAIL = 3;
	@ViewById(R.id.letter_share_listView)
	ListView myListView;
	@ViewById(R.id.letter_header_right_write)
	ImageView iv_write;
	@ViewById(R.id.letter_main_head_title)
	TextView title;
	private FriendShareAdapter shareAdapter;
	// False while an append request is pending; both callbacks set it back to true.
	private boolean loadFinish = true;
	// Cleared when a page is null or has fewer than 10 rows, which stops further appends until a
	// later load returns a full page.
	private boolean isNext = true;
	private View footer;
	private ShareService shareService;
	private ShopService shopService;
	private AttentionService attentionService;
	@App
	BaseApplication application;
	@ViewById(R.id.letter_share_emty)
	LinearLayout letterShareEmty;
	// Set in afterViews, and hideTab and showTab rely on it, so they must not run before the views
	// are set up.
	private InputMethodManager imm;
	@ViewById(R.id.swipe_container)
	SwipeRefreshLayout mSwipeRefreshLayout;
	@ViewById(R.id.rl_comment)
	View rl_comment;
	@ViewById(R.id.letter_share_comment_content)
	EditText et_content;
	Handler handler = new Handler();
	@AfterInject
	void afterInject() {
		this.shareService = CcmallClient.createService(ShareService.class);
		this.shopService = CcmallClient.createService(ShopService.class);
		this.attentionService = CcmallClient
				.createService(AttentionService.class);
	}

	// Every return to this activity rebuilds the adapter and reloads the first page, so changes
	// made on other screens show up.
	@Override
	protected void onRestart() {
		super.onRestart();
		afterViews();
	}

	@AfterViews
	void afterViews() {
		title.setText(R.string.tab_sharing);
		iv_write.setVisibility(View.VISIBLE);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// On a rebuild the old footer is detached before a new one is inflated, so repeated calls
		// do not stack footers.
		if (footer != null) {
			myListView.removeFooterView(footer);
		}
		footer = this.getLayoutInflater().inflate(R.layout.loadmore, null);
		myListView.setHeaderDividersEnabled(false);
		myListView.addFooterView(footer);
		// A new adapter each time drops the old rows; the load below then fills it.
		shareAdapter = new FriendShareAdapter(this, shareService, application,
				shopService, attentionService);
		myListView.setAdapter(shareAdapter);
		myListView.setOnScrollListener(this);
		loadNotions(1, 0);
		myListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a drag while the comment bar is open is consumed, and it closes the bar;
				// every other touch still reaches the list.
				if ((event.getAction() == MotionEvent.ACTION_MOVE)
						&& (rl_comment.getVisibility() == View.VISIBLE)) {
					showTab();
					return true;
				} else {
					return false;
				}
			}
		});
		// 设置进度条颜色
		mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(
				R.color.btn_orange_color));
		mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadNotions(1, 0);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mSwipeRefreshLayout.setRefreshing(false);
					}
				}, 1000);
			}
		});
	}

	// Runs on any result code, including a cancel, and rebuilds everything through afterViews.
	@OnActivityResult(SHARE_DETAIL)
	void shareDetail(){
		afterViews();
	}
	@OnActivityResult(MY_SHARE)
	void onMyShareResult(int resultCode) {
		if (resultCode == RESULT_OK) {
			loadNotions(1, 0);
		}
	}

	@UiThread
	void updateListView(int action, List<NotionModel> result) {
		// Action 1 replaces the rows and any other value appends. A null or empty result shows the
		// empty view only when no rows remain.
		if (action == 1) {
			shareAdapter.clear();
		}
		if (result != null && !result.isEmpty()) {
			letterShareEmty.setVisibility(View.GONE);
			myListView.setVisibility(View.VISIBLE);
			shareAdapter.addAll(result);
		} else if (shareAdapter.isEmpty()) {
			letterShareEmty.setVisibility(View.VISIBLE);
		}
		if (myListView.getFooterViewsCount() > 0) {
			myListView.removeFooterView(footer);
		}
	}

	@Background
	void loadNotions(final int action, long time) {
		shareService.visibleNotions(new QueryParameter(time, 10),
				new AbstractCallBack<List<NotionModel>>() {

					@Override
					public void error(MyNetWorkError error) {
						UIHelper.ToastMessage(FriendShareActivity.this,
								error.errorStr);
						myListView.removeFooterView(footer);
						loadFinish = true;
					}

					@Override
					public void successful(List<NotionModel> notionModels,
							Response response) {
						updateListView(action, notionModels);
						loadFinish = true;
						// The null check keeps a null page from throwing here; a null or short
						// page ends paging.
						isNext = notionModels != null && notionModels.size() >= 10;
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The same gate as the other share list. Example: with 10 rows and no footer, reaching
		// position 9 gives 9 + 1 == 10 and requests rows older than row 9.
		if (shareAdapter.getCount() > 1
				&& myListView.getLastVisiblePosition() + 1 == totalItemCount
				&& loadFinish && isNext) {
			loadFinish = false;
			myListView.addFooterView(footer);
			loadNotions(3, shareAdapter.getItem(shareAdapter.getCount() - 1)
					.getCreateTimestamp());
		}
	}

	// Opens the comment bar. It needs a parent activity that has a letter_main_footer view, since
	// that footer is hidden to make room.
	public void hideTab() {
		getParent().findViewById(R.id.letter_main_footer).setVisibility(
				View.GONE);
		rl_comment.setVisibility(View.VISIBLE);
		// Clears leftover text so each opening starts empty.
		et_content.setText("");
		// Once the field has focus, the window keeps the keyboard visible; the forced
		// showSoftInput below opens it right away.
		et_content.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					getWindow()
							.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		et_content.requestFocus();
		imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
	}

	public void showTab() {
		getParent().findViewById(R.id.letter_main_footer).setVisibility(
				View.VISIBLE);
		rl_comment.setVisibility(View.GONE);
		// Hides the keyboard only when the input method is active, using the comment bar's window
		// token.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(rl_comment.getWindowToken(), 0);
		}
	}

	@Click(R.id.letter_header_right_write)
	void writeClick() {
		if (application.getIsLogin()) {
			UIHelper.showLetterSharePublish(this, WRITE_CODE);
		} else {
			UIHelper.showLogin(this);
		}
	}

	@OnActivityResult(WRITE_CODE)
	void onPublishResult(int resultCode) {
		if (resultCode == RESULT_OK) {
			loadNotions(1, 0);
		}
	}
}
