/*
 * Shows one shop's online products as a paged list that the user can sort, search and open.
 * afterViews builds the shared query parameter, sets up the sort buttons and the list, then asks
 * for page 1. loadProducts sends the shop id, the parameter and the optional category to the shop
 * service. Its callback swaps between the list and the "no data" view, then passes the rows to
 * productListViewChange. The action code (1 first load, 2 new sort or search, 3 next page) decides
 * whether the adapter is cleared or appended to. pageIndex and parameter are shared by the sort
 * buttons, the pull-up handler and every request, so each must be set before loadProducts reads
 * them.
 */
package com.eltatix.szapp.ui.shop;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.ShopService;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.CustomEditText;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.DrawableRes;
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

/**
 * 商城产品列表页面
 */
@EActivity(R.layout.shop_product_list)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ShopProductListActivity extends BaseActivity {
	
	@App
	BaseApplication appContext;
	
	@ViewById(R.id.btn_title_right)
	Button btnRight;
	
	@ViewById(R.id.cet_title_search)
	CustomEditText cet_search;
	
	@StringRes(R.string.tab_catalog)
	String catalogStr;
	
	@StringRes(R.string.RMB)
	String rmbStr;
	
	@StringRes(R.string.product_SaleNum)
	String saleNumStr;
	
	/**
	 * Sent with every request inside QueryParameter, and passed on to the search screen.
	 */
	@Extra
	int shopId;
	
	@Extra
	String searchKey;
	
	@ViewById(R.id.shop_product_sort_layout)
	RelativeLayout shop_product_sort_layout;
	
	@ViewById(R.id.ll_loading)
	LinearLayout ll_loading;
	
	@ViewById(R.id.product_list_no_data)
	View product_list_no_data;
	
	@ViewById(R.id.shop_product_list_shadow)
	View shadow;
	
	@ViewById(R.id.sort_button_moods)
	RelativeLayout sortMoods;
	
	@ViewById(R.id.sort_line_moods)
	View sortMoodsLine;
	
	@ViewById(R.id.sort_button_sale)
	RelativeLayout sortSale;
	
	@ViewById(R.id.sort_line_sale)
	View sortSaleLine;
	
	@ViewById(R.id.sort_button_price)
	RelativeLayout sortPrice;
	
	@ViewById(R.id.sort_line_price)
	View sortPriceLine;
	
	@ViewById(R.id.sort_button_new)
	RelativeLayout sortNew;
	
	@ViewById(R.id.sort_line_new)
	View sortNewLine;
	
	/**
	 * Boxed, so it may be null when no category was picked; it is passed as is into
	 * QueryParameter.
	 */
	@Extra
	Integer categoryId;
	
	ShopService shopService;
	
	@ViewById
	TextView tv_sort_moods, tv_sort_sale, tv_sort_price, tv_sort_new;
	
	@ColorRes(R.color.font_grey_color)
	int greyColor;
	
	@ColorRes(R.color.font_orange_color)
	int orangeColor;
	
	@DrawableRes(R.drawable.down_icon)
	Drawable downIcon;
	
	@DrawableRes(R.drawable.down_icon_selected)
	Drawable downEdIcon;
	
	@DrawableRes(R.drawable.up_icon)
	Drawable upIcon;
	
	@DrawableRes(R.drawable.up_icon_selected)
	Drawable upEdIcon;
	
	@DrawableRes(R.drawable.newtag_icon)
	Drawable newIcon;
	
	@DrawableRes(R.drawable.newtag_icon_selected)
	Drawable newEdIcon;
	
	@DrawableRes(R.drawable.default_image)
	Drawable defaultIcon;
	
	/**
	 * Only the value 4 changes behaviour: back() then reopens the search screen before closing.
	 */
	@Extra
	int activityCode;
	
	@StringRes(R.string.shop_home_search_hint)
	String searchHint;
	
	/* 上拉下拉加载更多  */
	PullToRefreshListView pullToRefreshListView;
	
	/* 列表适配器 */
	QuickAdapter<ListProductModel> quickAdapter;
	
	/* 商品列表数据 */
	List<ListProductModel> productData = new ArrayList<ListProductModel>();

	/* 搜索时使用的输入参数  */
	OnlineProductQueryParameter parameter;
	
	/* 分页属性  */
	int pageIndex = 1;
	
	/* 价格排序方向标记，每次点击价格排序时取反  */
	boolean defaultSort = true;
	
	/**
	 * Request code linking the search screen's result to onSearchResult.
	 */
	private static final int REQUEST_CODE_SEARCH = 1;
	
	@AfterInject
	void afterInject() {
		// The service is built once after injection, so it exists before afterViews fires the
		// first load.
		shopService = CcmallClient.createService(ShopService.class);
	}
	
	@AfterViews
	void afterViews() {
		 // A default query is built only if none exists yet: order by "pv" with true as the second
		 // argument, ten rows per page. The pull-up check uses the same ten.
		 if (parameter == null) {
			 parameter = new OnlineProductQueryParameter();
			 parameter.setOrder("pv", true);
			 parameter.pageSize = 10;
		 }
		 // Not focusable, so the box never takes input here; the click handler opens the search
		 // screen instead.
		 cet_search.setFocusable(false);
		 cet_search.setVisibility(View.VISIBLE);
		 // A search key passed in becomes the name filter and the shown text; a blank or null key
		 // leaves the hint.
		 if (!StringUtils.isBlank(searchKey)) {
			 parameter.name = searchKey;
			 cet_search.setText(searchKey);
		 } else {
			 cet_search.setHint(searchHint);
		 }
		 btnRight.setText(catalogStr);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.shop_product_listview);
		// setCompoundDrawables draws using each drawable's own bounds, so bounds are set once here
		// at minimum size; without them the sort icons would draw with zero size.
		downIcon.setBounds(0, 0, downIcon.getMinimumWidth(), downIcon.getMinimumHeight());
		downEdIcon.setBounds(0, 0, downEdIcon.getMinimumWidth(), downEdIcon.getMinimumHeight());
		upIcon.setBounds(0, 0, upIcon.getMinimumWidth(), upIcon.getMinimumHeight());
		upEdIcon.setBounds(0, 0, upEdIcon.getMinimumWidth(), upEdIcon.getMinimumHeight());
		newIcon.setBounds(0, 0, newIcon.getMinimumWidth(), newIcon.getMinimumHeight());
		newEdIcon.setBounds(0, 0, newEdIcon.getMinimumWidth(), newEdIcon.getMinimumHeight());
		// Each button gets its own listener, but all behave alike and branch on the clicked view's
		// id.
		sortSale.setOnClickListener(sortClick());
		sortMoods.setOnClickListener(sortClick());
		sortNew.setOnClickListener(sortClick());
		sortPrice.setOnClickListener(sortClick());
		cet_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					searchListener();
				}
			}
		});
		initListView();
		// First load with pageIndex still 1; action 1 replaces the adapter contents.
		loadProducts(1);
	}
	
	@UiThread
	void initListView() {
		// 初始化列表
		quickAdapter = new QuickAdapter<ListProductModel>(this, R.layout.product_list_item_listview) {
			@Override
			protected void convert(BaseAdapterHelper helper, ListProductModel item) {
				// Rows without an image URL show the bundled default image instead of loading one.
				ImageView imageView = (ImageView) helper.getView().findViewById(R.id.product_imageUrl);
				if (StringUtils.isBlank(item.getImageUrl())) {
					imageView.setImageDrawable(defaultIcon);
				} else {
					ImageUtil.loadImage(ShopProductListActivity.this, item.getImageUrl(), imageView);
				}
				// rmbStr and saleNumStr are format patterns; the price and sale count are filled
				// into them.
				helper.setText(R.id.product_name, item.getName())
				.setText(R.id.product_price, String.format(rmbStr, item.getPrice()))
				.setText(R.id.saleNum, String.format(saleNumStr, item.getSaleNum()));
			}
		};
		ListView myListView = pullToRefreshListView.getRefreshableView();
		myListView.setAdapter(quickAdapter);
		// Only pulling up from the end is enabled, so onPullDownToRefresh has nothing to do.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // 设置下拉刷新和上拉加载事件监听器
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 如果加载10条以上那么就允许上拉刷新
				if (quickAdapter.getCount() >= 10) {
					pageIndex ++;
					loadProducts(3);
				}
				// The spinner is stopped at once, not when the request finishes.
				pullToRefreshListView.onRefreshComplete();
			}
		});
        // 商品列表列表项点击
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's positions count one header row before the products, so one is taken
				// off to index the adapter.
				ListProductModel productModel = quickAdapter.getItem(position - 1);
				UIHelper.showProductDetail(ShopProductListActivity.this, productModel.getId());
			}
		});
	}
	
	/**
	 * 加载商品列表；action: 1 初始化，2 切换排序/搜索，3 上拉加载更多
	 */
	@Background
	void loadProducts(final int action) {
		// The page number is copied into the shared parameter just before each request, so callers
		// set pageIndex first.
		parameter.pageNo = pageIndex;
		shopService.getShopOnlineProducts(new QueryParameter(shopId, parameter, categoryId), new AbstractCallBack<List<ListProductModel>>() {
			@Override
			public void error(MyNetWorkError error) {
				// On failure of a first load or a re-sort, the sort bar and list are hidden and
				// the "no data" view shown; a failed next page only stops the spinner.
				switch (action) {
					case 1:
					case 2:
						shop_product_sort_layout.setVisibility(View.GONE);
						pullToRefreshListView.setVisibility(View.GONE);
						product_list_no_data.setVisibility(View.VISIBLE);
						break;
					case 3:
						pullToRefreshListView.onRefreshComplete();
						break;
				}
			}
			
			@Override
			public void successful(List<ListProductModel> productModels, Response response) {
				// A non-empty result replaces productData and shows the list again, in case an
				// earlier empty result had hidden it.
				if (productModels != null && !productModels.isEmpty()) {
					productData = productModels;
					shop_product_sort_layout.setVisibility(View.VISIBLE);
					pullToRefreshListView.setVisibility(View.VISIBLE);
					product_list_no_data.setVisibility(View.GONE);
				} else {
					// An empty next page undoes the increment. For example, pageIndex 3 returns
					// nothing, so it goes back to 2 and the next pull asks for page 3 again.
					if (action == 3) {
						pageIndex--;
					} else {
						shop_product_sort_layout.setVisibility(View.GONE);
						pullToRefreshListView.setVisibility(View.GONE);
						product_list_no_data.setVisibility(View.VISIBLE);
					}
					// An empty list is still passed on, so actions 1 and 2 clear the old rows and
					// action 3 appends nothing.
					productData = new ArrayList<ListProductModel>();
				}
				productListViewChange(action);
			}
		});
	}
	
	@UiThread
	void productListViewChange(int action) {
		// Actions 1 and 2 replace the rows; action 3 appends them after the rows already shown.
		switch (action) {
			case 1 :
			case 2 :
				quickAdapter.clear();
				quickAdapter.addAll(productData);
				break;
			case 3 :
				quickAdapter.addAll(productData);
				break;
		}
		quickAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 商品按照条件排序
	 */
	private View.OnClickListener sortClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清空之前的排序条件
				parameter.clearOrder();
				// Every sort change restarts from page 1, and loadProducts(2) then replaces the
				// list.
				pageIndex = 1;
				// 清除所有的排序选中
				sortSaleLine.setVisibility(View.GONE);
				sortMoodsLine.setVisibility(View.GONE);
				sortNewLine.setVisibility(View.GONE);
				sortPriceLine.setVisibility(View.GONE);
				tv_sort_moods.setTextColor(greyColor);
				tv_sort_sale.setTextColor(greyColor);
				tv_sort_price.setTextColor(greyColor);
				tv_sort_new.setTextColor(greyColor);
				tv_sort_moods.setCompoundDrawables(null, null, downIcon, null);
				tv_sort_sale.setCompoundDrawables(null, null, downIcon, null);
				// The price arrow keeps its current direction while unselected, so the user can
				// see which way the next price sort will go.
				tv_sort_price.setCompoundDrawables(null, null, defaultSort ? downIcon : upIcon, null);
				tv_sort_new.setCompoundDrawables(newIcon, null, null, null);
				switch (v.getId()) {
					case R.id.sort_button_moods :
						parameter.setOrder("pv", true);
						sortMoodsLine.setVisibility(View.VISIBLE);
						tv_sort_moods.setTextColor(orangeColor);
						tv_sort_moods.setCompoundDrawables(null, null, downEdIcon, null);
						break;
					case R.id.sort_button_sale :
						parameter.setOrder("saleNum", true);
						sortSaleLine.setVisibility(View.VISIBLE);
						tv_sort_sale.setTextColor(orangeColor);
						tv_sort_sale.setCompoundDrawables(null, null, downEdIcon, null);
						break;
					case R.id.sort_button_price :
						// The direction flips before use. defaultSort starts true, so the first
						// price click sends false with "minPrice" and shows the up arrow; a second
						// click sends true and shows the down arrow.
						defaultSort = !defaultSort;
						parameter.setOrder("minPrice", defaultSort);
						tv_sort_price.setTextColor(orangeColor);
						tv_sort_price.setCompoundDrawables(null, null, defaultSort ? downEdIcon : upEdIcon, null);
						sortPriceLine.setVisibility(View.VISIBLE);
						break;
					case R.id.sort_button_new :
						sortNewLine.setVisibility(View.VISIBLE);
						tv_sort_new.setTextColor(orangeColor);
						tv_sort_new.setCompoundDrawables(newEdIcon, null, null, null);
						parameter.setOrder("createTime", true);
						break;
				}
				// Action 2 replaces the rows, or shows "no data" if the new order returns nothing.
				loadProducts(2);
			}
		};
	}
	
	@OnActivityResult(REQUEST_CODE_SEARCH)
	void onSearchResult(int resultCode, Intent data) {
		// Only a successful result reloads, as action 2, with pageIndex unchanged.
		if (resultCode == RESULT_OK) {
			searchKey = data.getStringExtra("searchValue");
			loadProducts(2);
		}
	}
	
	@Click(R.id.btn_title_right)
	void showCategory() {
		// RESULT_OK tells the caller that the catalog was asked for.
		setResult(RESULT_OK);
		finish();
	}
	
	@Click(R.id.btn_title_home)
	void goToHome() {
		UIHelper.showHome(this);
	}
	
	/**
	 * The current key and shop id are handed to the search screen, which is started for a result
	 * before this screen closes.
	 */
	@Click(R.id.cet_title_search)
	void searchListener(){
		ShopSearchActivity_.intent(ShopProductListActivity.this)
							.searchTxt(searchKey)
							.shopId(shopId)
							.startForResult(REQUEST_CODE_SEARCH);
		finish();
	}
	
	@Click(R.id.btn_title_left)
	void back(){
		// When opened with code 4, the search screen is opened again with the same key before this
		// screen closes with RESULT_CANCELED.
		if (activityCode == 4) {
			ShopSearchActivity_.intent(this)
								.searchTxt(searchKey)
								.shopId(shopId)
								.startForResult(REQUEST_CODE_SEARCH);
		}
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * The system back handling runs first, then back() applies the same rule for code 4.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}
	
}
