/*
 * Shows a paged list of notifications aimed at the current user, of one of three kinds picked by
 * the "type" extra. After injection the share service is built. afterViews sets the title and
 * starts a background load with action 1, and that first page builds the adapter. Pulling past the
 * end of the list reloads with action 3: the create time of the last item in the newest batch
 * becomes the query cursor, and the results are appended to the adapter. All three loaders share
 * the cursor field, the models field holding the newest batch, and the single adapter instance.
 */
package com.eltatix.szapp.ui.letter;

import android.text.format.DateUtils;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.ShareToMeAdapter;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.ToMeNotionModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.ShareService;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.UIHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.letter_to_me)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LetterToMeActivity extends BaseActivity {
    /**
     * Codes matched against the "type" extra; any other value leaves the title unset and loads
     * nothing, though the list is still set up.
     */
    public static final int COMMENT_TYPE = 1;
    public static final int RELAY_TYPE = 2;
    public static final int APPROVAL_TYPE = 3;

    @ViewById(R.id.letter_header_title)
    TextView tv_title;
    @Extra("type")
    int operaType;
    @App
    BaseApplication application;
    @ViewById(R.id.lv_to_me)
    PullToRefreshListView listView;
    ListView myListView;

    private ShareToMeAdapter toMeAdapter;
    private ShareService shareService;
    /**
     * Query cursor in epoch milliseconds, starting at the activity's creation time. Each pull-up
     * replaces it with the create time of the last item of the newest batch.
     */
    private Long latestCreateTimestamp=new Date().getTime();

    /**
     * Holds only the most recent batch, because loadSuccessful replaces it rather than appending
     * to it.
     */
    private List<ToMeNotionModel> models = new ArrayList<>();

    @AfterInject
    void afterInject() {
        // Runs before afterViews, so the service exists when the first load starts there.
        shareService = CcmallClient.createService(ShareService.class);
    }

    @AfterViews
    void afterViews() {
        // Action 1 marks the first load, so loadSuccessful sends its result to initAdapter instead
        // of appending.
        switch (operaType) {
            case COMMENT_TYPE:
                tv_title.setText("评论我的");
                loadComments(1);
                break;
            case RELAY_TYPE:
                tv_title.setText("转发我的");
                loadRelays(1);
                break;
            case APPROVAL_TYPE:
                tv_title.setText("赞我的");
                loadApprovals(1);
                break;
        }

        initListView();
    }

    /**
     * initialize message list adapter
     *
     * @param models
     */
    @UiThread
    void initAdapter(List<ToMeNotionModel> models) {
        // The adapter is built once; on later calls the list passed in is ignored and the existing
        // adapter is simply reattached.
        if (toMeAdapter == null) {
            toMeAdapter = new ShareToMeAdapter(LetterToMeActivity.this, operaType, models);
        }
        myListView = listView.getRefreshableView();
        myListView.setAdapter(toMeAdapter);
    }

    /**
     * update list view adapter
     * @param models
     */
    @UiThread
    void updateAdapter(List<ToMeNotionModel> models) {
        // A null or empty batch shows a no-more toast and adds nothing; the refresh indicator is
        // stopped in both cases.
        if (models != null && !models.isEmpty()) {
            if (toMeAdapter == null) {
                initAdapter(models);
            } else {
                toMeAdapter.addAll(models);
            }
        } else {
            UIHelper.ToastMessage(LetterToMeActivity.this, "没有更多消息了");
        }
        listView.onRefreshComplete();
    }

    /**
     * initialize list view
     */
    @UiThread
    void initListView() {
        // Only pulling from the end triggers onRefresh, so the gesture acts as load-more.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // The arguments (false, true) select only the end loading layout, which matches the
        // PULL_FROM_END mode.
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多");
        endLabels.setReleaseLabel("放开以刷新");

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Example: if the newest batch ends with an item whose create time is T, the next
                // query is sent with T. With no batch, the previous cursor is kept.
                latestCreateTimestamp = models != null && models.size() > 0 ? models.get(models.size() - 1).getCreateTime() : latestCreateTimestamp;
                switch (operaType) {
                    case COMMENT_TYPE:
                        // Action 3 is not 1, so loadSuccessful appends the result through
                        // updateAdapter.
                        loadComments(3);
                        break;
                    case RELAY_TYPE:
                        loadRelays(3);
                        break;
                    case APPROVAL_TYPE:
                        loadApprovals(3);
                        break;
                }

                // The load runs in the background, so this returns before results arrive;
                // updateAdapter stops the indicator again when they do.
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Replaces the adapter contents with result; toMeAdapter must already exist here.
     */
    @UiThread
    void updateView(List<ToMeNotionModel> result) {
        toMeAdapter.clear();
        toMeAdapter.addAll(result);
    }

    /**
     * load relayto me list
     *
     * @param action load type
     */
    @Background
    void loadRelays(final int action) {
        // Requests 10 entries from the cursor onward. On success the action is passed on
        // unchanged; on error the message is shown as a toast.
        shareService.relaysFromMe(new QueryParameter(latestCreateTimestamp, 10), new AbstractCallBack<List<ToMeNotionModel>>() {
            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(LetterToMeActivity.this, error.errorStr);
            }

            @Override
            public void successful(List<ToMeNotionModel> result, Response response) {
                loadSuccessful(result, action);
            }
        });

    }

    /**
     * load commentto me list
     *
     * @param action load type
     */
    @Background
    void loadComments(final int action) {
        // Same flow as loadRelays against the comments endpoint.
        shareService.commentsToMe(new QueryParameter(latestCreateTimestamp, 10), new AbstractCallBack<List<ToMeNotionModel>>() {
            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(LetterToMeActivity.this, error.errorStr);
            }

            @Override
            public void successful(List<ToMeNotionModel> result, Response response) {
                loadSuccessful(result, action);
            }
        });
    }

    /**
     * load approvalto me list
     *
     * @param action load type
     */
    @Background
    void loadApprovals(final int action) {
        // Same flow as loadRelays against the approvals endpoint.
        shareService.approvalsToMe(new QueryParameter(latestCreateTimestamp, 10), new AbstractCallBack<List<ToMeNotionModel>>() {
            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(LetterToMeActivity.this, error.errorStr);
            }

            @Override
            public void successful(List<ToMeNotionModel> result, Response response) {
                loadSuccessful(result, action);
            }
        });
    }

    @Background
    void loadSuccessful(List<ToMeNotionModel> result, int action) {
        // Storing the batch lets the next pull-up read its last element as the new cursor.
        models = result;
        // Any action other than 1 goes to updateAdapter, which creates the adapter itself if the
        // first load has not yet done so.
        if (action == 1) {
            initAdapter(result);
        } else {
            updateAdapter(result);
        }
    }

    @Click(R.id.letter_header_back)
    void backClick() {
        finish();
    }
}
