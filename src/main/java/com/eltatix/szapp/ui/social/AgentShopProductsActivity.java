/*
 * Shows one shop's online products in a paged, pull-to-refresh list with a search box, and hands
 * the chosen product either back to the caller or on to the publish screen. afterInject builds the
 * service and a query parameter (page 1, PAGE_SIZE items). afterViews wires the adapter, scroll
 * listener, refresh and search listeners, then sends the first request. Every request goes through
 * requestData, whose callback passes results to initData and resets the loading footer. The scroll
 * listener, the refresh and search listeners and the retry click all share the query parameter,
 * REQUEST_COUNT and requestGeneration, which decide the next page and drop stale responses.
 */
package com.eltatix.szapp.ui.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.UiThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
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
import com.eltatix.szapp.model.ListProductModel;
import com.eltatix.szapp.param.OnlineProductQueryParameter;
import com.eltatix.szapp.recyclerview.EndlessRecyclerOnScrollListener;
import com.eltatix.szapp.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.eltatix.szapp.recyclerview.RecyclerViewUtils;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.ShopService;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.LoadingFooter;
import com.eltatix.szapp.util.RecyclerViewStateUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.CustomEditText;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import retrofit.client.Response;

@EActivity(R.layout.share_agent_shop_product_activity)
public class AgentShopProductsActivity extends BaseActivity {

    // request modes
    private static final int INITDATA = 1;
    private static final int REFRESH = 2;
    private static final int LOADMORE = 3;
    /**
     * Used both as the page size sent to the server and as the full-page mark: only a response
     * with exactly this many items lets the scroll listener ask for another page.
     */
    private static final int PAGE_SIZE = 10;

    private ShopService shopService;
    private OnlineProductQueryParameter parameter;
    @ViewById(R.id.swipeRefreshLayout)
    PullRefreshLayout swipeRefreshLayout;
    @ViewById(R.id.listlayout)
    RecyclerView mRecyclerView;
    @ViewById(R.id.noNetwork)
    LinearLayout noNetworkLayout;
    private LinearLayoutManager manager;

    @Extra
    int shopId;
    @Extra
    boolean isRequest;

    private Integer catalogId;

    @ViewById(R.id.letter_header_title)
    TextView topTitle;
    @ViewById(R.id.search_edit1)
    CustomEditText searchEdit;

    @ViewById(R.id.tv_nodata)
    TextView tvNoData;
    @ViewById(R.id.tv_search_nodata)
    TextView tvSearchNoData;

    private DataAdapter mDataAdapter;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    /**
     * Size of the most recent accepted response, 0 for a null or empty one; the scroll listener
     * compares it with PAGE_SIZE to choose between loading more and showing the end footer.
     */
    private int REQUEST_COUNT = 0;
    /**
     * Raised by every refresh, search or initial load; each callback compares it with the value it
     * captured and ignores itself if a newer non-paging request has started since.
     */
    private int requestGeneration = 0;
    /**
     * Only decides which empty-state text appears: the search one while the box has text, the
     * plain one otherwise.
     */
    private boolean isSearch;
    private String searchString;

