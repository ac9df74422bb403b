/*
 * Shows a catalog's online products as a two-column staggered grid that fills itself page by page
 * from the product service. Every load goes through requestData, which sends the shared parameter
 * and catalog id and passes the result to initData with a type: 1 for the first load, 2 for a
 * pull-down refresh or retry that replaces the list, 3 for appending the next page. The scroll
 * listener starts type 3 loads only when the last page was full, and the footer state it reads
 * blocks overlapping requests. The data adapter holds the items and is wrapped by a header and
 * footer adapter before being attached.
 */
package com.eltatix.szapp.ui.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.eltatix.szapp.service.ProductService;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.LoadingFooter;
import com.eltatix.szapp.util.RecyclerViewStateUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

/**
 * Product staggered layout fragment.
 */
@SuppressLint("ValidFragment")
public class ProductStaggeredGridFragment extends Fragment {

    /**
     * Size of the last page returned. It is compared with the page size of 10 to decide whether
     * another page may exist. An empty response sets it to 0.
     */
    private int REQUEST_COUNT = 0;
    /**
     * Activity captured in onCreate and used for inflation, screen size and image loading.
     */
    private Context context;
    private ProductService productService;
    /**
     * Side of each square product image in pixels: half the screen width less 10, e.g. a
     * 1080-pixel screen gives (1080 - 10) / 2 = 535.
     */
    private int finalDimens;
    private Integer catalogId;
    /**
     * Sent with every request together with catalogId; its pageNo is the page being asked for and
     * is changed in place by refresh, retry and the scroll listener.
     */
    private OnlineProductQueryParameter parameter;

    View view;
    private PullRefreshLayout swipeRefreshLayout;
    private LinearLayout noDataLayout;
    private LinearLayout noNetwork;
    private Button blackHome;



    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    private RecyclerView mRecyclerView = null;
    private ExStaggeredGridLayoutManager manager;
    private DataAdapter mDataAdapter = null;

    /**
     * The system recreates the fragment through this constructor. The activity then replaces it with
     * one built from its own catalog and parameter.
     */
    public ProductStaggeredGridFragment() {
    }

    /**
     * Builds the query from the given parameter, or a fresh one when null, and forces it to start
     * at page 1 with 10 items per page, the size the scroll listener compares REQUEST_COUNT with.
     */
    public ProductStaggeredGridFragment(Integer catalogId, OnlineProductQueryParameter parameter) {
        this.catalogId = catalogId;
        this.parameter = parameter == null ? new OnlineProductQueryParameter() : parameter;
        this.parameter.pageNo = 1;
        this.parameter.pageSize = 10;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The service must exist before onCreateView, which fires the first request.
        productService = CcmallClient.createService(ProductService.class);
        mDataAdapter = new DataAdapter(context);
        finalDimens = (Utils.getScreenWidth(context) - 10) / 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.productstaggeredlayout, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        swipeRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        noDataLayout = (LinearLayout) view.findViewById(R.id.product_list_no_data);
        noNetwork = (LinearLayout) view.findViewById(R.id.noNetwork);
        blackHome = (Button) noDataLayout.findViewById(R.id.product_list_no_data_btn);

        // The spinner stays until initData or the error callback turns it off.
        swipeRefreshLayout.setRefreshing(true);

        //这里装饰一下你的适配器（HeaderAndFooterRecyclerViewAdapter类）
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mDataAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);

