/*
 * Displays one shop's online products, optionally filtered by catalog and sorted by the query
 * parameter, in a two-column grid that fills page by page from ShopService. Each load goes through
 * requestData, which sends shopId, parameter and catalogId and passes the result to initData. The
 * request flag decides whether rows are appended, replace the list, or come from a later page. The
 * shared parameter's pageNo is the page cursor: refreshes reset it to 1 and the scroll listener
 * raises it. REQUEST_COUNT, the size of the last response, decides whether another page is fetched
 * or the end footer is shown.
 */
package com.eltatix.szapp.ui.shop;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.ListProductModel;
import com.eltatix.szapp.param.OnlineProductQueryParameter;
import com.eltatix.szapp.recyclerview.EndlessRecyclerOnScrollListener;
import com.eltatix.szapp.recyclerview.ExStaggeredGridLayoutManager;
import com.eltatix.szapp.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.eltatix.szapp.recyclerview.HeaderSpanSizeLookup;
import com.eltatix.szapp.recyclerview.RecyclerViewUtils;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.ShopService;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.LoadingFooter;
import com.eltatix.szapp.util.RecyclerViewStateUtils;
import com.eltatix.szapp.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

/**
 * Shows a shop's online products in a two-column staggered grid with
 * pull-to-refresh and paged loading.
 * Request flags: 1 = initial load, 2 = refresh, 3 = next page.
 */

public class ShopProductStaggeredFragment extends Fragment {
    private RecyclerView mRecyclerView = null;
    private DataAdapter mDataAdapter = null;
    private ExStaggeredGridLayoutManager manager;
    private View view;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    private LinearLayout noDataLayout;
    private PullRefreshLayout swipeRefreshLayout;
    private int REQUEST_COUNT = 0;//load page size（加载的分页大小）
    private LinearLayout noNetwork;
    private int shopId;
    private ShopService shopService;
    private Integer catalogId;
    private OnlineProductQueryParameter parameter;
    private Button blackHome;

    /**
     * The system recreates the fragment through this constructor. The activity then replaces it with
     * one built from its own shop, catalog and parameter.
     */
    public ShopProductStaggeredFragment() {
    }

    /**
     * parameter must be non-null, because the body writes to its pageNo at once; the same object
     * is then read on every request and every bind.
     */
    public ShopProductStaggeredFragment(int shopId, Integer catalogId, OnlineProductQueryParameter parameter) {
        this.shopId = shopId;
        this.catalogId = catalogId;
        this.parameter = parameter;
        // The first load asks for page 1, as a refresh does, so the next page asks for page 2.
        this.parameter.pageNo = 1;
    }

    /**
     * The service and the inner adapter are created here, before onCreateView wraps the adapter.
     * If the view is recreated, the same DataAdapter and its list are wrapped again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopService = CcmallClient.createService(ShopService.class);
        mDataAdapter = new DataAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.productstaggeredlayout, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        swipeRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        noDataLayout = (LinearLayout) view.findViewById(R.id.product_list_no_data);
        noNetwork = (LinearLayout) view.findViewById(R.id.noNetwork);
        // The back-home button lives inside the no-data layout, so it can only be seen when a load
        // returned nothing.
        blackHome = (Button) noDataLayout.findViewById(R.id.product_list_no_data_btn);
        swipeRefreshLayout.setRefreshing(true);
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mDataAdapter);

        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        // header和footer占满一行
        manager = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        manager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) mRecyclerView.getAdapter(), manager.getSpanCount()));
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        // A pull resets the page to 1 and hides the no-data view before reloading with flag 2,
        // which replaces the whole list.
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                noDataLayout.setVisibility(View.GONE);
                parameter.pageNo = 1;
                requestData(2);
            }
        });
        // Tapping the no-network view retries as a refresh (flag 2), so a success clears and
        // refills the list.
        noNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData(2);
            }
        });
        blackHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showHome(getActivity());
            }
        });

        // The first load uses flag 1, which appends to the adapter and, if it is still empty
        // afterwards, shows the no-data view.
        requestData(1);
        return view;
    }

    /**
     * Replaces the catalog and query, then reloads from page 1 as a refresh. It touches
     * noDataLayout, so it may only be called after onCreateView has run.
     */
    public void setParameter(Integer catalogId, OnlineProductQueryParameter parameter) {
        this.catalogId = catalogId;
        this.parameter = parameter;
        parameter.pageNo = 1;
        noDataLayout.setVisibility(View.GONE);
        requestData(2);
    }


