/*
 * Shows a paged, pull-to-refresh list of FeedModel items from FeedService.visibleFeeds, using the
 * publishTime of the last item as the paging cursor. It uses the same status codes as the
 * approvals list: 1 for the first load, 2 for a refresh that replaces the list, and 3 to append a
 * page. A refresh can start from the pull gesture, from a static listener on LetterMainActivity,
 * from the no-network panel, or from a broadcast flag that onResume consumes. Before a gesture,
 * external or flag-triggered refresh, the current first item is saved, so initData can detect an
 * unchanged head. A feed deleted in the detail screen (result code 4) is removed at the position
 * recorded when it was opened.
 */
package com.eltatix.szapp.ui.social;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.UiThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.FeedsDataAdapter;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.FeedModel;
import com.eltatix.szapp.recyclerview.EndlessRecyclerOnScrollListener;
import com.eltatix.szapp.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.FeedService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.LetterMainActivity;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.ui.letter.MoreMenuPopWindow;
import com.eltatix.szapp.util.LoadingFooter;
import com.eltatix.szapp.util.RecyclerViewStateUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.CustomEditText;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import retrofit.client.Response;

/**
 * 朋友圈列表
 */
@EActivity(R.layout.feeds_activity)
public class FeedsActivity extends BaseActivity {

    @App
    BaseApplication application;
    @ViewById(R.id.search_edit1)
    CustomEditText searchEdit;
    @ViewById(R.id.swipeRefreshLayout)
    PullRefreshLayout swipeRefreshLayout;
    @ViewById(R.id.noNetwork)
    LinearLayout noNetworkLayout;
    @ViewById(R.id.letter_share_emty)
    LinearLayout llNoData;
    @ViewById(R.id.listlayout)
    RecyclerView mRecyclerView;
    /**
     * Wraps feedsDataAdapter so RecyclerViewStateUtils can attach the loading/end/error footer.
     */
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    private FeedsDataAdapter feedsDataAdapter;
    FrameLayout.LayoutParams layoutParams;
    private LinearLayoutManager manager;
    private Long latestPublishTimestamp = 0l;
    private FeedService feedService;
    private IntentFilter intentFilter;
    private PushFeedReceiver pushFeedReceiver;

    /**
     * Static, so it is shared by every instance. The receiver sets it to 1, and onResume resets it
     * to 0 after triggering a refresh.
     */
    private static int PUSH_FEED_STATE = 0;//有推送，更新数据
    /**
     * Item count of the last successful response. A value of 10 lets the scroll listener request
     * another page.
     */
    private int REQUEST_COUNT = 0;////每次加载的个数
    /**
     * Adapter position of the feed last opened through toActivity. onDelFeedResult removes this
     * position.
     */
    private int feedPosition;

    @ViewById(R.id.letter_header_right_write)
    ImageView moreItem;

    /**
     * Snapshot of item 0 taken before a refresh. Its id is compared with the first new item to
     * detect that nothing newer arrived.
     */
    private FeedModel firstFeedModel;

    @AfterInject
    void afterInject() {
        feedService = CcmallClient.createService(FeedService.class);
        intentFilter = new IntentFilter();
        intentFilter.addAction("eltatix.feed.PUSH_CHANGE");
        pushFeedReceiver = new PushFeedReceiver();
        // Registered in afterInject and unregistered in onDestroy, so each instance holds exactly
        // one registration.
        registerReceiver(pushFeedReceiver, intentFilter);
    }

