/*
 * Shows a pull-to-refresh, endlessly scrolling list of FeedApprovalModel entries fetched from
 * FeedService.approvalsToMe in pages of 10. Every load goes through requestData with a status
 * code: 1 is the first load, 2 is a refresh that replaces the list, and 3 appends the next page.
 * On success the callback updates the paging cursor and REQUEST_COUNT, then initData applies the
 * page to DataAdapter for that status. The scroll listener and the footer retry decide from
 * REQUEST_COUNT and the footer state whether to request status 3.
 */
package com.eltatix.szapp.ui.social;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.FeedApprovalModel;
import com.eltatix.szapp.recyclerview.EndlessRecyclerOnScrollListener;
import com.eltatix.szapp.recyclerview.RecyclerViewUtils;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.FeedService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.LoadingFooter;
import com.eltatix.szapp.util.RecyclerViewStateUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

/**
 * 朋友圈-我收到的赞
 */

public class ApprovalsToMeFragment extends Fragment {

    /**
     * These view fields are looked up in onCreateView and are null before it runs.
     */
    PullRefreshLayout swipeRefreshLayout;
    LinearLayout noNetworkLayout;

    RecyclerView mRecyclerView;
    TextView noDataLayout;
    private DataAdapter mDataAdapter;
    private LinearLayoutManager manager;
    private View view;
    /**
     * Paging cursor: the createTime of the last item in the latest non-empty response. It is sent
     * only for status 3 requests.
     */
    private Long latestPublishTimestamp = 0l;
    private FeedService feedService;