    /**
     * Only flags 1 and 2 can show the no-data view or hide the no-network view. A later page with
     * zero items simply adds nothing, and the end footer comes from REQUEST_COUNT being below 10.
     * Every flag stops the pull spinner.
     */
    private void initData(int flag, List<ListProductModel> result) {
        switch (flag) {
            case 1:
                mDataAdapter.addAll(result);
                if (mDataAdapter.getItemCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                noNetwork.setVisibility(View.GONE);
                break;
            case 2:
                // clear notifies a full data change before the new rows are inserted. The scroll
                // to 0 brings the refreshed list back to its top.
                mDataAdapter.clear();
                mDataAdapter.addAll(result);
                if (mDataAdapter.getItemCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                noNetwork.setVisibility(View.GONE);
                mRecyclerView.smoothScrollToPosition(0);
                break;
            case 3:
                mDataAdapter.addAll(result);
                break;
            default:
                break;
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    private void addItems(List<ListProductModel> result) {
        mDataAdapter.addAll(result);
    }


    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void requestData(final int flag) {
        // Page loads (flag 3) show progress in the footer instead, so the pull spinner is only
        // started for loads 1 and 2.
        if (flag != 3) {
            swipeRefreshLayout.setRefreshing(true);
        }
        shopService.getShopOnlineProducts(new QueryParameter(shopId, parameter, catalogId), new AbstractCallBack<List<ListProductModel>>() {
            @Override
            public void successful(List<ListProductModel> listProductModels, Response response) {
                if (listProductModels != null) {
                    // REQUEST_COUNT keeps the size of the latest page. For example, 10 rows let
                    // the next scroll to the end fetch more, while 7 rows mean the next scroll
                    // shows the end footer.
                    REQUEST_COUNT = listProductModels.size();
                    initData(flag, listProductModels);
                } else {
                    // A null list leaves the adapter and REQUEST_COUNT untouched. It only shows
                    // the no-data view and stops the spinner.
                    noDataLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                }
                // After any success the footer goes back to Normal, so the Loading guard in
                // onLoadNextPage lets the next scroll through.
                RecyclerViewStateUtils.setFooterViewState(mRecyclerView, LoadingFooter.State.Normal);
            }

            @Override
            public void error(MyNetWorkError error) {
                swipeRefreshLayout.setRefreshing(false);
                // A failed page request keeps the rows already loaded and turns the footer into a
                // network-error view that calls mFooterClick when tapped. A failed load 1 or 2
                // shows the full no-network view instead.
                if (flag == 3) {
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, 10, LoadingFooter.State.NetWorkError, mFooterClick);
                } else {
                    noNetwork.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);

            // This guard keeps repeated scroll callbacks from firing a second page request while
            // one is still in flight, or after a failed page, which only the footer's retry requests.
            if (state == LoadingFooter.State.Loading || state == LoadingFooter.State.NetWorkError) {
                Log.d("onLoadNextPage", "the state is Loading, just wait..");
                return;
            }

            // a full page of 10 means more may follow
            if (REQUEST_COUNT == 10) {
                RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
                // pageNo goes up before the request. With pageNo 1 after a refresh, the first
                // scroll to the end asks for page 2.
                parameter.pageNo++;
                requestData(3);
            } else {
                //the end
                RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };


    /**
     * Retry does not change pageNo. It was already raised when the failed request went out, so the
     * same page is asked for again.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, 10, LoadingFooter.State.Loading, null);
            requestData(3);
        }
    };

    private class DataAdapter extends RecyclerView.Adapter {
        private List<ListProductModel> mDataList = new ArrayList<ListProductModel>();
        private LayoutInflater mLayoutInflater;
        private int largeCardHeight;
        private int smallCardHeight;

        public DataAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
            // Card heights scale the dp values 300 and 200 by the display density.
            largeCardHeight = (int) context.getResources().getDisplayMetrics().density * 300;
            smallCardHeight = (int) context.getResources().getDisplayMetrics().density * 200;
        }

        private void addAll(List<ListProductModel> result) {
            if (result != null) {
                // The insert starts at the old size. For example, 10 existing rows plus 10 new
                // ones give notifyItemRangeInserted(10, 10). addAll on a non-empty list returns
                // true, so an empty result sends no notification.
                int lastIndex = this.mDataList.size();
                if (this.mDataList.addAll(result)) {
                    notifyItemRangeInserted(lastIndex, result.size());
                }
            }
        }

        private void clear() {
            // notifyDataSetChanged runs even when the list was already empty.
            if (mDataList != null && !mDataList.isEmpty()) {
                mDataList.clear();
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(mLayoutInflater.inflate(R.layout.productstaggeredgridlayout_item_card, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ListProductModel productModel = mDataList.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.productNameTv.setText(productModel.getName());
            // The price is shown after a yuan sign.
            viewHolder.productPrice.setText("￥" + productModel.getPrice());

            ImageUtil.loadImage(getActivity(), productModel.getImageUrl(), viewHolder.productImage);

            // getOrder may return null, so it is checked before unboxing. When sorting by sales
            // the card shows the sales count ("销量"), and otherwise the page-view count ("人气",
            // popularity).
            if (parameter.getOrder("saleNum") != null && parameter.getOrder("saleNum")) {
                viewHolder.sortingContent.setText("销量：" + productModel.getSaleNum());
            } else {
                viewHolder.sortingContent.setText("人气：" + productModel.getPv());
            }

        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }


        private class ViewHolder extends RecyclerView.ViewHolder {

            private CardView cardView;
            private TextView productNameTv;
            private ImageView productImage;
            private TextView productPrice;
            private TextView sortingContent;


            public ViewHolder(View itemView) {
                super(itemView);
                cardView = (CardView) itemView.findViewById(R.id.card_view);
                productNameTv = (TextView) itemView.findViewById(R.id.product_name);
                productImage = (ImageView) itemView.findViewById(R.id.product_imageUrl);
                productPrice = (TextView) itemView.findViewById(R.id.product_price);
                sortingContent = (TextView) itemView.findViewById(R.id.sorting_content);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position from RecyclerViewUtils is used directly as an index into
                        // mDataList, so it must count only data rows. The product's id opens its
                        // detail screen.
                        ListProductModel product = mDataList.get(RecyclerViewUtils.getAdapterPosition(mRecyclerView, ViewHolder.this));
                        UIHelper.showProductDetail(getActivity(), product.getId());
                    }
                });

            }

        }

    }
}
