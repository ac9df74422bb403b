/*
 * Shows a paged, sortable list of online products and lets the user open a product, search, filter
 * or go home. After injection the activity builds a ProductService client; after views are bound
 * it fills or creates the shared OnlineProductQueryParameter, wires the sort buttons and the list,
 * and asks for page 1. Every fetch goes through loadProductList on a background thread, which
 * copies pageIndex and pageSize into that parameter, and its callback hands the page to
 * productListViewChange on the UI thread. The action code tells that method whether to replace the
 * rows (1 for the first load, 2 after a sort or filter change) or append them (3 for a pull-up).
 * Sort clicks, the filter result and the rows' count label all read or rewrite the same parameter
 * object.
 */
package com.eltatix.szapp.ui.product;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.ListProductModel;
import com.eltatix.szapp.param.OnlineProductQueryParameter;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.ProductService;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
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
import org.androidannotations.annotations.res.ColorRes;

import retrofit.client.Response;

@EActivity(R.layout.product_list_view)
@WindowFeature({Window.FEATURE_NO_TITLE})
public class ListActivity extends BaseActivity {

    private static final String TAG = "ProductListActivity";

    // Request code for the filter screen; onActivityResult applies a result only when it carries
    // this code.
    private static final int FILTER_CODE = 1;

    @ColorRes(R.color.font_grey_color)
    int fontGreyColor;

    @ViewById(R.id.sort_line_sale)
    View saleLineView;
    @ViewById(R.id.sort_line_moods)
    View moodsLineView;
    @ViewById(R.id.sort_line_price)
    View priceLineView;

    @ColorRes(R.color.font_orange_color)
    int font_orange_color;

    @App
    BaseApplication application;

    @ViewById(R.id.sort_button_moods)
    RelativeLayout rl_moods;
    @ViewById(R.id.sort_button_price)
    RelativeLayout rl_price;
    @ViewById(R.id.sort_button_sale)
    RelativeLayout rl_sale;

    @ViewById(R.id.sort_button_moods_1)
    TextView tv_sort_moods;
    @ViewById(R.id.sort_button_price_1)
    TextView tv_sort_price;
    @ViewById(R.id.sort_button_sale_1)
    TextView tv_sort_sale;

    @ViewById(R.id.product_list_btnSearch)
    Button btnSearch;

    @ViewById(R.id.productListSortLayout)
    RelativeLayout productListSortLayout;

    @ViewById(R.id.dataLoading)
    ProgressBar loadingBar;

    // Looked up by hand in afterViews rather than injected, so it is null until that lookup runs,
    // just before initListView.
    PullToRefreshListView productListView;

    @ViewById(R.id.product_list_no_data)
    View product_list_no_data;

    @Extra
    String title;

    @Extra
    Integer catalogId;

    @Extra
    String productName;

    // Shared query state: created in afterViews when not passed in, reordered by SortClick, given
    // page fields by loadProductList and replaced by the filter result.
    @Extra
    OnlineProductQueryParameter parameter;

    // Holds the most recent page from the server; the success callback sets it and
    // productListViewChange copies it into the adapter, so after a pull-up it holds only the new
    // page, not the whole list.
    List<ListProductModel> productData = new ArrayList<>();

    QuickAdapter<ListProductModel> adapter;

    ProductService productService;


    // One-based number of the page last requested; a failed or empty pull-up steps it back so the
    // next pull asks for the same page again.
    int pageIndex = 1;

    // Sent as the page size and also used in onPullUpToRefresh as the row count the list must
    // reach before more pages are fetched.
    final int pageSize = 10;

    @ViewById(R.id.productListSearchEdit)
    EditText searchTextView;

    // Direction flag passed to setOrder for the price sort and flipped on each price tap; it also
    // gives the initial 'pv' order and picks the up or down arrow shown on the price label.
    Boolean defaultSort = true;

    @AfterInject
    void afterInject() {
        // Built here so the service exists before afterViews triggers the first loadProductList.
        productService = CcmallClient.createService(ProductService.class);
    }

