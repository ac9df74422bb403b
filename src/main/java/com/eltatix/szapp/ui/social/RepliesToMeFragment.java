/*
 * Shows replies addressed to the current user in a pull-to-refresh list that loads more pages as
 * the user scrolls. Every load goes through requestData, whose flag picks the mode: 1 for the
 * first load or a tap on the no-network view, 2 for pull-to-refresh, and 3 for the next page. Its
 * callback updates the cursor and the last page size, then hands the rows to initData, which
 * clears or appends them and sets the empty and error views. The scroll listener and the footer
 * retry both request with flag 3, and tapping a row opens that reply's feed.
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
import com.eltatix.szapp.model.FeedReplyModel;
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
 * Paged list of replies addressed to the current user, ten per page. Paging uses a cursor,
 * latestPublishTimestamp, which holds the create time of the last reply received. A request that
 * restarts the list from the top sends 0 instead.
 */
public class RepliesToMeFragment extends Fragment {
    private View view;

    RecyclerView mRecyclerView;
    LinearLayout noNetworkLayout;
    TextView noDataLayout;
    PullRefreshLayout swipeRefreshLayout;

    private LinearLayoutManager manager;
    private DataAdapter mDataAdapter;
    /**
     * Starts at 0 and is overwritten after any non-empty response, including a flag 1 or 2 reload.
     * After a refresh, the next page therefore continues from the last row of the fresh first
     * page; an empty response leaves the cursor as it was.
     */
    private Long latestPublishTimestamp = 0L;
    private FeedService feedService;
    /**
     * Size of the most recent page, or 0 when it was empty. onLoadNextPage asks for another page
     * only while this equals the page size of 10; a short page such as 7 rows shows the end footer
     * instead.
     */
    private int REQUEST_COUNT = 0;
    private int mCurrentCounter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service and adapter are created in onCreate, before onCreateView runs, so
        // onCreateView can bind the adapter and start the first request at once.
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
        // This listener is what starts flag 3 requests when the list nears its bottom.
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The empty-data text is hidden before reloading; initData shows it again only if
                // the refreshed list is empty.
                noDataLayout.setVisibility(View.GONE);
                requestData(2);
            }
        });
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the no-network view retries a first load from the top of the list.
                requestData(1);
            }
        });
        requestData(1);
        return view;
    }

    /**
     * Flags 1 and 2 replace the whole list with the first page, and flag 2 also scrolls back to
     * the top. Flag 3 appends a page below the rows already shown. Any other flag changes no rows
     * but still stops the refresh spinner.
     */
    void initData(int flag, List<FeedReplyModel> models) {
        switch (flag) {
            case 1: {
                mDataAdapter.clear();
                mDataAdapter.addAll(models);
                if (mDataAdapter.getItemCount() == 0) noDataLayout.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);
            }
            break;
            case 2: {
                mDataAdapter.clear();
                mDataAdapter.addAll(models);
                if (mDataAdapter.getItemCount() == 0) noDataLayout.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);
                mRecyclerView.smoothScrollToPosition(0);
            }
            break;
            case 3: {
                // A null or empty next page adds nothing here; the end of the list is detected
                // later in onLoadNextPage through REQUEST_COUNT.
                if (models != null && models.size() != 0) {
                    mDataAdapter.addAll(models);
                }
            }
            break;
        }

        swipeRefreshLayout.setRefreshing(false);
    }

    void requestData(int flag) {
        // Only full reloads show the pull-to-refresh spinner; a next-page request shows its
        // progress in the list footer instead.
        if (flag != 3) swipeRefreshLayout.setRefreshing(true);
        // Only flag 3 sends the cursor; flags 1 and 2 send 0 to restart the list. Each request
        // asks for 10 rows, the same count onLoadNextPage checks for. flag is read inside the
        // callback, so it must stay effectively final.
        feedService.repliesToMe(new QueryParameter(flag == 3 ? latestPublishTimestamp : 0L, 10), new AbstractCallBack<List<FeedReplyModel>>() {
            @Override
            public void successful(List<FeedReplyModel> models, Response response) {
                // The cursor and page size are updated before initData runs, so the next scroll
                // event sees the new values.
                if (models == null || models.size() == 0)
                    REQUEST_COUNT = 0;
                else {
                    latestPublishTimestamp = models.get(models.size() - 1).getCreateTime();
                    REQUEST_COUNT = models.size();
                }
                RepliesToMeFragment.this.mCurrentCounter += REQUEST_COUNT;
                initData(flag, models);

                // Resetting the footer to Normal on every success lets the scroll listener start
                // another page load; while the footer shows Loading, onLoadNextPage ignores
                // scrolls.
                RecyclerViewStateUtils.setFooterViewState(mRecyclerView, LoadingFooter.State.Normal);
            }

            @Override
            public void error(MyNetWorkError myNetWorkError) {
                swipeRefreshLayout.setRefreshing(false);
                // A failed next page keeps the loaded rows and shows a footer error; tapping it
                // retries through mFooterClick. A failed reload shows the no-network view instead.
                if (flag == 3)
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, 10, LoadingFooter.State.NetWorkError, mFooterClick);
                else
                    noNetworkLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Retries after a failed page load. Marking the footer Loading first stops the scroll listener
     * from starting a second request for the same page.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, 10, LoadingFooter.State.Loading, null);
            requestData(3);
        }
    };

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            // The footer state acts as the in-flight marker, so repeated scroll callbacks while a
            // page is loading do nothing.
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("onLoadNextPage", "the state is Loading, just wait..");
                return;
            }
            // A full page of 10 means more rows may exist. For example, a last page of exactly 10
            // triggers one more request; if that returns 0 rows, REQUEST_COUNT becomes 0 and the
            // next scroll shows the end footer.
            if (REQUEST_COUNT == 10) {
                // loading more
                RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
                requestData(3);
            } else {
                // the end
                RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };

    /**
     * Keeps the rows in one list and reports appends with range-insert notifications, so a new
     * page does not rebind the rows already on screen.
     */
    private class DataAdapter extends RecyclerView.Adapter {
        private List<FeedReplyModel> models = new ArrayList<>();
        private LayoutInflater mLayoutInflater;

        public DataAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * The insert range starts at the old size: with 10 rows and a page of 10, positions 10
         * through 19 are reported as inserted. An empty list makes addAll return false, so nothing
         * is notified, and null is ignored.
         */
        private void addAll(List<FeedReplyModel> newModels) {
            if (newModels != null) {
                int lastIndex = models.size();
                if (models.addAll(newModels)) {
                    notifyItemRangeInserted(lastIndex, newModels.size());
                }
            }
        }

        /**
         * Notifies a full data change even when the list was already empty.
         */
        private void clear() {
            if (models != null && !models.isEmpty()) {
                models.clear();
            }

            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RepliesToMeFragment.DataAdapter.ViewHolder(mLayoutInflater.inflate(R.layout.replies_to_me_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            FeedReplyModel model = models.get(position);
            RepliesToMeFragment.DataAdapter.ViewHolder viewHolder = (RepliesToMeFragment.DataAdapter.ViewHolder) holder;

            viewHolder.memberName.setText(model.getMember().getNickname());
            viewHolder.context.setText(model.getContent());
            // The agent number is wrapped in parentheses, for example A12 becomes (A12). It is
            // left blank when null or empty.
            viewHolder.memberAgentno.setText(TextUtils.isEmpty(model.getMember().getAgentNo()) ? "" : "(" + model.getMember().getAgentNo() + ")");
            ImageUtil.loadImage(getActivity(), model.getFeedImageUrl(), viewHolder.feedImage);
            ImageUtil.loadImage(getActivity(), model.getMember().getHeadImageUrl(), viewHolder.memberFace);
        }

        @Override
        public int getItemCount() {
            return models.size();
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private RoundImageView memberFace;
            private TextView memberName;
            private TextView memberAgentno;
            private ImageView feedImage;
            private TextView context;

            public ViewHolder(View itemView) {
                super(itemView);

                memberFace = (RoundImageView) itemView.findViewById(R.id.member_face);
                memberName = (TextView) itemView.findViewById(R.id.member_name);
                memberAgentno = (TextView) itemView.findViewById(R.id.member_agentno);
                feedImage = (ImageView) itemView.findViewById(R.id.feed_image);
                context = (TextView) itemView.findViewById(R.id.context);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder's position is mapped through RecyclerViewUtils before it
                        // indexes models, then the reply's feed is opened with request code 3.
                        FeedReplyModel model = models.get(RecyclerViewUtils.getAdapterPosition(mRecyclerView, RepliesToMeFragment.DataAdapter.ViewHolder.this));
                        UIHelper.showFeedActivityForResult(getActivity(), model.getFeedId(), 3);

                    }
                });

            }
        }
    }
}
