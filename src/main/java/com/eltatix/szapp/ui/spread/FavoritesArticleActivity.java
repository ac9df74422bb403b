/*
 * Shows the user's favorited course articles in a pull-to-refresh list loaded from the article
 * service 10 at a time. afterInject creates the service, then afterView sets up the list and
 * starts the first load. loadAttentionList runs in the background and passes results to
 * initAdapter for the first page or updateAdapter for later pages, which run on the UI thread.
 * pageNo and courseArticleModel are shared across these callbacks: pageNo goes up before a page
 * request and back down when it fails or comes back empty, and courseArticleModel holds the last
 * tapped or long-pressed row for the detail result and the delete dialog.
 */
package com.eltatix.szapp.ui.spread;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.CourseArticleAdapter;
import com.eltatix.szapp.model.CourseArticleModel;
import com.eltatix.szapp.progress.ProgressDialog;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.CourseArticleService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.UIHelper;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.course_article_favorites)
@WindowFeature({Window.FEATURE_NO_TITLE})
public class FavoritesArticleActivity extends BaseActivity {

	private CourseArticleService courseArticleService;
	// One-based page number; it is raised before each load-more request and lowered again when
	// that page fails or is empty.
	private int pageNo = 1;
	@ViewById(R.id.header_title)
	TextView tv_title;
	@ViewById(R.id.favorites_article_no_data)
	LinearLayout favorites_article_no_data;
	@ViewById(R.id.ll_loading)
	LinearLayout ll_loading;
	// Used as the initial-load action, the adapter type and the detail request code; it has the
	// same value 1 as UPDATE_LISTCODE.
	private static final int FAT = 1;
	private ProgressDialog progressDialog;
	PullToRefreshListView mpullToRefreshListView;
	
	private CourseArticleAdapter courseArticleAdapter;
	ListView myListView;
	// Row most recently tapped or long-pressed; updateAttentionList and the delete dialog both act
	// on it.
	CourseArticleModel courseArticleModel;
	Dialog chooseDialog;
	
	@AfterInject
	void afterInject() {
		// @AfterInject runs before @AfterViews, so the service already exists when afterView
		// starts the first load.
		courseArticleService = CcmallClient.createService(CourseArticleService.class);
	}

	@AfterViews
	void afterView() {
		tv_title.setText("收藏夹");
		progressDialog = new ProgressDialog(this);
		mpullToRefreshListView = (PullToRefreshListView) findViewById(R.id.course_article_list);
		// Stays visible until the first response, success or error, hides it.
		ll_loading.setVisibility(View.VISIBLE);
		initListView();
		loadAttentionList(FAT);
	}
	
	@UiThread
	void initAdapter(List<CourseArticleModel> courseArticleModels) {
		// The adapter is built only once, so on later calls the passed list is ignored and the
		// existing adapter is reattached.
		if (courseArticleAdapter == null) {
			courseArticleAdapter = new CourseArticleAdapter(this,
					courseArticleModels);
		}
		courseArticleAdapter.setAdapterType(FAT);
		myListView = mpullToRefreshListView.getRefreshableView();
		myListView.setAdapter(courseArticleAdapter);
		// When the adapter has no rows, the no-data layout is shown in place of the list.
		myListView.setEmptyView(favorites_article_no_data);
	}
	@UiThread
	void updateAdapter(List<CourseArticleModel> courseArticleModels) {
		// An empty or null page means there is nothing more; pageNo goes back, for example 3 to 2,
		// so the next pull asks for page 3 again.
		if (courseArticleModels == null || courseArticleModels.isEmpty()) {
			pageNo--;
		} else {
			courseArticleAdapter.addAll(courseArticleModels);
		}
		mpullToRefreshListView.onRefreshComplete();
	}

