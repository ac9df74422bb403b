/*
 * Lists the member's favorite articles in a pull-to-refresh list, paging through
 * MemberService.findFavoriteArticles ten at a time. loadData runs on a background thread with an
 * action code: action 1 reloads from timestamp 0 and replaces the list, and action 3 pulls the
 * page after the last item's favorite timestamp and appends it. updateView applies the results on
 * the UI thread. afterViews and onResume both start a reload, so the list is refreshed each time
 * the screen returns to the foreground, and tapping an item opens the article marked as a
 * favorite.
 */
package com.eltatix.szapp.ui.letter;

import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.ListArticleModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MemberService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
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

/**
 * 信函模块——我的收藏——文章
 */
@EActivity(R.layout.letter_favorite_articles)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LetterFavoriteArticlesActivity extends BaseActivity {
    @ViewById(R.id.letter_header_title)
    TextView tv_title;

    @App
    BaseApplication application;
    private QuickAdapter<ListArticleModel> quickAdapter;
    /**
     * Looked up by hand in afterViews rather than injected, and it must be set before initView
     * uses it.
     */
    private PullToRefreshListView listView;
    private MemberService memberService;

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so articles unfavorited on the detail screen drop out when the
        // user comes back.
        loadData(1, 0);
    }

    @AfterInject
    void afterInject() {
        memberService = CcmallClient.createService(MemberService.class);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText(R.string.my_favorite);
        listView=(PullToRefreshListView)findViewById(R.id.lv_favorite);
        initView();
        loadData(1, 0);
    }

    @UiThread
    void initView() {
        quickAdapter = new QuickAdapter<ListArticleModel>(this, R.layout.letter_favorite_item, null) {

            @Override
            protected void convert(BaseAdapterHelper helper, ListArticleModel item) {
                helper.setText(R.id.tv_articles_title, item.getTitle())
                        .setText(R.id.tv_articles_time, StringUtils.formatDateToMD(item.getFavoriteTimestamp()));
                ImageView image = (ImageView) helper.getView().findViewById(R.id.iv_article_cover);
                // A blank cover URL shows the bundled default image instead of calling the image
                // loader.
                if(StringUtils.isBlank(item.getCoverImageUrl())){
                    image.setImageResource(R.drawable.icon_article_default);
                }else {
                    ImageUtil.loadImage(LetterFavoriteArticlesActivity.this,item.getCoverImageUrl(),image);
                }
            }
        };
        listView.setEmptyView(findViewById(R.id.tv_empty));
        listView.getRefreshableView().setAdapter(quickAdapter);
        // Only pull-up is enabled, to load the next page; the pull-down callback below is empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The pull-to-refresh list places a header row before the adapter rows, so click
                // position 1 maps to adapter item 0.
                ListArticleModel model = quickAdapter.getItem(i - 1);
                // Every item on this screen is a favorite, so the flag is set before the article
                // screen receives the model.
                model.setFavorite(true);
                UIHelper.showNotionArticle(LetterFavoriteArticlesActivity.this, UIHelper.getArticleUrl(LetterFavoriteArticlesActivity.this) + model.getId(), model);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // nothing loaded yet, so there is no timestamp to page from
                if (quickAdapter.getCount() == 0) {
                    listView.onRefreshComplete();
                    return;
                }
                // Uses the last row's favorite timestamp as the page cursor; with rows ending at
                // timestamp T, the request asks for the next 10 after T and appends them.
                loadData(3, quickAdapter.getItem(quickAdapter.getCount() - 1).getFavoriteTimestamp());
            }
        });
    }

    @UiThread
    void updateView(int action,List<ListArticleModel> list) {
        // A reload (action 1) replaces the rows and has no refresh indicator to stop; a page load
        // must call onRefreshComplete or the pull-up spinner stays visible.
        if(action==1){
            quickAdapter.clear();
        }else {
            listView.onRefreshComplete();
        }
        // A null or empty page leaves the current rows as they are.
        if (list != null && !list.isEmpty()) {
            quickAdapter.addAll(list);
        }
    }

    @Background
    void loadData(final int action,final long timeStamp){
        // The second QueryParameter argument is the page size of 10; timestamp 0 asks for the
        // first page.
        memberService.findFavoriteArticles(new QueryParameter(timeStamp,10),new AbstractCallBack<List<ListArticleModel>>() {
            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(LetterFavoriteArticlesActivity.this, error.errorStr);
                // A failed reload leaves the list untouched, while a failed page load still goes
                // through updateView so the refresh indicator is stopped.
                if (action != 1) {
                    updateView(action, null);
                }
            }

            @Override
            public void successful(List<ListArticleModel> listArticleModels, Response response) {
                updateView(action,listArticleModels);
            }
        });
    }

    @Click(R.id.letter_header_back)
    void backClick() {
        finish();
    }
}
