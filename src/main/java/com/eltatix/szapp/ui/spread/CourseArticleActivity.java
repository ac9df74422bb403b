/*
 * Lists course articles in a pull-up-to-load-more list, fetched ten per page from the course
 * article service on a background thread. The first load and the refresh button rebuild the
 * adapter, while each pull from the end raises the shared pageNo and appends the next page. Empty
 * or failed pages roll pageNo back, so the same page is asked for again. Tapping a row opens the
 * article detail screen, and the title button opens favorites or, when logged out, the login
 * screen.
 */
package com.eltatix.szapp.ui.spread;

import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.CourseArticleAdapter;
import com.eltatix.szapp.app.BaseApplication;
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
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

    /***
     * 知识
     */
@EActivity(R.layout.course_article)
    @WindowFeature(Window.FEATURE_NO_TITLE)
    public class CourseArticleActivity extends BaseActivity {

        @ViewById(R.id.header_title)
        TextView tv_title;

        @ViewById(R.id.btn_title_right)
        Button btn_title_right;

        /**
         * Not injected. afterView looks it up before the first load and before initListView, since
         * both the load callbacks and the listeners use it.
         */
        PullToRefreshListView mpullToRefreshListView;

        private CourseArticleAdapter courseArticleAdapter;

        ListView myListView;

    @ViewById(R.id.ll_loading)
    LinearLayout ll_loading;

    @ViewById(R.id.favorites_article_no_data)
    LinearLayout favorites_article_no_data;

    @ViewById(R.id.tv_no_data)
    TextView tv_no_data;

    @ViewById(R.id.btn_favorites_goread)
        Button btn_favorites_goread;

    private CourseArticleService courseArticleService;
    /**
     * 1-based page sent with every request. It is raised before a load-more request and lowered
     * again when that page comes back empty or fails.
     */
    private int pageNo = 1;

    private ProgressDialog progressDialog;

        @App
        BaseApplication application;

    @AfterInject
    void afterInject(){
        courseArticleService = CcmallClient.createService(CourseArticleService.class);

    }

    @AfterViews
    void afterView(){
        tv_title.setText(R.string.course_article);
        btn_title_right.setText(R.string.favorites);
        tv_no_data.setText("暂无数据");
        btn_favorites_goread.setText("刷新");
        progressDialog = new ProgressDialog(this);

        mpullToRefreshListView = (PullToRefreshListView) findViewById(R.id.course_article_list);

        // Type 1 marks an initial load, so the result replaces the adapter instead of being
        // appended. The call runs in the background and returns at once, so the listeners below
        // are set while it is in flight.
        loadAttentionList(1);
        ll_loading.setVisibility(View.VISIBLE);
        initListView();

    }

        @UiThread
        void initAdapter(List<CourseArticleModel> courseArticleModels) {
            // Builds a new adapter whenever a list arrives, and also on the first call even with
            // null; a null list after an adapter exists keeps the old one. The empty view shows
            // the no-data panel with its refresh button when the adapter holds no rows.
            if (courseArticleAdapter == null || courseArticleModels != null)
                courseArticleAdapter = new CourseArticleAdapter(this, courseArticleModels);
            myListView = mpullToRefreshListView.getRefreshableView();
            myListView.setAdapter(courseArticleAdapter);
        myListView.setEmptyView(favorites_article_no_data);
        }

    @UiThread
    void updateAdapter(List<CourseArticleModel> courseArticleModels){
        // Example: pageNo is 2, a pull raises it to 3, and page 3 comes back empty, so pageNo
        // drops back to 2 and the next pull asks for page 3 again.
        if (courseArticleModels == null || courseArticleModels.isEmpty()) {
            pageNo--;
        } else {
            courseArticleAdapter.addAll(courseArticleModels);
        }
        // Stops the pull spinner in both branches; without it the footer stays in its refreshing
        // state.
        mpullToRefreshListView.onRefreshComplete();
    }

    @UiThread
        void initListView() {
            // Only pulling up from the end is enabled, so this list pages forward but never
            // refreshes from the top.
            mpullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            ILoadingLayout endLabels = mpullToRefreshListView.getLoadingLayoutProxy(false, true);
            endLabels.setPullLabel("上拉加载更多");
            endLabels.setReleaseLabel("放开以刷新");
            mpullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Asks for more only when the adapter already holds at least one full page of 10
                // rows. A first page of, say, 7 rows means there is nothing further, so the user
                // gets a bottom-reached toast and the spinner stops at once.
                if (courseArticleAdapter != null && courseArticleAdapter.getCount() >= 10) {
                    pageNo++;
                        loadAttentionList(3);
                } else {
                    UIHelper.ToastMessage(CourseArticleActivity.this, "已经到底啦");
                    mpullToRefreshListView.onRefreshComplete();
                }
                }
            });

        mpullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position is one ahead of the adapter index, so position 1 maps to the
                // first article.
                CourseArticleModel courseArticleModel = (CourseArticleModel) courseArticleAdapter.getItem(i - 1);
                UIHelper.showCourseArticleDetail(CourseArticleActivity.this, courseArticleModel.getId(), courseArticleModel.getUrl());
            }
        });
        }

        @Background
        void loadAttentionList(int type) {
            // The 10 here is the same page size the pull handler checks against; the callback then
            // replaces or appends according to type.
            courseArticleService.find(new QueryParameter(10, pageNo), new AbstractCallBack<List<CourseArticleModel>>() {
                @Override
                public void successful(List<CourseArticleModel> courseArticleModels, Response response) {
                    // Only type 1 replaces the list; the load-more call passes 3, and any value
                    // other than 1 appends.
                    if (type == 1) {
                        initAdapter(courseArticleModels);
                    } else {
                        updateAdapter(courseArticleModels);
                    }
                    progressDialog.hide();
                    ll_loading.setVisibility(View.GONE);

                }

                @Override
                public void error(MyNetWorkError myNetWorkError) {
                    progressDialog.hide();
                    ll_loading.setVisibility(View.GONE);
                    // A failed first load still installs an adapter so the empty view can appear.
                    // A failed load-more undoes the pageNo raise and stops the spinner.
                    if (type == 1){
                        initAdapter(null);
                    }else {
                        pageNo--;
                        mpullToRefreshListView.onRefreshComplete();
                    }
                    Log.e("",myNetWorkError.toString());
                }
            });
        }

        @Click(R.id.btn_title_right)
        void favoritesClick(){
            // Favorites need a logged-in user; otherwise the login screen opens instead.
            if (application.getIsLogin())
                UIHelper.showFavoritesArticleActivity(CourseArticleActivity.this);
            else
                UIHelper.showLogin(CourseArticleActivity.this);
        }

        @Click(R.id.btn_favorites_goread)
        void resh(){
            // Reloads as type 1, which rebuilds the adapter from whatever page pageNo currently
            // points at.
            ll_loading.setVisibility(View.VISIBLE);
            loadAttentionList(1);

        }

        @Click(R.id.header_letter)
        void back(){
            finish();
        }
    }