    /**
     * Item count of the last successful response. A value of 10 means a full page, so the scroll
     * listener asks for another. An empty or missing list sets it to 0. A failed request leaves it
     * unchanged.
     */
    private int REQUEST_COUNT = 0;////每次加载的个数
    /**
     * Running sum of REQUEST_COUNT over successful responses, refreshes included.
     */
    private int mCurrentCounter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service and adapter are built in onCreate, before onCreateView, so the first
        // requestData call already has both.
        feedService = CcmallClient.createService(FeedService.class);
        mDataAdapter = new DataAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.approvals_to_me_fragment, container, false);
        swipeRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.listlayout);
        noNetworkLayout = (LinearLayout) view.findViewById(R.id.noNetwork);
        noDataLayout = (TextView) view.findViewById(R.id.tv_nodata);
        mRecyclerView.setAdapter(mDataAdapter);
        manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        // Paging is driven only by this listener's onLoadNextPage.
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The empty-state text is hidden before reloading; status 2 shows it again if the
                // refreshed list is empty.
                noDataLayout.setVisibility(View.GONE);
                requestData(2);
            }
        });
        //无网络
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the no-network panel retries as a refresh.
                requestData(2);
            }
        });
        // The initial load uses status 1, which appends to whatever the adapter already holds.
        requestData(1);
        return view;
    }


    /**
     * Keeps its own model list. Positions in this list are the positions passed to bind and click
     * handlers.
     */
    private class DataAdapter extends RecyclerView.Adapter {

        private LayoutInflater mLayoutInflater;
        private List<FeedApprovalModel> models = new ArrayList<>();

        public DataAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * A null input is ignored. Otherwise it notifies only the inserted range starting at the
         * old size; with 10 items held and 10 added, that is (10, 10).
         */
        private void addAll(List<FeedApprovalModel> lists) {
            if (lists != null) {
                final int lastIndex = models.size();
                if (models.addAll(lists)) {
                    notifyItemRangeInserted(lastIndex, lists.size());
                }
            }
        }

        private void clear() {
            if (models != null && !models.isEmpty()) {
                models.clear();
            }
            // notifyDataSetChanged runs even when the list was already empty.
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(mLayoutInflater.inflate(R.layout.approvals_to_me_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final FeedApprovalModel model = models.get(position);
            ViewHolder vh = (ViewHolder) holder;
            vh.memberName.setText(model.getMember().getNickname());
            // The agent number is wrapped in parentheses, e.g. "(A12)"; an empty or null value
            // shows nothing. The member of each model must be non-null.
            vh.memberAgentno.setText(TextUtils.isEmpty(model.getMember().getAgentNo()) ? "" : "(" + model.getMember().getAgentNo() + ")");
            ImageUtil.loadImage(getActivity(), model.getFeedImageUrl(), vh.feedImage);
            ImageUtil.loadImage(getActivity(), model.getMember().getHeadImageUrl(), vh.memberFace);
        }

        @Override
        public int getItemCount() {
            return models.size();
        }

        /**
         * Click listeners are attached once per holder. They read the holder's current adapter
         * position at click time, so a recycled holder opens the item it currently shows.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {
            private RoundImageView memberFace;
            private TextView memberName;
            private TextView memberAgentno;
            private ImageView feedImage;

            public ViewHolder(final View itemView) {
                super(itemView);
                memberFace = (RoundImageView) itemView.findViewById(R.id.member_face);
                memberName = (TextView) itemView.findViewById(R.id.member_name);
                memberAgentno = (TextView) itemView.findViewById(R.id.member_agentno);
                feedImage = (ImageView) itemView.findViewById(R.id.feed_image);

                memberFace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FeedApprovalModel model = models.get(RecyclerViewUtils.getAdapterPosition(mRecyclerView, ViewHolder.this));
                        // The member id is passed as a string to the profile screen.
                        FriendInfoActivity_.intent(getActivity()).memberIdOrMobilePhone(String.valueOf(model.getMember().getId())).start();
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FeedApprovalModel model = models.get(RecyclerViewUtils.getAdapterPosition(mRecyclerView, ViewHolder.this));
                        // Opens the feed with request code 3.
                        UIHelper.showFeedActivityForResult(getActivity(), model.getFeedId(), 3);
                    }
                });
            }
        }
    }

    /**
     * 添加数据
     *
     * @param status
     * @param models
     */
    void initData(int status, List<FeedApprovalModel> models) {
        switch (status) {
            // Paging appends only non-empty pages; an empty page changes nothing here, and the
            // scroll listener then shows the end footer.
            case 3: {
                if (models != null && models.size() != 0) {
                    mDataAdapter.addAll(models);
                }
                break;
            }
            case 2: {
                // A refresh replaces the list; if the result is empty, the no-data text becomes
                // visible.
                mDataAdapter.clear();
                mDataAdapter.addAll(models);
                if (mDataAdapter.getItemCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                noNetworkLayout.setVisibility(View.GONE);
                // The list scrolls back to the top so the refreshed first item is visible.
                mRecyclerView.smoothScrollToPosition(0);
                break;
            }
            case 1: {
                mDataAdapter.addAll(models);
                if (mDataAdapter.getItemCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                noNetworkLayout.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }

        // The spinner is stopped for every status, including status 3, which never started it.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * 请求并添加数据
     */
    void requestData(final int status) {
        // Only full loads show the pull spinner; paging shows progress in the footer instead.
        if (status != 3) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // Status 3 sends the saved cursor; statuses 1 and 2 send 0. The page size is always 10.
        feedService.approvalsToMe(new QueryParameter(status == 3 ? latestPublishTimestamp : 0L, 10), new AbstractCallBack<List<FeedApprovalModel>>() {
            @Override
            public void successful(List<FeedApprovalModel> list, Response response) {
                if (list == null || list.size() == 0) {
                    REQUEST_COUNT = 0;
                } else {
                    // The last item's createTime becomes the next cursor, e.g. after 10 items, the
                    // 10th item's createTime.
                    latestPublishTimestamp = list.get(list.size() - 1).getCreateTime();
                    REQUEST_COUNT = list.size();
                }
                mCurrentCounter += REQUEST_COUNT;
                initData(status, list);
                // The footer is reset to Normal after every success, so the next scroll can
                // trigger paging again.
                RecyclerViewStateUtils.setFooterViewState(mRecyclerView, LoadingFooter.State.Normal);
            }

            @Override
            public void error(MyNetWorkError error) {
                // On failure, paging shows a NetWorkError footer whose click retries through
                // mFooterClick. Because the cursor is unchanged, the retry asks for the same page.
                // Full loads show the no-network panel instead.
                swipeRefreshLayout.setRefreshing(false);
                if (status == 3) {
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, 10, LoadingFooter.State.NetWorkError, mFooterClick);
                } else {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Puts the footer in Loading before the request, so the scroll listener ignores further
     * triggers until a response arrives.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, 10, LoadingFooter.State.Loading, null);
            requestData(3);
        }
    };

    /**
     * Requests are skipped while the footer shows Loading, which prevents duplicates. Otherwise a
     * full last page (10 items) loads more. Any smaller count, e.g. 7, shows TheEnd.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("onLoadNextPage", "the state is Loading, just wait..");
                return;
            }
            if (REQUEST_COUNT == 10) {
                // loading more
                RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, 10, LoadingFooter.State.Loading, null);
                requestData(3);
            } else {
                // the end
                RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, 10, LoadingFooter.State.TheEnd, null);
            }
        }

    };
}