	@UiThread
	void initListView() {
		// Only pulling up from the end is enabled, so the list loads more rows but is never
		// refreshed from the top.
		mpullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		ILoadingLayout endLabels = mpullToRefreshListView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多");// 刚下拉时，显示的提示
		endLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示
		
		mpullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// With fewer than 10 rows, the first page was not full, so no further
						// request is made. For example, 7 rows show the end-of-list toast.
						if(courseArticleAdapter != null && courseArticleAdapter.getCount()>=10){
							pageNo++;
							loadAttentionList(3);
						}else {
							UIHelper.ToastMessage(FavoritesArticleActivity.this, "已经到底啦");
							mpullToRefreshListView.onRefreshComplete();
						}
					}
				});

		// 为ListView设置Item点击监听器
		mpullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The item index is one less than the list position, because the position
						// also counts a leading row that the pull-to-refresh list adds.
						courseArticleModel = (CourseArticleModel) courseArticleAdapter
								.getItem(position - 1);
						UIHelper.showCourseArticleDetailForResult(
								FavoritesArticleActivity.this,
								courseArticleModel.getId(),
								courseArticleModel.getUrl(), FAT);
					}
				});

		// 为ListView设置Item长按监听器
		mpullToRefreshListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				courseArticleModel = (CourseArticleModel) courseArticleAdapter.getItem(position-1);
				// The builder shows an empty dialog first; its window content is then replaced by
				// the custom favorites layout.
				chooseDialog = new AlertDialog.Builder(FavoritesArticleActivity.this).show();
				chooseDialog.getWindow().setContentView(R.layout.course_favorites_dialog);
				chooseDialog.getWindow().findViewById(R.id.delete_collected).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						progressDialog.show();
						removeCollect(courseArticleModel.getId());
						// The row is removed from the list at once without waiting for the server;
						// if the delete fails, only a toast appears and the row stays gone.
						courseArticleAdapter.remove(courseArticleModel);
						chooseDialog.dismiss();
						progressDialog.hide();
					}
				});
				chooseDialog.getWindow().findViewById(R.id.do_nothing).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						chooseDialog.dismiss();
					}
				});
				// Returning true consumes the long press, so the item click does not also open the
				// article.
				return true;
			}
		});
	}

	private final static int UPDATE_LISTCODE = 1;

	@OnActivityResult(UPDATE_LISTCODE)
	void updateAttentionList(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			progressDialog.show();
			// If the detail screen reports the article is no longer favorited (extra missing or
			// false), the row that opened it is removed.
			boolean isAttened = data.getBooleanExtra("isAttened", false);
			if (isAttened) {
				progressDialog.hide();
			} else {
				this.courseArticleAdapter.remove(courseArticleModel);
				progressDialog.hide();
			}
		}
	}

	
	@Background
	void loadAttentionList(final int action) {
		// Asks for page pageNo with the same 10 that the load-more check in onRefresh uses.
		courseArticleService.getAttentionList(new QueryParameter(10, pageNo),
				new AbstractCallBack<List<CourseArticleModel>>() {
					@Override
					public void successful(
							List<CourseArticleModel> courseArticleModels,
							Response response) {
						
						//根据action值来判断
						//1代表加载attentionlist
						//3代表加载更多

						if (action == 1) {
							initAdapter(courseArticleModels);
						} else {
							updateAdapter(courseArticleModels);
						}
						ll_loading.setVisibility(View.GONE);
					}

					@Override
					public void error(MyNetWorkError error) {
						ll_loading.setVisibility(View.GONE);
						if (action == 1) {
							// On a failed first load, a null list is passed so that the list and
							// its no-data view are still attached.
							initAdapter(null);
						} else {
							// A failed page undoes the pageNo increment from onRefresh, so the
							// next pull asks for the same page again.
							pageNo--;
							mpullToRefreshListView.onRefreshComplete();
						}
						Log.e("", error.toString());
						UIHelper.ToastMessage(
								FavoritesArticleActivity.this,
								error.errorStr);
					}
				});
	}
	
	/**
	 * 删除收藏
	 */
	@Background
	void removeCollect(Long articleId){
		// Both callbacks hide the progress dialog, which the click handler has usually already
		// hidden.
		courseArticleService.delete(new QueryParameter(articleId),
				new AbstractCallBack() {

					@Override
					public void successful(Object result, Response response) {
						progressDialog.hide();
					}

					@Override
					public void error(MyNetWorkError error) {
						progressDialog.hide();
						UIHelper.ToastMessage(FavoritesArticleActivity.this,
								error.errorStr);
					}
		});
	}
	
	@Click(R.id.goread_button)
	void goRead(){
		// Shown from the no-data layout's button, this opens the article list so the user can find
		// articles to favorite.
		UIHelper.showCourseArticle(FavoritesArticleActivity.this);
	}
	
	@Click(R.id.header_back)
	void back(){
		finish();
	}
}
