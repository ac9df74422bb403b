/*
 * Shows an official account's feed as a paged list under a header holding the account's nickname.
 * Tapping an item opens its linked product or shop, and the share and like buttons act on that
 * item. afterViews sets up the RecyclerView with the header and an endless-scroll listener and
 * fetches the first page. Each loadShare asks FeedService.memberFeeds for 10 items from
 * latestPublishTimestamp. latestPublishTimestamp and REQUEST_COUNT carry the paging state: after
 * each reply they take the last item's publish time and the reply size, and scrolling fetches
 * another page only after a full page. The caller must pass the member extra, whose id and
 * nickname are used here.
 */
package com.eltatix.szapp.ui.social;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.FriendOfficialAdapter;
import com.eltatix.szapp.enums.InternalLinkType;
import com.eltatix.szapp.model.FeedModel;
import com.eltatix.szapp.model.SocialMember;
import com.eltatix.szapp.recyclerview.EndlessRecyclerOnScrollListener;
import com.eltatix.szapp.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.eltatix.szapp.recyclerview.RecyclerViewUtils;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.FeedService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.ui.common.ShareOutPopWindow;
import com.eltatix.szapp.ui.product.DetailNetWorkActivity_;
import com.eltatix.szapp.ui.shop.ShopNetworkActivity_;
import com.eltatix.szapp.util.LoadingFooter;
import com.eltatix.szapp.util.RecyclerViewStateUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.wxapi.ShareContentWebPage;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

/**
 * 公众号服务
 */
