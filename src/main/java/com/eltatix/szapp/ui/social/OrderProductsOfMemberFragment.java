/*
 * Shows the member's order products as a paged, searchable list and passes a tapped product to the
 * host activity as a product link. Every load goes through requestData, whose flag (1 first load,
 * 2 refresh or search, 3 next page) tells initData whether the reply replaces or extends the
 * adapter's list. Pages hold 10 items and are requested by page number; only a full page of 10
 * lets the scroll listener ask for the next one. Refreshes and searches raise requestGeneration so
 * that replies to older requests are dropped. onAttach must have stored the host before any item
 * is clicked.
 */
package com.eltatix.szapp.ui.social;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.eltatix.szapp.R;
import com.eltatix.szapp.enums.InternalLinkType;
import com.eltatix.szapp.model.AddingFeedModel;
import com.eltatix.szapp.model.OrderProductModel;
import com.eltatix.szapp.recyclerview.EndlessRecyclerOnScrollListener;
import com.eltatix.szapp.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.eltatix.szapp.recyclerview.RecyclerViewUtils;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.OrderService;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.LoadingFooter;
import com.eltatix.szapp.util.RecyclerViewStateUtils;
import com.eltatix.szapp.view.CustomEditText;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class OrderProductsOfMemberFragment extends Fragment{

    private DataAdapter mDataAdapter;
    private View view;
    /**
     * True while the search box holds text; used only to choose which empty message initData
     * shows.
     */
    private boolean isSearch;
    private OrderService orderService;
    /**
     * Current search text, sent with every request and used to highlight matches in item names;
     * null until the first text change.
     */
    private String searchString;
    /**
     * Size of the last successful reply, 0 for null or empty; a value of 10 means more pages may
     * exist, and it is also passed as the footer count.
     */
    private int REQUEST_COUNT = 0;
    /**
     * 1-based page number of the next request; reset to 1 by flags 1 and 2, raised only by the
     * scroll listener before a flag 3 request.
     */
    private int pageNo = 1;
    /**
     * Running total of items received, added to on each success and not reset by a refresh.
     */
    private int mCurrentCounter = 0;
    /**
     * Raised by every flag 1 or 2 request; each callback keeps the value from send time and does
     * nothing if it has changed since. Example: the first load is generation 1, typing "a" then
     * "ab" sends generations 2 and 3, and if the "a" reply arrives last it is ignored.
     */
    private int requestGeneration = 0;
    private LinearLayoutManager manager;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    private OnLinkSelectedClick monLinkSelectedClick;

    RecyclerView mRecyclerView;
    PullRefreshLayout swipeRefreshLayout;
    LinearLayout noNetworkLayout;
    CustomEditText searchEdit;
    TextView tvNoData;
    TextView tvSearchNoData;

    /**
     * Retry for a failed next page: pageNo was already raised by the scroll listener and is left
     * alone here, so the same page is requested again.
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
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            // A page load is still running, so the scroll is ignored to avoid requesting the same
            // page twice.
            if (state == LoadingFooter.State.Loading) {
                return;
            }
            // A full page suggests more data and a shorter one marks the end. Example: replies of
            // 10, 10 and 4 items give two further loads, then TheEnd at the next scroll to the
            // bottom.
            if(REQUEST_COUNT == 10) {
                // loading more
                pageNo++;
                RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
                requestData(3);
            } else {
                // the end
                RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, before onCreateView sends the first request.
        orderService = CcmallClient.createService(OrderService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.order_product_of_member_fragment, container,false);
        swipeRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.listlayout);
        noNetworkLayout = (LinearLayout) view.findViewById(R.id.noNetwork);
        searchEdit = (CustomEditText) view.findViewById(R.id.search_edit1);
        tvNoData = (TextView) view.findViewById(R.id.tv_nodata);
        tvSearchNoData = (TextView) view.findViewById(R.id.tv_search_nodata);
        mDataAdapter = new DataAdapter(getActivity());
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mDataAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(2);
            }
        });

        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData(2);
            }
        });

        // Each text change starts a new search from page 1; clearing the box turns search off and
        // reloads with empty search text.
        searchEdit.setTextChangeListener(new CustomEditText.TextChangeListener() {
            @Override
            public void textChange(CharSequence s) {
                if (TextUtils.isEmpty(s)) {
                    isSearch = false;
                } else {
                    isSearch = true ;
                }
                searchString = s.toString();
                requestData(2);
            }
        });

        // First load; it runs on every onCreateView, so a recreated view starts again from page 1.
        requestData(1);
        return view;
    }


    /**
     * 初始化数据
     * flag 1-初始化 2-下拉刷新/查询 3-上拉加载
     */
    private void initData(int flag, List<OrderProductModel> list) {
        // Flags 1 and 2 pick one of the two empty messages; flag 3 never touches them, so an empty
        // next page leaves the screen as it is.
        switch (flag){
            case 1:
                if(list == null||list.size() == 0){
                    // With no results, search text present shows the search-specific message,
                    // otherwise the general one.
                    if (isSearch) { //搜索的时候没有数据
                        tvNoData.setVisibility(View.GONE);
                        tvSearchNoData.setVisibility(View.VISIBLE);
                    } else{
                        tvSearchNoData.setVisibility(View.GONE);
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                } else{
                    tvSearchNoData.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.GONE);
                    mDataAdapter.addAll(list);
                }
                noNetworkLayout.setVisibility(View.GONE);
                break;
            case 2:
                // Old rows go first, even when the new reply is empty, so a search with no matches
                // shows an empty list.
                mDataAdapter.clear();
                if(list == null||list.size() == 0){
                    if (isSearch) { //搜索的时候没有数据
                        tvNoData.setVisibility(View.GONE);
                        tvSearchNoData.setVisibility(View.VISIBLE);
                    } else{
                        tvSearchNoData.setVisibility(View.GONE);
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvSearchNoData.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.GONE);
                    mDataAdapter.addAll(list);
                    // Scrolls back so the start of the refreshed first page is visible.
                    mRecyclerView.smoothScrollToPosition(0);
                }
                noNetworkLayout.setVisibility(View.GONE);
                break;
            case 3:
                if(list!=null && list.size()!=0){
                    mDataAdapter.addAll(list);
                }
                break;
            default:
                break;
        }
        // Every flag ends by stopping the pull-to-refresh spinner, including flag 3, which never
        // started it.
        swipeRefreshLayout.setRefreshing(false);
    }

    void requestData(final int flag){
        // Only flags 1 and 2 restart from page 1, begin a new generation and show the spinner;
        // flag 3 keeps both pageNo and the generation.
        if (flag != 3) {
            pageNo = 1;
            requestGeneration++;
            swipeRefreshLayout.setRefreshing(true);
        }
        // Kept at send time; a flag 3 request sent before a refresh carries the old value, so its
        // reply is dropped as well.
        final int generation = requestGeneration;
        orderService.findOrderProductsOfMember(new QueryParameter(searchString, 10, pageNo), new AbstractCallBack<List<OrderProductModel>>() {
            @Override
            public void successful(List<OrderProductModel> orderProductModels, Response response) {
                if (generation != requestGeneration) {
                    return;
                }

                if(orderProductModels != null && orderProductModels.size() != 0){
                    REQUEST_COUNT = orderProductModels.size();
                } else {
                    REQUEST_COUNT = 0;
                }

                mCurrentCounter += REQUEST_COUNT;
                initData(flag, orderProductModels);
                // Set back to Normal after every success so the scroll listener's Loading check
                // lets the next page be requested.
                RecyclerViewStateUtils.setFooterViewState(mRecyclerView, LoadingFooter.State.Normal);
            }

            @Override
            public void error(MyNetWorkError error) {
                if (generation != requestGeneration) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                // A failed next page shows a retry footer and keeps the rows already shown; a
                // failed first load or refresh shows the no-network panel, whose click sends a
                // refresh.
                if (flag == 3) {
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecyclerView, REQUEST_COUNT, LoadingFooter.State.NetWorkError, mFooterClick);
                } else {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private class DataAdapter extends  RecyclerView.Adapter{
        /**
         * Rows in display order; grown by addAll and emptied by clear.
         */
        private List<OrderProductModel> OrderProductModels = new ArrayList<>();
        private SpannableString msp = null;
        private LayoutInflater mLayoutInflater;

        public DataAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Appends and reports only the new range. Example: with 10 rows, a page of 10 is reported
         * as inserted at positions 10 to 19. An empty list makes ArrayList.addAll return false, so
         * nothing is reported.
         */
        private void addAll(List<OrderProductModel> list) {
            if (list != null) {
                int lastIndex = this.OrderProductModels.size();
                if (this.OrderProductModels.addAll(list)) {
                    notifyItemRangeInserted(lastIndex, list.size());
                }
            }
        }

        private void clear() {
            if (OrderProductModels != null && !OrderProductModels.isEmpty()) {
                OrderProductModels.clear();
            }
            // Sent even when the list was already empty.
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(mLayoutInflater.inflate(R.layout.my_buy_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OrderProductModel item = OrderProductModels.get(position);
            ViewHolder viewHolder =(ViewHolder) holder;
            // A new span string is built on every bind so highlights from a row shown earlier in
            // this holder are not carried over.
            msp = new SpannableString(item.getName());
            if(!TextUtils.isEmpty(searchString)) {
                // highlight every case-insensitive match of the search text
                for(int index = 0; index < item.getName().length();){
                    // Both strings are lowercased so the match ignores case, and the search
                    // resumes at the end of the last match so matches never overlap. Example: name
                    // "Red Tea" with search "e" colours 1 to 2 and 5 to 6, then indexOf returns -1
                    // and the loop stops.
                    int searchIndex = item.getName().toLowerCase().indexOf(searchString.toLowerCase(), index);
                    if(searchIndex == -1){
                        break;
                    }
                    int end = searchIndex + searchString.length();
                    msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_orange_color)), searchIndex, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    index = end;
                }
                viewHolder.productName.setText(msp);
            } else {
                viewHolder.productName.setText(item.getName());
            }
            viewHolder.productPrice.setText("￥" + item.getPrice());
            ImageUtil.loadImage(getActivity(), item.getImageUrl(),viewHolder.productLogo);
        }

        @Override
        public int getItemCount() {
            return OrderProductModels.size();
        }

        private class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView productLogo;
            private TextView productName;
            private TextView productPrice;
            private TextView line;

            public ViewHolder(View itemView) {
                super(itemView);
                productLogo = (ImageView)itemView.findViewById(R.id.product_imageUrl);
                productName = (TextView)itemView.findViewById(R.id.product_name);
                productPrice = (TextView)itemView.findViewById(R.id.product_price);
                line = (TextView)itemView.findViewById(R.id.line);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is found from the position RecyclerViewUtils gives for this
                        // holder; the link built from it carries one image, the product id as
                        // target and the PRODUCT link type.
                        OrderProductModel item = OrderProductModels.get(RecyclerViewUtils.getAdapterPosition(mRecyclerView, ViewHolder.this));
                        AddingFeedModel addingFeedModel = new AddingFeedModel();
                        String[] imageUrls = new String[1];
                        imageUrls[0] = item.getImageUrl();
                        addingFeedModel.setImageUrls(imageUrls);
                        addingFeedModel.setLinkTarget(String.valueOf(item.getProductId()));
                        addingFeedModel.setLinkType(InternalLinkType.PRODUCT);
                        // Relies on onAttach having stored the host; the host receives both the
                        // link model and the tapped product.
                        monLinkSelectedClick.OnBuyLinkClick(addingFeedModel, item);
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnLinkSelectedClick; otherwise attaching fails with a
        // ClassCastException naming the activity.
        try {
            monLinkSelectedClick = (OnLinkSelectedClick) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implementOnLinkSelectedClick");
        }
    }

    /**
     * Implemented by the host to receive a tapped product as a link model together with the
     * product itself.
     */
    public interface OnLinkSelectedClick {
        public void OnBuyLinkClick(AddingFeedModel model, OrderProductModel orderProductModel);
    }
}