    /**
     * Retry for a failed page. It leaves pageNo alone, so the page number the scroll listener
     * already raised is requested again rather than skipped.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerViewStateUtils.setFooterViewState(AgentShopProductsActivity.this, mRecyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
            requestData(3);
        }
    };

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            // A page request is already in flight, so scrolling must not send a duplicate. The
            // success path resets the footer to Normal, which lets the next page fire. After a
            // failed page, only the footer retry may request it again.
            if (state == LoadingFooter.State.Loading || state == LoadingFooter.State.NetWorkError) {
                return;
            }
            // Example: the last response held 10 items, so pageNo goes from 1 to 2 and page 2 is
            // requested; had it held 7, the list is complete and the footer shows the end state
            // instead.
            if (REQUEST_COUNT == PAGE_SIZE) {
                parameter.pageNo++;
                RecyclerViewStateUtils.setFooterViewState(AgentShopProductsActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
                requestData(3);
            } else {
                RecyclerViewStateUtils.setFooterViewState(AgentShopProductsActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };

    @AfterInject
    void afterInject() {
        // Runs before the views exist, so the service and the query parameter are ready when
        // afterViews sends the first request.
        shopService = CcmallClient.createService(ShopService.class);
        parameter = new OnlineProductQueryParameter();
        parameter.setOrder("pv", true);
        parameter.pageSize = PAGE_SIZE;
        // Paging starts at 1; requestData also puts it back to 1 for every non-paging request.
        parameter.pageNo = 1;
    }

    @AfterViews
    void afterViews() {
        topTitle.setText(R.string.social_share_agent_shop_products_title);
        mDataAdapter = new DataAdapter(this);
        mHeaderAndFooterRecyclerViewAdapter =
                new HeaderAndFooterRecyclerViewAdapter
                        (mDataAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        // The scroll listener is what triggers load-more; without it only the first page would
        // ever be fetched.
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(REFRESH);
            }
        });
        searchEdit.setTextChangeListener(new CustomEditText.TextChangeListener() {
            @Override
            public void textChange(CharSequence s) {
                // Clearing the box turns search mode off but still sends a refresh, so the full
                // list comes back.
                if (TextUtils.isEmpty(s)) {
                    isSearch = false;
                } else {
                    isSearch = true;
                }

                parameter.name = s.toString();// 查询内容
                // The same text goes into the query and into searchString, so the adapter
                // highlights exactly what was searched for.
                searchString = parameter.name;
                requestData(REFRESH);
            }
        });
        // Sent last, after the adapter and listeners are in place, so the response has somewhere
        // to go.
        requestData(INITDATA);
    }

    /**
     * Applies a response according to the mode it was requested with: the initial load and a
     * refresh show or hide the empty-state texts, a refresh first replaces the list, and a
     * load-more only appends.
     */
    void initData(int status, List<ListProductModel> listProductModels) {

        switch (status) {
            case INITDATA:
                if (listProductModels == null || listProductModels.size() == 0) {
                    if (isSearch) {
                        tvSearchNoData.setVisibility(View.VISIBLE);
                    } else {
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvSearchNoData.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.GONE);
                    mDataAdapter.addAll(listProductModels);
                }
                noNetworkLayout.setVisibility(View.GONE);
                break;
            case REFRESH:
                // Cleared before the empty check, so a refresh or search with no results leaves an
                // empty list instead of stale rows.
                mDataAdapter.clear();
                if (listProductModels == null || listProductModels.size() == 0) {
                    if (isSearch) {
                        tvSearchNoData.setVisibility(View.VISIBLE);
                    } else {
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvSearchNoData.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.GONE);
                    mDataAdapter.addAll(listProductModels);
                    // A new result set starts at the top instead of at the old scroll offset.
                    mRecyclerView.smoothScrollToPosition(0);
                }
                noNetworkLayout.setVisibility(View.GONE);
                break;
            case LOADMORE:
                // An empty page changes nothing here; REQUEST_COUNT is now 0, so the next scroll
                // shows the end footer.
                if (listProductModels == null || listProductModels.size() == 0) {
                } else {
                    mDataAdapter.addAll(listProductModels);
                }
                break;
        }
        // Reached for every mode, so the refresh spinner started by requestData always stops after
        // a success.
        swipeRefreshLayout.setRefreshing(false);
    }


    @UiThread
    void requestData(final int status) {
        if (status != LOADMORE) {
            swipeRefreshLayout.setRefreshing(true);
            parameter.pageNo = 1;
            requestGeneration++;
        }
        // Captured per request so the callbacks below can tell whether a later refresh or search
        // has replaced it.
        final int generation = requestGeneration;
        shopService.getShopOnlineProducts(new QueryParameter(shopId, parameter, catalogId), new AbstractCallBack<List<ListProductModel>>() {
            @Override
            public void successful(List<ListProductModel> listProductModels, Response response) {
                // Dropping the stale response keeps an old refresh or page from overwriting or
                // being appended to newer results.
                if (generation != requestGeneration) {
                    return;
                }
                if (listProductModels == null || listProductModels.size() == 0) {
                    REQUEST_COUNT = 0;
                } else {
                    REQUEST_COUNT = listProductModels.size();
                }
                initData(status, listProductModels);
                // Back to Normal after every accepted success, which lets the scroll listener
                // request the next page.
                RecyclerViewStateUtils.setFooterViewState(mRecyclerView, LoadingFooter.State.Normal);
            }

            @Override
            public void error(MyNetWorkError error) {
                if (generation != requestGeneration) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                // loadmore时网络出错时的处理
                if (status == LOADMORE) {
                    RecyclerViewStateUtils.setFooterViewState(AgentShopProductsActivity.this,
                            mRecyclerView, PAGE_SIZE, LoadingFooter.State.NetWorkError, mFooterClick);
                } else {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }

            }
        });
    }


