/*
 * Shows a pull-to-refresh, endlessly scrolling list of all shared notions, fetched from the share
 * service ten at a time. Loads begin in afterViews, on a swipe refresh, or when the publish or
 * my-share screen returns RESULT_OK. Each of these uses action 1 and time 0 to replace the list.
 * onScroll uses action 3 with the last row's create timestamp to append older rows. loadFinish and
 * isNext gate scrolling so only one append is in flight and paging stops after a short page. The
 * load-more footer is added before an append and removed by updateListView once rows arrive.
 */
package com.eltatix.szapp.ui.letter;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.AllShareAdapter;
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

@EActivity(R.layout.all_share)
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class AllShareActivity extends BaseActivity implements OnScrollListener {

	// Request code for the my-share screen; a RESULT_OK from it reloads the list from the first
	// page. It must differ from WRITE_CODE so the two result handlers stay apart.
	private static final int MY_SHARE = 2;
	private static final int WRITE_CODE = 1; // 请求码,用于销毁另一个Activity时对它的区分
	@ViewById(R.id.letter_share_listView)
	ListView myListView;
	@ViewById(R.id.letter_header_right_write)
	ImageView iv_write;
	@ViewById(R.id.letter_main_head_title)
	TextView title;
	private AllShareAdapter shareAdapter;
	// False while an append request is pending, so repeated onScroll calls at the bottom do not
	// start a second request. Both callbacks set it back to true.
	private boolean loadFinish = true;
	// Cleared when a page returns fewer than 10 items. After that, scrolling requests no more
	// pages until a full page of 10 is returned again.
	private boolean isNext = true;
	private View footer;
	private ShareService shareService;
	private ShopService shopService;
	private AttentionService attentionService;
	@App
	BaseApplication application;
	@ViewById(R.id.letter_share_emty)
	LinearLayout letterShareEmty;
	@ViewById(R.id.swipe_container)
	SwipeRefreshLayout mSwipeRefreshLayout;
	@ViewById(R.id.rl_comment)
	View rl_comment;
	@ViewById(R.id.letter_share_comment_content)
	EditText et_content;
	Handler handler = new Handler();

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Runs after injection and before the views exist, so the services are ready when afterViews
	// builds the adapter and starts the first load.
	@AfterInject
	void afterInject() {
		this.shareService = CcmallClient.createService(ShareService.class);
		this.shopService = CcmallClient.createService(ShopService.class);
		this.attentionService = CcmallClient
				.createService(AttentionService.class);
	}

	@AfterViews
	void afterViews() {
		title.setText(R.string.tab_agent);
		iv_write.setVisibility(View.VISIBLE);
		// Inflated without a parent and kept in a field, so the same instance can be added in
		// onScroll and removed after each load.
		footer = this.getLayoutInflater().inflate(R.layout.loadmore, null);
		myListView.setHeaderDividersEnabled(false);
		// Added before setAdapter, which older ListView versions require for footers.
		myListView.addFooterView(footer);
		shareAdapter = new AllShareAdapter(this, shareService, application,
				shopService, attentionService);
		myListView.setAdapter(shareAdapter);
		myListView.setOnScrollListener(this);
		// 设置进度条颜色
		mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(
				R.color.btn_orange_color));
		mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadNotions(1, 0);
				// The spinner is hidden after a fixed 1000 ms rather than when loadNotions
				// finishes, so it can disappear before or after the new rows arrive.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mSwipeRefreshLayout.setRefreshing(false);
					}
				}, 1000);
			}
		});
		loadNotions(1, 0);
	}

	@OnActivityResult(MY_SHARE)
	void onMyShareResult(int resultCode) {
		if (resultCode == RESULT_OK) {
			loadNotions(1, 0);
		}
	}

	@UiThread
	void updateListView(int action, List<NotionModel> result) {
		// Action 1 clears the rows before adding, so a refresh replaces the list; action 3 keeps
		// them and appends.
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
		// Ends the loading indicator added by onScroll; the count check skips removal when no
		// footer is attached.
		if (myListView.getFooterViewsCount() > 0) {
			myListView.removeFooterView(footer);
		}
	}

	// Runs off the UI thread. time 0 asks for the first page; otherwise it is the last row's
	// create timestamp. On error a toast shows, the footer is removed and paging is re-enabled;
	// isNext is left as is.
	@Background
	void loadNotions(final int action, long time) {
		shareService.getAllNotion(new QueryParameter(time, 10),
				new AbstractCallBack<List<NotionModel>>() {

					@Override
					public void error(MyNetWorkError error) {
						UIHelper.ToastMessage(AllShareActivity.this,
								error.errorStr);
						myListView.removeFooterView(footer);
						loadFinish = true;
					}

					@Override
					public void successful(List<NotionModel> notionModels,
							Response response) {
						// updateListView is posted to the UI thread, so this callback only hands
						// the rows over and does not touch the views itself.
						updateListView(action, notionModels);
						loadFinish = true;
						isNext = notionModels.size() >= 10;
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Needs more than one row, the last position visible, no pending load and a previous full
		// page. Example: 10 rows with the footer removed give totalItemCount 10; when position 9
		// shows, 9 + 1 == 10, so rows older than row 9's timestamp are requested.
		if (shareAdapter.getCount() > 1
				&& myListView.getLastVisiblePosition() + 1 == totalItemCount
				&& loadFinish && isNext) {
			loadFinish = false;
			myListView.addFooterView(footer);
			loadNotions(3, shareAdapter.getItem(shareAdapter.getCount() - 1)
					.getCreateTimestamp());
		}
	}

	// 写点什么
	@Click(R.id.letter_header_right_write)
	void writeClick() {
		// Publishing needs a logged-in user; otherwise the login screen opens instead of the
		// publish screen.
		if (application.getIsLogin()) {
			UIHelper.showLetterSharePublish(this, WRITE_CODE);
		} else {
			UIHelper.showLogin(this);
		}
	}

	// A successful publish reloads from the first page so the new share is fetched.
	@OnActivityResult(WRITE_CODE)
	void onPublishResult(int resultCode) {
		if (resultCode == RESULT_OK) {
			loadNotions(1, 0);
		}
	}
}
