/*
 * Lists the feeds the user took part in as a two-column staggered grid with pull-to-refresh and
 * load-more, set up through AndroidAnnotations. afterInject creates the feed service and adapter,
 * then afterViews wires the grid and sends the first request. requestData pages by publish time:
 * it sends the publish time of the last feed received, or 0 for a refresh, with a page size of 10,
 * and initData uses the flag to decide whether the reply replaces or extends the list. Tapping a
 * feed opens it for a result, and a RESULT_OK reply removes that feed from the grid.
 */
package com.eltatix.szapp.ui.social;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.FeedModel;
import com.eltatix.szapp.recyclerview.EndlessRecyclerOnScrollListener;
import com.eltatix.szapp.recyclerview.ExStaggeredGridLayoutManager;
import com.eltatix.szapp.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.eltatix.szapp.recyclerview.HeaderSpanSizeLookup;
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
import com.eltatix.szapp.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import retrofit.client.Response;

@EActivity(R.layout.participated_activity)
public class ParticipatedStaggeredActivity extends Activity {

    private DataAdapter mDataAdapter;
    private ExStaggeredGridLayoutManager manager;
    /**
     * Cursor for the next page: publish time of the last feed in the latest non-empty reply; an
     * empty reply leaves it unchanged.
     */
    private Long latestPublishTimestamp = 0L;
    /**
     * Size of the last successful reply; only a value of 10 lets the scroll listener ask for more.
     */
    private int REQUEST_COUNT = 0;
    private int mCurrentCounter = 0;
    /**
     * Adapter position of the feed opened last; onDelFeedResult removes the row at this position.
     */
    private int feedPosition;
    private FeedService feedService;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;

    @ViewById(R.id.listlayout)
    RecyclerView mRecyclerView;
    @ViewById(R.id.swipeRefreshLayout)
    PullRefreshLayout swipeRefreshLayout;
    @ViewById(R.id.noNetwork)
    LinearLayout noNetworkLayout;
    @ViewById(R.id.tv_nodata)
    TextView noDataLayout;
    @ViewById(R.id.letter_header_title)
    TextView topTitle;

    /**
     * Retry after a failed next page; latestPublishTimestamp only changes on success, so the same
     * page is requested again.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerViewStateUtils.setFooterViewState(ParticipatedStaggeredActivity.this, mRecyclerView, 10, LoadingFooter.State.Loading, null);
            requestData(3);
        }
    };

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("onLoadNextPage", "the state is Loading, just wait..");
                return;
            }

            // A full page of 10 suggests more data; anything shorter shows TheEnd instead of
            // sending a request.
            if (REQUEST_COUNT == 10) {
                // loading more
                RecyclerViewStateUtils.setFooterViewState(ParticipatedStaggeredActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
                requestData(3);
            } else {
                // the end
                RecyclerViewStateUtils.setFooterViewState(ParticipatedStaggeredActivity.this, mRecyclerView, 10, LoadingFooter.State.TheEnd, null);
            }
        }
    };
    /**
     * Runs before the views are bound, so the adapter exists by the time afterViews hands it to
     * the grid.
     */
    @AfterInject
    void afterInject(){
        feedService = CcmallClient.createService(FeedService.class);
        mDataAdapter = new DataAdapter(this);
    }

