/*
 * Shows the signed-in member's own feeds in a two-column staggered grid, with pull-to-refresh and
 * paging as the user scrolls. Every load goes through requestData, which queries the feed service
 * for 10 items with a publish-time cursor. On success the callback records the cursor and page
 * size, then initData applies the page according to its flag and toggles the empty and no-network
 * views. The scroll listener asks for another page only while the last page was full. Tapping an
 * item opens the feed screen for a result, and a RESULT_OK result removes the tapped row.
 */
package com.eltatix.szapp.ui.letter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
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
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.LoadingFooter;
import com.eltatix.szapp.util.RecyclerViewStateUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.letter_my_sharing_gridview)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LetterMySharingActivity extends BaseActivity {

	@App
	BaseApplication application;

	@ViewById(R.id.letter_header_title)
	TextView topTitle;
	@ViewById(R.id.swipeRefreshLayout)
	PullRefreshLayout swipeRefreshLayout;
	@ViewById(R.id.noNetwork)
	LinearLayout noNetworkLayout;
	@ViewById(R.id.tv_nodata)
	TextView noDataLayout;
	@ViewById(R.id.listlayout)
	RecyclerView mRecyclerView;

	private DataAdapter mDataAdapter;
	/**
	 * Paging cursor holding the publish time of the last item received; it stays 0 until a
	 * non-empty page arrives and is sent only for page loads.
	 */
	private Long latestPublishTimestamp = 0L;
	private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
	/**
	 * Size of the last successful page; the scroll listener treats exactly 10 as meaning more data
	 * may follow, and 0 or fewer as the end.
	 */
	private int REQUEST_COUNT = 0;
	private int mCurrentCounter = 0;
	private ExStaggeredGridLayoutManager manager;
	/**
	 * Adapter position of the last tapped item, read back when the feed screen returns its result.
	 */
	private int feedPosition;

	private FeedService feedService;

	@AfterInject
	void afterInject() {
		// Runs before the views are bound, so the adapter already exists when afterViews wraps it.
		feedService = CcmallClient.createService(FeedService.class);
		mDataAdapter = new DataAdapter(this);
	}

	@AfterViews
	void afterViews() {
		topTitle.setText(R.string.my_share_title);

		// The wrapper lets RecyclerViewStateUtils attach a loading footer around the plain data
		// adapter.
		mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mDataAdapter);
		mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
		manager = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		// Reads the adapter back from the RecyclerView, so this must come after setAdapter or the
		// cast would get no wrapper.
		manager.setSpanSizeLookup(new HeaderSpanSizeLookup(
				(HeaderAndFooterRecyclerViewAdapter) mRecyclerView.getAdapter(), manager.getSpanCount()));
		mRecyclerView.setLayoutManager(manager);
		mRecyclerView.addOnScrollListener(mOnScrollListener);

		swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Hides the empty-state text before refreshing; initData shows it again only if
				// the new list is empty.
				noDataLayout.setVisibility(View.GONE);
				requestData(2);
			}
		});
		requestData(1);
	}

	private class DataAdapter extends RecyclerView.Adapter {
		private LayoutInflater mLayoutInflater;
		private List<FeedModel> models = new ArrayList<FeedModel>();

		public DataAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		/**
		 * A null list is ignored; otherwise the insert is reported from the old end, e.g. 10 items
		 * plus 5 new notifies positions 10 to 14.
		 */
		private void addAll(List<FeedModel> list) {
			if (list != null) {
				int lastIndex = this.models.size();
				if (this.models.addAll(list)) {
					notifyItemRangeInserted(lastIndex, list.size());
				}
			}
		}

		/**
		 * Notifies a full change even when nothing was removed, so the grid is redrawn on every
		 * refresh.
		 */
		private void clear() {
			if (models != null && !models.isEmpty()) {
				models.clear();
			}
			notifyDataSetChanged();
		}

		/**
		 * The position must be inside the list, or List.remove throws IndexOutOfBoundsException.
		 */
		public void remove(int position) {
			models.remove(position);
			notifyItemRemoved(position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			return new ViewHolder(this.mLayoutInflater.inflate(R.layout.participated_item, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				int position) {

			FeedModel item = models.get(position);

			ViewHolder viewHolder = (ViewHolder) holder;
			viewHolder.context.setText(item.getContent());
			viewHolder.context.setVisibility(TextUtils.isEmpty(item.getContent()) ? View.GONE : View.VISIBLE);
			// Only the first image URL is shown; a null URL array passes null to the image loader.
			initImageListView(item.getImageUrls() == null ? null : item.getImageUrls()[0], viewHolder.feedImage);
		}

		@Override
		public int getItemCount() {
			return this.models.size();
		}

		private class ViewHolder extends RecyclerView.ViewHolder {
			private ImageView feedImage;
			private TextView context;

			public ViewHolder(View itemView) {
				super(itemView);
				feedImage = (ImageView) itemView.findViewById(R.id.imageUrl);
				context = (TextView) itemView.findViewById(R.id.content);

				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is looked up when the click happens, not captured at bind
						// time, so it follows later inserts and removals.
						FeedModel item = models.get(RecyclerViewUtils
								.getAdapterPosition(mRecyclerView, ViewHolder.this));
						// Request code 4 must match the @OnActivityResult(4) handler below.
						UIHelper.showFeedActivityForResult(LetterMySharingActivity.this, item.getId(), 4);
						feedPosition = RecyclerViewUtils
								.getAdapterPosition(mRecyclerView, ViewHolder.this);
					}
				});
			}
		}
	}

	// flag: 1 = first load, 2 = refresh, 3 = load next page
	void initData(int flag, List<FeedModel> list) {
		// Flag 1 appends, flag 2 empties the list before filling it and scrolls to the top, and
		// flag 3 appends only a non-empty page and leaves the empty and no-network views as they
		// are.
		switch (flag) {
		case 1:
			mDataAdapter.addAll(list);
			if (mDataAdapter.getItemCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
			}
			noNetworkLayout.setVisibility(View.GONE);
			break;
		case 2:
			mDataAdapter.clear();
			mDataAdapter.addAll(list);
			if (mDataAdapter.getItemCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
			}
			noNetworkLayout.setVisibility(View.GONE);
			mRecyclerView.smoothScrollToPosition(0);
			break;
		case 3:
			if (list != null && list.size() != 0) {
				mDataAdapter.addAll(list);
			}
			break;

		}
		// Stops the refresh spinner for every flag, since requestData starts it for page loads
		// too.
		swipeRefreshLayout.setRefreshing(false);
	}

	void requestData(final int flag) {
		// Started for every request; the success path stops it in initData and the error path
		// stops it directly.
		swipeRefreshLayout.setRefreshing(true);
		// The query asks for 10 feeds older than latestPublishTimestamp, and 0, sent by all but a
		// page load, asks for the newest page. The page-load check and footer calls also use 10,
		// so all of them must change together.
		feedService.memberFeeds(new QueryParameter(application.getMemberId(), flag == 3 ? latestPublishTimestamp : 0L, 10), new AbstractCallBack<List<FeedModel>>() {
			@Override
			public void successful(List<FeedModel> feedModels, Response response) {
				// An empty or null page leaves the cursor unchanged and sets the count to 0, so
				// the next scroll shows the end footer instead of requesting again.
				if (feedModels == null || feedModels.size() == 0) {
					REQUEST_COUNT = 0;
				} else {
					// The last item's publish time becomes the cursor sent by the next page load.
					latestPublishTimestamp = feedModels.get(feedModels.size() - 1).getPublishTime();
					REQUEST_COUNT = feedModels.size();
				}

				mCurrentCounter += REQUEST_COUNT;

				initData(flag, feedModels);
				// The footer goes back to Normal after every success, including a first load or
				// refresh.
				RecyclerViewStateUtils.setFooterViewState(mRecyclerView, LoadingFooter.State.Normal);
			}

			@Override
			public void error(MyNetWorkError error) {
				swipeRefreshLayout.setRefreshing(false);
				// A failed page load shows an error footer that retries on tap, while a failed
				// first load or refresh shows the no-network panel.
				if (flag == 3) {
					RecyclerViewStateUtils.setFooterViewState(LetterMySharingActivity.this, mRecyclerView, 10, LoadingFooter.State.NetWorkError, mFooterClick);
				} else {
					noNetworkLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private View.OnClickListener mFooterClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Putting the footer into Loading first makes the scroll listener ignore further
			// triggers until this retry finishes.
			RecyclerViewStateUtils.setFooterViewState(LetterMySharingActivity.this, mRecyclerView,
					10, LoadingFooter.State.Loading, null);
			requestData(3);
		}
	};

	private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

		@Override
		public void onLoadNextPage(View view) {
			super.onLoadNextPage(view);

			LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
			// Skips the request while one is pending, so repeated scroll callbacks do not send
			// duplicate page loads.
			if (state == LoadingFooter.State.Loading) {
				Log.d("onLoadNextPage", "the state is Loading, just wait..");
				return;
			}

			// a full page means more data may follow
			if (REQUEST_COUNT == 10) {
				// For example, a last page of 10 items triggers another load, while a page of 7 or
				// 0 items falls through to the end footer.
				RecyclerViewStateUtils.setFooterViewState(LetterMySharingActivity.this, mRecyclerView, REQUEST_COUNT,
						LoadingFooter.State.Loading, null);
				requestData(3);

			} else {
				RecyclerViewStateUtils.setFooterViewState(LetterMySharingActivity.this, mRecyclerView,
						10, LoadingFooter.State.TheEnd, null);
			}

		}
	};

	private void initImageListView(String imageUrls, ImageView feedImage) {
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) feedImage.getLayoutParams();
		// With wrap-content height, adjustViewBounds and both limits set to the screen width, the
		// image keeps its aspect ratio and is never taller or wider than the screen.
		param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		param.weight = -2.0f;
		feedImage.setAdjustViewBounds(true);
		feedImage.setMaxHeight(Utils.getScreenWidth(LetterMySharingActivity.this));
		feedImage.setMaxWidth(Utils.getScreenWidth(LetterMySharingActivity.this));
		feedImage.setLayoutParams(param);
		ImageUtil.loadImage(LetterMySharingActivity.this, imageUrls, feedImage);
	}

	@OnActivityResult(4)
	void onDelFeedResult(int result) {

		// Only RESULT_OK removes the row; cancelling or any other result leaves the list
		// unchanged.
		if (result == RESULT_OK) {
			mDataAdapter.remove(feedPosition);
		}
	}

	@Click(R.id.letter_header_left)
	void backClick() {
		finish();
	}
}