    @AfterViews
    void afterViews() {
        // A parameter passed in as an extra keeps its own order; only a freshly built one gets the
        // default 'pv' order.
        if (parameter == null) {
            parameter = new OnlineProductQueryParameter();
            parameter.setOrder("pv", defaultSort);
        }
        // A non-empty product name narrows the query and is shown in the search box.
        if (!StringUtils.isEmpty(productName)) {
            parameter.name = productName;
            searchTextView.setText(productName);
        }

        // The search box takes no input here: gaining focus opens the search screen with the
        // current text.
        searchTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchClick();
                }
            }
        });

        // Each sort button gets its own SortClick; the handler tells them apart by view id.
        rl_price.setOnClickListener(new SortClick());
        rl_sale.setOnClickListener(new SortClick());
        rl_moods.setOnClickListener(new SortClick());

        productListView = (PullToRefreshListView)findViewById(R.id.product_list_lv);
        initListView();
        // Action 1 marks the first load, so the result replaces the adapter content.
        loadProductList(1);
    }

    // Handles taps on the three sort buttons: clears the order and page, underlines the chosen
    // button and colors it orange with a selected arrow, greys the other two, and reloads with
    // action 2 so the rows are replaced.
    class SortClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            parameter.clearOrder();
            // Sorting starts again from page 1; without this the reload would ask for whatever
            // page the user had pulled up to.
            pageIndex = 1;
            priceLineView.setVisibility(View.GONE);
            saleLineView.setVisibility(View.GONE);
            moodsLineView.setVisibility(View.GONE);
            Drawable drawable_right;
            switch (v.getId()) {
                case R.id.sort_button_moods:
                    parameter.setOrder("pv", true);
                    moodsLineView.setVisibility(View.VISIBLE);
                    drawable_right = getResources().getDrawable(
                            R.drawable.down_icon_selected);
                    drawable_right.setBounds(0, 0, drawable_right
                            .getMinimumWidth(), drawable_right
                            .getMinimumHeight());
                    tv_sort_moods.setCompoundDrawables(null, null, drawable_right,
                            null);
                    tv_sort_moods.setTextColor(font_orange_color);

                    drawable_right = getResources().getDrawable(
                            R.drawable.down_icon);
                    drawable_right.setBounds(0, 0, drawable_right
                            .getMinimumWidth(), drawable_right
                            .getMinimumHeight());
                    tv_sort_sale.setCompoundDrawables(null, null, drawable_right,
                            null);
                    tv_sort_sale.setTextColor(fontGreyColor);

                    // The price label keeps the arrow of its last direction while greyed, down
                    // when defaultSort is true and up when it is false.
                    if (defaultSort) {
                        drawable_right = getResources().getDrawable(
                                R.drawable.down_icon);
                    } else {
                        drawable_right = getResources().getDrawable(
                                R.drawable.up_icon);
                    }
                    drawable_right.setBounds(0, 0, drawable_right
                            .getMinimumWidth(), drawable_right
                            .getMinimumHeight());
                    tv_sort_price.setCompoundDrawables(null, null, drawable_right,
                            null);
                    tv_sort_price.setTextColor(fontGreyColor);
                    break;
                case R.id.sort_button_sale:
                    parameter.setOrder("saleNum", true);
                    saleLineView.setVisibility(View.VISIBLE);
                    drawable_right = getResources().getDrawable(
                            R.drawable.down_icon_selected);
                    drawable_right.setBounds(0, 0, drawable_right
                            .getMinimumWidth(), drawable_right
                            .getMinimumHeight());
                    tv_sort_sale.setCompoundDrawables(null, null, drawable_right, null);
                    tv_sort_sale.setTextColor(font_orange_color);

                    drawable_right = getResources().getDrawable(
                            R.drawable.down_icon);
                    drawable_right.setBounds(0, 0, drawable_right
                            .getMinimumWidth(), drawable_right
                            .getMinimumHeight());
                    tv_sort_moods.setCompoundDrawables(null, null, drawable_right, null);
                    tv_sort_moods.setTextColor(fontGreyColor);

                    if (defaultSort) {
                        drawable_right = getResources().getDrawable(R.drawable.down_icon);
                    } else {
                        drawable_right = getResources().getDrawable(R.drawable.up_icon);
                    }
                    drawable_right.setBounds(0, 0, drawable_right
                            .getMinimumWidth(), drawable_right
                            .getMinimumHeight());
                    tv_sort_price.setCompoundDrawables(null, null, drawable_right, null);
                    tv_sort_price.setTextColor(fontGreyColor);
                    break;
                case R.id.sort_button_price:
                    // Each price tap reverses the direction: starting from true, the first tap
                    // sends false and shows the selected up arrow, the second sends true and shows
                    // the selected down arrow.
                    defaultSort = !defaultSort;
                    parameter.setOrder("minPrice", defaultSort);
                    if (defaultSort) {
                        drawable_right = getResources().getDrawable(R.drawable.down_icon_selected);
                    } else {
                        drawable_right = getResources().getDrawable(R.drawable.up_icon_selected);
                    }
                    drawable_right.setBounds(0, 0, drawable_right
                            .getMinimumWidth(), drawable_right
                            .getMinimumHeight());
                    tv_sort_price.setCompoundDrawables(null, null, drawable_right, null);
                    tv_sort_price.setTextColor(font_orange_color);
                    priceLineView.setVisibility(View.VISIBLE);

                    // One drawable instance is set on both the sale and the moods labels.
                    drawable_right = getResources().getDrawable(
                            R.drawable.down_icon);
                    drawable_right.setBounds(0, 0, drawable_right
                            .getMinimumWidth(), drawable_right
                            .getMinimumHeight());
                    tv_sort_sale.setCompoundDrawables(null, null, drawable_right, null);
                    tv_sort_sale.setTextColor(fontGreyColor);
                    tv_sort_moods.setCompoundDrawables(null, null, drawable_right, null);
                    tv_sort_moods.setTextColor(fontGreyColor);
                    break;
                default:
                    break;
            }
            // Action 2 makes productListViewChange clear the rows before adding the new page.
            loadProductList(2);
        }
    }

    // Creates the row adapter with no data, attaches it to the inner ListView with the no-data
    // view as its empty view, allows only pull-up refresh, and sets the paging and item-click
    // listeners; rows arrive only through productListViewChange.
    @UiThread
    void initListView() {
		
		/* 为PullToRefreshListView准备自定义的适配器 */
        adapter = new QuickAdapter<ListProductModel>(this, R.layout.product_list_item_listview, null) {
            // Binds one product row: image, name and price, a struck-through original price when
            // it is higher than the price, a count label, and the region when present.
            @Override
            protected void convert(BaseAdapterHelper helper, ListProductModel item) {
                TextView originalPriceText = (TextView)helper.getView().findViewById(R.id.originalPrice);
                TextView saleNumText = (TextView)helper.getView().findViewById(R.id.saleNum);
                ImageView imageView = (ImageView)helper.getView().findViewById(R.id.product_imageUrl);

                TextView shopAreaTv = (TextView) helper.getView()
                        .findViewById(R.id.shop_area);

                BigDecimal price = item.getPrice();
                BigDecimal originalPrice = item.getOriginalPrice();

                ImageUtil.loadImage(getBaseContext(), item.getImageUrl(), imageView);

                helper.setText(R.id.product_name, item.getName());
                helper.setText(R.id.product_price, getResources().getString(R.string.price_amount, price));

                // compareTo returns 1 only when originalPrice is larger: a price of 80 with an
                // original of 100 shows 100 struck through, while equal values hide the field.
                if (originalPrice != null && originalPrice.compareTo(price) == 1) {
                    originalPriceText.setVisibility(View.VISIBLE);
                    originalPriceText.setText(getResources().getString(R.string.price_amount, originalPrice));
                    // The strike-through flag is OR-ed into the paint's existing flags so the
                    // other text flags stay set.
                    originalPriceText.getPaint().setFlags(originalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    originalPriceText.setVisibility(View.GONE);
                }

                // The count depends on the current sort: after a sale sort has set 'saleNum' to
                // true each row shows its sale count, otherwise its pv count; the null check
                // guards the unboxing when that key was never set.
                if (parameter.getOrder("saleNum") != null && parameter.getOrder("saleNum")) {
                    saleNumText.setText(getResources().getString(R.string.product_SaleNum, item.getSaleNum()));
                } else {
                    saleNumText.setText(getResources().getString(R.string.product_moods, item.getPv()));
                }
                // A blank region hides the area label instead of showing an empty one.
                if (StringUtils.isBlank(item.getRegion())) {
                    shopAreaTv.setVisibility(View.GONE);
                } else {
                    shopAreaTv.setVisibility(View.VISIBLE);
                    shopAreaTv.setText(item.getRegion());
                }
            }
        };

	   /* 将适配器填充到PullToRefreshListView自定义的适配器中 */

        // 真正的数据展示载体是ListView，而不是PullToRefreshListView。
        final ListView myListView = productListView.getRefreshableView();
        myListView.setAdapter(adapter);

        //设置空页面
        myListView.setEmptyView(product_list_no_data);

        // 设置可以上拉刷新
        productListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // 设置刷新事件监听
        productListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh(
                    final PullToRefreshBase<ListView> refreshView) {
            }

            // 上拉加载更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // More pages are asked for only once the list holds at least pageSize rows; a
                // first page of, say, 6 products leaves the pull-up with nothing to fetch.
                if (adapter.getCount() >= pageSize) {
                    pageIndex++;
                    loadProductList(3);
                }
                // The refresh indicator is closed right away, whether or not a request was
                // started.
                productListView.onRefreshComplete();
            }
        });


        // 点击行事件
        productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //注意，position 头部有一项。
                ListProductModel productModel = adapter.getItem(position - 1);
                // Opens the detail screen with the product's id field.
                UIHelper.showProductDetail(ListActivity.this, productModel.id);
            }
        });

    }

    // Runs on a background thread: writes the current page into the shared parameter, wraps it
    // with catalogId in a QueryParameter and asks the service for online products; the callback
    // either handles an error or hands the page to productListViewChange with the same action
    // code.
    @Background
    void loadProductList(final int action) {

        // pageNo and pageSize are written on each call, so whatever sort, filter or paging did to
        // pageIndex reaches the request.
        parameter.pageNo = pageIndex;
        parameter.pageSize = pageSize;

        QueryParameter queryParameter = new QueryParameter(parameter, catalogId);

        productService.getOnlineProducts(queryParameter,
                new AbstractCallBack<List<ListProductModel>>() {
                    @Override
                    public void error(MyNetWorkError error) {
                        // Only a pull-up (action 3) had advanced pageIndex, so only it rolls the
                        // page back and stops the refresh indicator.
                        switch (action) {
                            case 3:
                                pageIndex--;
                                productListView.onRefreshComplete();
                                break;
                            default:
                                break;
                        }
                        // The no-data view is made visible on a failure whatever the action.
                        product_list_no_data.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void successful(List<ListProductModel> products, Response response) {
                        // A non-empty page becomes the data to show. An empty or null page adds no
                        // rows, and outside a pull-up it hides the sort bar.
                        if (products != null && !products.isEmpty()) {
                            productListSortLayout.setVisibility(View.VISIBLE);
                            productData = products;
                        } else {
                            switch (action) {
                                case 3:
                                    // An empty result for a pull-up undoes its page step, so
                                    // pageIndex points back to the last page that returned rows.
                                    pageIndex--;
                                    break;
                                default:
                                    break;
                            }
                            //没有数据
                            if (action != 3) {
                                productListSortLayout.setVisibility(View.GONE);
                            }

                            // A fresh empty list still lets productListViewChange clear the rows
                            // for actions 1 and 2.
                            productData = new ArrayList<>();
                        }
                        productListViewChange(action);
                    }
                });
    }

    // Runs on the UI thread: actions 1 and 2 replace the rows with productData, action 3 appends
    // it after the existing rows, and any other code only notifies the adapter.
    @UiThread
    void productListViewChange(int action) {
        switch (action) {
            case 1:
            case 2:
                adapter.clear();
                adapter.addAll(productData);
                break;
            case 3:
                adapter.addAll(productData);
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
    }

    @Click(R.id.product_list_btnSearch)
    void searchClick() {
        // Passes the search box text to the search screen; reached both by the button and when the
        // box gains focus.
        UIHelper.showSearchProduct(this, searchTextView.getText().toString());
    }

    @Click(R.id.productListSortFilter)
    void filterClick() {
        // Passes the current catalog, keyword and query parameter to the filter screen and waits
        // for its result under FILTER_CODE.
        FilterActivity_.intent(this).catalogId(catalogId).keyword(productName).queryParameter(parameter).startForResult(FILTER_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK filter result with data is applied; a cancelled filter keeps the current
        // query.
        if (requestCode == FILTER_CODE && resultCode == RESULT_OK && data != null) {
            parameter = (OnlineProductQueryParameter) data.getSerializableExtra("param");
            // A result without 'catalogId' sets catalogId to 0, not null.
            catalogId = data.getIntExtra("catalogId", 0);
            // The new filter restarts at page 1, and action 2 replaces the listed rows.
            pageIndex = 1;
            loadProductList(2);
        }
    }

    @Click(R.id.product_list_btnBack)
    void backClick() {
        finish();
    }

    @Click(R.id.btn_to_home)
    void goToHome() {
        UIHelper.showHome(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backClick();
    }


}