@EActivity(R.layout.friend_official_activity)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class FriendOfficialActivity extends BaseActivity {

    private FeedService feedService;

    @ViewById(R.id.letter_header_title)
    TextView tv_title;
    @ViewById(R.id.rv_friend_official)
    RecyclerView rvOfficial;
    private FriendOfficialAdapter officialAdapter;

    /**
     * Paging cursor: 0 for the first request, then the publish time of the last item received.
     */
    private Long latestPublishTimestamp = 0L;
    /**
     * Size of the last reply: 10 means a full page and lets scrolling load more, while 0 after an
     * empty reply stops further scroll loads.
     */
    private int REQUEST_COUNT = 0;

    /**
     * Supplied through the intent extra; afterViews and loadShare both dereference it.
     */
    @Extra
    SocialMember member;

    @AfterInject
    void afterInject(){
        feedService = CcmallClient.createService(FeedService.class);
    }

    @AfterViews
    void afterViews(){
        tv_title.setText("官方账号");

        officialAdapter = new FriendOfficialAdapter(this);
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(officialAdapter);
        rvOfficial.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvOfficial.setLayoutManager(layoutManager);

        // The header is inflated with no parent, so its layout params are set here: full width,
        // height wrapping its content.
        View header = LayoutInflater.from(this).inflate(R.layout.friend_official_header_view, null);
        header.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerViewUtils.setHeaderView(rvOfficial, header);
        // The listener calls onLoadNextPage when the list is scrolled to its end.
        rvOfficial.addOnScrollListener(mOnScrollListener);

        TextView tvOfficialName = (TextView) header.findViewById(R.id.tv_official_name);
        tvOfficialName.setText(member.getNickname());

        loadShare();
        initClickListener();
    }

    private void initClickListener() {
        officialAdapter.setOnRecyclerViewListener(new FriendOfficialAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(FeedModel model) {
                // The link target is parsed as a long for products and as an int for shops; other
                // link types do nothing.
                if (model.getLinkType() == InternalLinkType.PRODUCT){
                    DetailNetWorkActivity_.intent(FriendOfficialActivity.this)
                            .productId(Long.parseLong(model.getLinkTarget()))
                            .start();
                }

                if (model.getLinkType() == InternalLinkType.SHOP){
                    ShopNetworkActivity_.intent(FriendOfficialActivity.this)
                            .shopId(Integer.parseInt(model.getLinkTarget()))
                            .start();
                }
            }

            @Override
            public void onShareClick(FeedModel model) {
                //分享到第三方平台
                ShareOutPopWindow sharePopWindow = new ShareOutPopWindow(FriendOfficialActivity.this, model.getImageUrls() == null ? "" : model.getImageUrls()[0]);
                // The first image URL, or an empty string when there are none, goes to the popup,
                // and the item text becomes the share title. The description and URL (base URL
                // plus link target) are set only for product and shop links.
                ShareContentWebPage contentWebPage = sharePopWindow.getWebPage();
                contentWebPage.setTitle(model.getContent());
                if (model.getLinkType() == InternalLinkType.PRODUCT){
                    contentWebPage.setContent("10足鞋库，10足把握卖好鞋");
                    contentWebPage.setUrl(UIHelper.getProductDetailUrl(FriendOfficialActivity.this)+ model.getLinkTarget());
                }

                if (model.getLinkType() == InternalLinkType.SHOP){
                    contentWebPage.setContent("众里寻它千百度，好店在此推荐处");
                    contentWebPage.setUrl(UIHelper.getShopUrl(FriendOfficialActivity.this) + model.getLinkTarget());
                }
                // The popup is shown at the bottom centre of the root layout, and the dim
                // background view is made visible behind it.
                sharePopWindow.showAtLocation((View) findViewById(R.id.rl_official), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                sharePopWindow.hideHi();
                findViewById(R.id.shareOutPopWindow_blackground_View).setVisibility(View.VISIBLE);
            }

            @Override
            public void onApproveClick(FeedModel model) {
                //赞
                approve(model);
            }
        });
    }

    /**
     * Retry after a network error: the footer goes back to Loading and the same page is requested
     * again, since the cursor was not moved by the failed call.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerViewStateUtils.setFooterViewState(FriendOfficialActivity.this,
                    rvOfficial, 10, LoadingFooter.State.Loading, null);
            loadShare();
        }
    };

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(rvOfficial);
            // Skips the load while a request is already in flight, so repeated scroll events don't
            // fetch the same page twice.
            if (state == LoadingFooter.State.Loading) {
                return;
            }

            // Loads more only if the last reply was exactly full. For example, a reply of 7 items
            // sets REQUEST_COUNT to 7, so further scrolling requests nothing.
            if (REQUEST_COUNT == 10) {
                //loading more
                RecyclerViewStateUtils.setFooterViewState(FriendOfficialActivity.this,
                        rvOfficial, REQUEST_COUNT, LoadingFooter.State.Loading, null);
                loadShare();
            }
        }
    };

    @Background
    void loadShare(){
        // The arguments are the member id, the paging cursor and a page size of 10.
        feedService.memberFeeds(
                new QueryParameter(member.getId(), latestPublishTimestamp, 10),
                new AbstractCallBack<List<FeedModel>>() {
                    @Override
                    public void successful(List<FeedModel> feedModels, Response response) {
                        // An empty reply leaves the cursor as it is. A reply of 10 items whose
                        // last publish time is T sets the cursor to T and REQUEST_COUNT to 10.
                        // Either way the footer returns to Normal.
                        if (feedModels == null || feedModels.isEmpty()){
                            REQUEST_COUNT = 0;
                        }
                        else {
                            final int size = feedModels.size();
                            latestPublishTimestamp = feedModels.get(size - 1).getPublishTime();
                            REQUEST_COUNT = size;
                        }

                        RecyclerViewStateUtils.setFooterViewState(rvOfficial, LoadingFooter.State.Normal);
                        initListView(feedModels);
                    }

                    @Override
                    public void error(MyNetWorkError error) {
                        // On failure the footer shows the network error state with mFooterClick as
                        // its retry handler.
                        RecyclerViewStateUtils.setFooterViewState(FriendOfficialActivity.this,
                                rvOfficial, REQUEST_COUNT, LoadingFooter.State.NetWorkError, mFooterClick);
                    }
                });
    }

    /**
     * Sends the item's current approved flag, and the server replies with the new state. The local
     * count goes up by one when the reply is true and down by one otherwise; for example, 5
     * approvals and a reply of true gives 6. The whole adapter is then redrawn.
     */
    @Background
    void approve(final FeedModel model){
        feedService.approve(new QueryParameter(model.getId(), model.isApproved()), new AbstractCallBack<Boolean>() {
            @Override
            public void successful(Boolean aBoolean, Response response) {
                model.setApproved(aBoolean);
                model.setApprovals(aBoolean ? model.getApprovals()+1 : model.getApprovals()-1);
                officialAdapter.notifyDataSetChanged();
            }

            @Override
            public void error(MyNetWorkError error) {
                Log.e("feedService.approve", error.errorStr);
            }
        });
    }

    /**
     * Appends each page to the adapter without clearing it, so pages build up; null or empty
     * replies add nothing.
     */
    @UiThread
    void initListView(List<FeedModel> data){
        if(data != null && !data.isEmpty()){
            officialAdapter.addAll(data);
        }
    }

    /**
     * Closes this screen.
     */
    @Click(R.id.letter_header_left)
    void backClick(){
        finish();
    }
}