        //两列瀑布流，header和footer通过SpanSizeLookup横跨整行
        manager = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        manager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) mRecyclerView.getAdapter(), manager.getSpanCount()));

        //resycler view绑定这个管理器
        mRecyclerView.setLayoutManager(manager);

        mRecyclerView.addOnScrollListener(mOnScrollListener);

        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                noDataLayout.setVisibility(View.GONE);
                // A refresh always restarts from page 1, so later next-page loads count on from
                // there.
                parameter.pageNo = 1;
                requestData(2);
            }
        });

        //点击访问网络
        noNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry reloads page 1 as a refresh (type 2), so any old items are replaced.
                parameter.pageNo = 1;
                requestData(2);
            }
        });

        blackHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showHome(ProductStaggeredGridFragment.this.getActivity());
            }
        });

        // First load, type 1: an empty answer shows the no-data layout instead of the list.
        requestData(1);

        return view;
    }

    /**
     * Swaps in a new catalog and query and reloads from page 1 as a refresh, replacing what is
     * shown. The views and service must already exist, so this only works after onCreateView; the
     * passed parameter must not be null, and its own pageSize is kept.
     */
    public void setParameter(Integer catalogId, OnlineProductQueryParameter parameter) {
        this.catalogId = catalogId;
        this.parameter = parameter;
        this.parameter.pageNo = 1;
        requestData(2);
    }

    // requestDataTye: 1 首次访问, 2 下拉刷新, 3 上拉加载更多
    private void initData(int requestDataTye, List<ListProductModel> listProductModels) {

        // Only the first load and a refresh touch the no-data and network-error layouts; an append
        // leaves them alone, and an empty append adds nothing, after which REQUEST_COUNT is 0 and
        // the next scroll to the end shows the end footer.
        switch (requestDataTye) {
            case 1:
                //如果没数据，改变noData布局
                if (null == listProductModels || listProductModels.isEmpty()) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    mDataAdapter.addAll(listProductModels);
                }
                //隐藏网络错误布局
                noNetwork.setVisibility(View.GONE);
                break;
            case 2:
                if (null == listProductModels || listProductModels.isEmpty()) {
                    mDataAdapter.clear();
                } else {
                    mDataAdapter.clear();
                    mDataAdapter.addAll(listProductModels);
                }

                // The no-data layout follows the adapter's count after replacing, so an empty
                // refresh clears the grid and shows it.
                if (0 == mDataAdapter.getItemCount()) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
                //隐藏网络错误布局
                noNetwork.setVisibility(View.GONE);
                // Jumps back to the top so the new first page is seen.
                mRecyclerView.smoothScrollToPosition(0);
                break;
            case 3:
                //拉到底部加载更多，若list为null或者isEmpty，什么都不做
                if (null != listProductModels && !listProductModels.isEmpty()) {
                    mDataAdapter.addAll(listProductModels);
                }
                break;
        }
        // Every type ends the pull-to-refresh spinner here.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void addItems(List<ListProductModel> listProductModelses) {
        mDataAdapter.addAll(listProductModelses);
    }

    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void requestData(final int requestDataType) {
        productService.getOnlineProducts(new QueryParameter(parameter, this.catalogId), new AbstractCallBack<List<ListProductModel>>() {

            @Override
            public void successful(List<ListProductModel> listProductModels, Response response) {
                // REQUEST_COUNT becomes 0 when the server returns no items.
                REQUEST_COUNT = listProductModels == null ? 0 : listProductModels.size();

                initData(requestDataType, listProductModels);

                // Setting the footer back to Normal after each success lets the scroll listener's
                // Loading guard pass the next time the end is reached.
                RecyclerViewStateUtils.setFooterViewState(mRecyclerView, LoadingFooter.State.Normal);
            }

            @Override
            public void error(MyNetWorkError myNetWorkError) {
                swipeRefreshLayout.setRefreshing(false);
                // A failed append keeps the items on screen and shows a retry footer wired to
                // mFooterClick; a failed first load or refresh shows the no-network layout, whose
                // click reloads page 1.
                if (requestDataType == 3) {
                    //加载更多加载失败
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, 10, LoadingFooter.State.NetWorkError, mFooterClick);
                } else {
                    noNetwork.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Item adapter
     */
    private class DataAdapter extends RecyclerView.Adapter {

        private LayoutInflater mLayoutInflater;
        private List<ListProductModel> mDataList = new ArrayList<ListProductModel>();
        private int smallCardHeight;
        private int largeCardHeight;

        public DataAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
            largeCardHeight = (int) context.getResources().getDisplayMetrics().density * 300;
            smallCardHeight = (int) context.getResources().getDisplayMetrics().density * 200;

        }

        /**
         * Appends and announces only the new range, e.g. 10 held plus 10 new notifies positions 10
         * to 19, so existing cards are not rebound; the list must not be null.
         */
        private void addAll(List<ListProductModel> listProductModelList) {
            int lastIndex = this.mDataList.size();
            if (this.mDataList.addAll(listProductModelList)) {
                notifyItemRangeInserted(lastIndex, listProductModelList.size());
            }
        }

        private void refreshAll (List<ListProductModel> listProductModelList) {
            mDataList.clear();
            mDataList.addAll(listProductModelList);
            notifyDataSetChanged();
        }

        /**
         * Empties the list and redraws everything; the notify runs even when the list was already
         * empty.
         */
        private void clear() {
            if (null != mDataList && !mDataList.isEmpty()) {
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
            ListProductModel listProductModels = mDataList.get(position);

            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.productNameTv.setText(listProductModels.getName());
            viewHolder.productPrice.setText("￥" + listProductModels.getPrice());
            ImageUtil.loadImage(context, listProductModels.getImageUrl(),viewHolder.productImage);
            // getOrder can return null, so it is tested before unboxing; when the query sorts by
            // saleNum the card shows the sales count, otherwise the page-view count.
            if (null != parameter.getOrder("saleNum") && parameter.getOrder("saleNum")) {
                viewHolder.sortingContent.setText("销量：" + listProductModels.getSaleNum());
            } else {
                viewHolder.sortingContent.setText("人气：" + listProductModels.getPv());
            }
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        /**
         * card样式view
         */
        private class ViewHolder extends RecyclerView.ViewHolder {

            TextView productNameTv;
            ImageView productImage;
            TextView productPrice;
            TextView sortingContent;

            public ViewHolder(View itemView) {
                super(itemView);
                productNameTv = (TextView) itemView.findViewById(R.id.product_name);
                productImage = (ImageView) itemView.findViewById(R.id.product_imageUrl);
                productPrice = (TextView) itemView.findViewById(R.id.product_price);
                sortingContent = (TextView) itemView.findViewById(R.id.sorting_content);

                // Every image is forced square at finalDimens so both columns get images of the
                // same size.
                productImage.setLayoutParams(new LinearLayout.LayoutParams(finalDimens, finalDimens));

                //点击事件
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder's position is mapped through RecyclerViewUtils and used
                        // directly as an index into mDataList to open that product's detail.
                        ListProductModel listProductModel = mDataList.get(RecyclerViewUtils.getAdapterPosition(mRecyclerView, ViewHolder.this));
                        UIHelper.showProductDetail(ProductStaggeredGridFragment.this.getActivity(), listProductModel.getId());
                    }
                });
            }

        }

    }

    /**
     * Called by the base listener when the grid is scrolled to its end; it decides whether another
     * page is fetched.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);

            // Ignores scroll-end events while a page is still loading, so the same page is not
            // requested twice, and after a failed page, which only the footer's retry requests.
            if (state == LoadingFooter.State.Loading || state == LoadingFooter.State.NetWorkError) {
                Log.d("onLoadNextPage", "the state is Loading, just wait..");
                return;
            }

            // a full page means there may be more
            if (REQUEST_COUNT == 10) {
                // loading more
                RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
                // The page number advances before the request and is not rolled back on failure,
                // so the footer retry asks for the same page again.
                parameter.pageNo++;
                requestData(3);

            } else {
                // the end
                RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };

    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry from the failed-page footer: shows Loading again and repeats the append with
            // the pageNo already advanced by the scroll listener.
            RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, 10, LoadingFooter.State.Loading, null);
            requestData(3);
        }
    };

}