    @AfterViews
    void afterViews() {
        moreItem.setVisibility(View.VISIBLE);
        moreItem.setImageResource(R.drawable.more_icon);
        feedsDataAdapter = new FeedsDataAdapter(this, application, mRecyclerView);
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(feedsDataAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Snapshot the current head before the refresh replaces the list.
                firstFeedModel = feedsDataAdapter.getItem(0);
                requestData(2);
            }
        });
        // A static hook through which LetterMainActivity can force a refresh. The spinner is set
        // here because no pull gesture started it. onDestroy sets the hook back to null.
        LetterMainActivity.mRefreshListener = new LetterMainActivity.RefreshListener() {
            @Override
            public void onRefresh() {
                firstFeedModel = feedsDataAdapter.getItem(0);
                swipeRefreshLayout.setRefreshing(true);
                requestData(2);
            }
        };

        feedsDataAdapter.setToFeedActivityListener(new FeedsDataAdapter.ToFeedActivityListener() {
            @Override
            public void toActivity(FeedModel feedModel, int position) {
                feedPosition = position;
                // Request code 4 matches @OnActivityResult(4), which removes the item at
                // feedPosition.
                UIHelper.showFeedActivityForResult(FeedsActivity.this, feedModel.getId(), 4);
            }
        });
        requestData(1);
    }

    /**
     * 添加数据
     *
     * @param status
     * @param models
     */
    void initData(int status, List<FeedModel> models) {
        switch (status) {
            case 3: {
                if (models != null && models.size() != 0) {
                    feedsDataAdapter.addAll(models);
                }
                break;
            }
            case 2: {
                // An empty refresh clears the list and shows the empty panel.
                if (models == null || models.size() == 0) {
                    feedsDataAdapter.clear();
                    llNoData.setVisibility(View.VISIBLE);
                } else {
                    llNoData.setVisibility(View.GONE);
                    // If the new first id equals the snapshot, e.g. both 42, a toast says the list
                    // is already the newest. The list is still replaced.
                    if (firstFeedModel!=null&&models.get(0).getId().equals(firstFeedModel.getId())) {
                        Toast.makeText(FeedsActivity.this, "已经是最新", Toast.LENGTH_SHORT).show();
                    }
                    mRecyclerView.smoothScrollToPosition(0);
                    feedsDataAdapter.clear();
                    feedsDataAdapter.addAll(models);
                }
                noNetworkLayout.setVisibility(View.GONE);
                break;
            }
            // The first load appends; an empty result only shows the empty panel.
            case 1: {
                if (models != null && models.size() != 0) {
                    llNoData.setVisibility(View.GONE);
                    feedsDataAdapter.addAll(models);
                } else {
                    llNoData.setVisibility(View.VISIBLE);
                }
                noNetworkLayout.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }

        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * 请求并添加数据
     */
    @UiThread
    void requestData(final int status) {
        // The support @UiThread annotation is only a lint marker; the request still runs through
        // the callback-based service. Status 3 sends the cursor, and other statuses send 0 with a
        // page size of 10.
        feedService.visibleFeeds(new QueryParameter(status == 3 ? latestPublishTimestamp : 0L, 10), new AbstractCallBack<List<FeedModel>>() {
            @Override
            public void successful(List<FeedModel> list, Response response) {
                if (list == null || list.size() == 0) {
                    REQUEST_COUNT = 0;
                } else {
                    // The publishTime of the last item becomes the cursor for the next status 3
                    // request.
                    latestPublishTimestamp = list.get(list.size() - 1).getPublishTime();
                    REQUEST_COUNT = list.size();
                }
                initData(status, list);
                // Resetting the footer to Normal after each success lets the next scroll trigger
                // paging.
                RecyclerViewStateUtils.setFooterViewState(mRecyclerView, LoadingFooter.State.Normal);
            }

            @Override
            public void error(MyNetWorkError error) {
                // A failed page shows a NetWorkError footer with a retry that reuses the unchanged
                // cursor. Failed full loads show the no-network panel.
                swipeRefreshLayout.setRefreshing(false);
                if (status == 3) {
                    RecyclerViewStateUtils.setFooterViewState(FeedsActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.NetWorkError, mFooterClick);
                } else {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Loading is set first, so scroll triggers are ignored while the retry runs.
            RecyclerViewStateUtils.setFooterViewState(FeedsActivity.this, mRecyclerView, 10, LoadingFooter.State.Loading, null);
            requestData(3);
        }
    };

    /**
     * Skipped while the footer shows Loading. A full page of 10 requests more; any smaller count
     * shows TheEnd.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                return;
            }
            if (REQUEST_COUNT == 10) {
                // loading more
                RecyclerViewStateUtils.setFooterViewState(FeedsActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
                requestData(3);
            } else {
                RecyclerViewStateUtils.setFooterViewState(FeedsActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }

    };

    @Click(R.id.ll_nonetwork)
    void setNoNetworkClick() {
        // This retry refreshes without taking a new head snapshot.
        requestData(2);
    }

    @OnActivityResult(4)
    void onDelFeedResult(int resultCode) {
        // The item is removed only when the detail screen reports RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            feedsDataAdapter.remove(feedPosition);
        }
    }

    @Click(R.id.letter_header_right_write)
    void moreClick() {
        MoreMenuPopWindow pop = new MoreMenuPopWindow(this);
        // The menu opens as a dropdown anchored below the header icon.
        pop.showAsDropDown(moreItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A push seen while the activity was away triggers one refresh here, then the flag is
        // cleared.
        if (PUSH_FEED_STATE == 1) {
            firstFeedModel = feedsDataAdapter.getItem(0);
            requestData(2);
            PUSH_FEED_STATE = 0;
        }
    }

    class PushFeedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver only sets the flag; the reload waits for onResume.
            PUSH_FEED_STATE = 1;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the registration in afterInject. Clearing the static hook stops
        // LetterMainActivity from calling into this destroyed instance.
        unregisterReceiver(pushFeedReceiver);
        LetterMainActivity.mRefreshListener = null;
    }
}