    @AfterViews
    void afterViews(){
        topTitle.setText(R.string.social_share_participated_title);
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mDataAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        manager = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        manager.setSpanSizeLookup(
                new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter)mRecyclerView.getAdapter(), manager.getSpanCount()));
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh asks from the newest feed (requestData uses 0 for flag 2) and hides the
                // empty message, which initData only ever shows.
                noDataLayout.setVisibility(View.GONE);
                requestData(2);
            }
        });

        // First load, sent while latestPublishTimestamp is still 0.
        requestData(1);
    }
    /**
     * 初始化数据
     * flag 1-初始化 2-下拉刷新 3-上拉加载
     */
    void initData(int flag, List<FeedModel> list) {
        // The empty message is shown only here, when the adapter is empty after flag 1 or 2; flag
        // 3 leaves it and the no-network panel unchanged.
        switch (flag){
            case 1:
                mDataAdapter.addAll(list);
                if(mDataAdapter.getItemCount()==0){
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                noNetworkLayout.setVisibility(View.GONE);
                break;
            case 2:
                // Rows are cleared before adding, so an empty refresh empties the grid.
                mDataAdapter.clear();
                mDataAdapter.addAll(list);
                if(mDataAdapter.getItemCount()==0){
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                noNetworkLayout.setVisibility(View.GONE);
                mRecyclerView.smoothScrollToPosition(0);
                break;
            case 3:
                if(list!=null && list.size()!=0){
                    mDataAdapter.addAll(list);
                }
                break;
            default:
                break;
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    void requestData(final int flag){
        // The spinner is shown for every flag, load-more included; initData or error hides it
        // again.
        swipeRefreshLayout.setRefreshing(true);
        // Flags 1 and 3 send the saved cursor. Example: if the last feed of the previous reply was
        // published at time T, the next load-more sends T with a page size of 10.
        feedService.participated(new QueryParameter(flag == 2 ? 0L : latestPublishTimestamp,10), new AbstractCallBack<List<FeedModel>>() {
            @Override
            public void successful(List<FeedModel> models, Response response) {
                if(models != null && models.size() != 0){
                    // The last element becomes the cursor, so the order the server returns decides
                    // where the next page starts.
                    latestPublishTimestamp = models.get(models.size() - 1).getPublishTime();
                    REQUEST_COUNT = models.size();
                } else {
                    REQUEST_COUNT = 0;
                }

                mCurrentCounter += REQUEST_COUNT;
                initData(flag, models);
                RecyclerViewStateUtils.setFooterViewState(mRecyclerView, LoadingFooter.State.Normal);
            }

            @Override
            public void error(MyNetWorkError error) {
                swipeRefreshLayout.setRefreshing(false);
                // A failed next page shows a retry footer and keeps the grid; a failed first load
                // or refresh shows the no-network panel.
                if(flag == 3){
                    RecyclerViewStateUtils.setFooterViewState(ParticipatedStaggeredActivity.this, mRecyclerView, 10, LoadingFooter.State.NetWorkError, mFooterClick);
                } else {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Lets the image keep its aspect ratio while capping both its height and width at the screen
     * width before loading it.
     */
    private void initImageListView(String imageUrls, ImageView gvImages) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gvImages.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.weight = ViewGroup.LayoutParams.WRAP_CONTENT;
        gvImages.setAdjustViewBounds(true);
        gvImages.setMaxHeight(Utils.getScreenWidth(this));
        gvImages.setMaxWidth(Utils.getScreenWidth(this));
        gvImages.setLayoutParams(params);
        ImageUtil.loadImage(this, imageUrls,gvImages);
    }

    @OnActivityResult(4)
    void onDelFeedResult(int result){
        if (result == RESULT_OK) {
            mDataAdapter.remove(feedPosition);
        }
    }

    @Click(R.id.lbtn_back)
    void backClick(){
        this.finish();
    }


    private class DataAdapter extends RecyclerView.Adapter {

        private List<FeedModel> models = new ArrayList<>();
        private LayoutInflater mLayoutInflater;


        public DataAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Appends and reports only the new range; an empty list makes ArrayList.addAll return
         * false, so nothing is reported.
         */
        private void addAll(List<FeedModel> list) {
            if (list != null) {
                int lastIndex = this.models.size();
                if (this.models.addAll(list)) {
                    notifyItemRangeInserted(lastIndex, list.size());
                }
            }
        }

        private void clear() {
            // notifyDataSetChanged below is sent even when the list was already empty.
            if (models != null && !models.isEmpty()) {
                models.clear();
            }
            notifyDataSetChanged();
        }

        /**
         * The position must lie inside models, or ArrayList.remove throws; only that one row is
         * reported as removed.
         */
        public void remove(int position) {
            models.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(mLayoutInflater.inflate(R.layout.participated_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FeedModel item = models.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.context.setText(item.getContent());
            // Only the first image is shown, so every feed's getImageUrls() must be non-null and
            // non-empty.
            initImageListView(item.getImageUrls()[0],viewHolder.feedImage);
        }

        @Override
        public int getItemCount() {
            return models.size();
        }

        private class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView feedImage;
            private TextView context;

            public ViewHolder(View itemView) {
                super(itemView);
                feedImage = (ImageView)itemView.findViewById(R.id.imageUrl);
                context = (TextView)itemView.findViewById(R.id.content);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read once for the lookup and again for feedPosition,
                        // both during this click and before any result comes back.
                        FeedModel item = models.get(RecyclerViewUtils.getAdapterPosition(mRecyclerView, ViewHolder.this));
                        UIHelper.showFeedActivityForResult(ParticipatedStaggeredActivity.this, item.getId(), 4);
                        feedPosition = RecyclerViewUtils.getAdapterPosition(mRecyclerView, ViewHolder.this);
                    }
                });
            }
        }
    }
}