    /**
     * Holds the product rows; wrapped by the header/footer adapter, so positions here do not count
     * the footer.
     */
    private class DataAdapter extends RecyclerView.Adapter {
        private List<ListProductModel> mDataList = new ArrayList<ListProductModel>();
        private LayoutInflater mLayoutInflater;
        private SpannableString msp = null;

        public DataAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        private void addAll(List<ListProductModel> dataList) {
            if (dataList != null) {
                int lastIndex = mDataList.size();
                // Only the appended range is announced, so rows already shown are not rebound.
                if (mDataList.addAll(dataList)) {
                    notifyItemRangeInserted(lastIndex, dataList.size());
                }
            }
        }

        private void clear() {
            if (mDataList != null && !mDataList.isEmpty()) {
                mDataList.clear();
            }
            // Notifies even when the list was already empty, so the view always redraws after a
            // refresh.
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(mLayoutInflater.inflate(R.layout.my_buy_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            ListProductModel item = mDataList.get(position);
            int end, i = 0;
            // Rebuilt on every bind, so spans from a recycled row never carry over.
            msp = new SpannableString(item.getName());
            if (!TextUtils.isEmpty(searchString)) {
                // highlight every case-insensitive match of the search text
                while (i < item.getName().length()) {
                    // Both strings are lowercased for the search, while the spans go onto the
                    // original name. Example: name "Green Tea", search "e" finds starts 2, 3 and
                    // 7, each colouring one character, and the next search returns -1 and stops
                    // the loop.
                    int start = item.getName().toLowerCase().indexOf(searchString.toLowerCase(), i);
                    if (start == -1) {
                        break;
                    }
                    end = start + searchString.length();
                    msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_orange_color)), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Moving past the end of the match means matches never overlap, and the loop
                    // always advances because the search text is not empty here.
                    i = end;
                }
                viewHolder.productName.setText(msp);
            } else {
                viewHolder.productName.setText(item.getName());
            }
            viewHolder.productPrice.setText("￥" + item.getPrice());
            // The image is fetched by ImageUtil for each bind, so a recycled row gets the image of
            // its new item.
            ImageUtil.loadImage(AgentShopProductsActivity.this, item.getImageUrl(), viewHolder.productLogo);
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView productLogo;
            private TextView productName;
            private TextView productPrice;
            private TextView line;

            public ViewHolder(View itemView) {
                super(itemView);
                productLogo = (ImageView) itemView.findViewById(R.id.product_imageUrl);
                productName = (TextView) itemView.findViewById(R.id.product_name);
                productPrice = (TextView) itemView.findViewById(R.id.product_price);
                line = (TextView) itemView.findViewById(R.id.line);
                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The position comes from RecyclerViewUtils with the holder, so it indexes
                        // mDataList and not the wrapping adapter.
                        ListProductModel item = mDataList.get(RecyclerViewUtils.getAdapterPosition(mRecyclerView,
                                ViewHolder.this));
                        // When started for a result, the tapped product is returned as
                        // "listProductModel" with RESULT_OK and the screen closes; otherwise it is
                        // packed as a product link with its image and id and the publish screen
                        // opens.
                        if (isRequest) {
                            Intent intent = new Intent();
                            intent.putExtra("listProductModel", item);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            AddingFeedModel addingFeedModel = new AddingFeedModel();
                            addingFeedModel.setImageUrls(new String[]{item.getImageUrl()});
                            addingFeedModel.setLinkTarget(String.valueOf(item.getId()));
                            addingFeedModel.setLinkType(InternalLinkType.PRODUCT);
                            UIHelper.showPublishActivity(AgentShopProductsActivity.this, item.getName(), addingFeedModel);
                        }
                    }
                });
            }
        }
    }

    @Click(R.id.noNetwork)
    void setNoNetworkClick() {
        requestData(REFRESH);
    }

    @Click(R.id.back)
    void black() {
        finish();
    }


}
