/*
 * Shows one shop's products in a list with a four-way sort bar and a right-hand sliding menu of
 * the shop's categories. onCreate reads the shop id, an optional query parameter and an optional
 * catalog id from the intent, then builds the views, the menu and the product fragment. Each sort
 * tap rewrites the shared parameter's order and hands it, with the catalog id, to that fragment.
 * The categories arrive asynchronously from ShopService and fill an expandable list whose clicks,
 * and messages posted to mHandle, reopen this screen for a chosen category and finish the current
 * one.
 */
package com.eltatix.szapp.ui.shop;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.ShopCategoryAdapter;
import com.eltatix.szapp.model.ShopProductCategory;
import com.eltatix.szapp.param.OnlineProductQueryParameter;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.ShopService;
import com.eltatix.szapp.ui.base.BaseFragment;
import com.eltatix.szapp.util.UIHelper;

import java.util.List;
import java.util.Map;

import retrofit.client.Response;

public class ShopRecyclerListActivity extends BaseFragment{

	private static final int FILTER_CODE = 1;

	Button searchButton;
	Button catalogButton;

	RelativeLayout sortNew;
	RelativeLayout sortPrice;
	RelativeLayout sortSale;
	RelativeLayout sortMoods;
	
	View sortNewLine;
	View sortPriceLine;
	View sortSaleLine;
	View sortMoodsLine;


	TextView tv_sort_new;
	TextView tv_sort_price;
	TextView tv_sort_sale;
	TextView tv_sort_moods;

	/**
	 * Sort-bar icons; each is given bounds in onCreate because setCompoundDrawables draws nothing
	 * without them.
	 */
	Drawable defaultIcon;
	Drawable downIcon;
	Drawable downEdIcon;
	Drawable upIcon;
	Drawable upEdIcon;
	Drawable newIcon;
	Drawable newEdIcon;
	/**
	 * Text colours for an unselected and a selected sort label.
	 */
	int greyColor;
	int orangeColor;

	private Integer catalogId;
	private ShopProductStaggeredFragment shopProductStaggeredFragment;
	
	/**
	 * Direction flag for the price sort: flipped on every price tap, passed as the boolean of the
	 * minPrice order, and it picks the down or up arrow.
	 */
	boolean defaultSort = true;
	private SlidingMenu slidingMenu;
	private ShopService shopService;
	private int shopId;
	private ExpandableListView categoryListView;
	private ShopCategoryAdapter shopCategoryAdapter;
	private Intent intent;
	private OnlineProductQueryParameter parameter;
	/**
	 * Set only when the category request returns a non-empty map; until then the catalog button
	 * cannot open the menu.
	 */
	private boolean isShopCategory = false;
	/**
	 * Set by a failed category request and cleared when the catalog button retries, so one retry
	 * runs per failure.
	 */
	private boolean shopCategoryFailed = false;
	View shadow;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_product_recyclerlist);
		shopService = CcmallClient.createService(ShopService.class);

		intent=getIntent();
		// Defaults to 0 when the extra is absent.
		shopId=intent.getIntExtra("shopId", 0);
		parameter = (OnlineProductQueryParameter) intent.getSerializableExtra("parameter");
		// Both extras may be absent; catalogId then stays null and is passed on as null.
		catalogId=(Integer) intent.getSerializableExtra("catalogId");
		
		if(parameter==null){
			parameter=new OnlineProductQueryParameter();
		}
		// Without an explicit pv order the list starts with the same order the moods button sets.
		if(parameter.getOrder("pv")==null){
			parameter.setOrder("pv", true);
		}

		sortNew = (RelativeLayout) findViewById(R.id.sort_button_new);
		sortPrice = (RelativeLayout) findViewById(R.id.sort_button_price);
		sortSale = (RelativeLayout) findViewById(R.id.sort_button_sale);
		sortMoods = (RelativeLayout) findViewById(R.id.sort_button_moods);
		

		tv_sort_moods = (TextView) findViewById(R.id.tv_sort_moods);
		tv_sort_new = (TextView) findViewById(R.id.tv_sort_new);
		tv_sort_price = (TextView) findViewById(R.id.tv_sort_price);
		tv_sort_sale = (TextView) findViewById(R.id.tv_sort_sale);
		

		sortSaleLine = findViewById(R.id.sort_line_sale);
		sortMoodsLine = findViewById(R.id.sort_line_moods);
		sortNewLine = findViewById(R.id.sort_line_new);
		sortPriceLine = findViewById(R.id.sort_line_price);
		
		greyColor = getResources().getColor(R.color.font_grey_color);
		orangeColor = getResources().getColor(R.color.font_orange_color);
		
		defaultIcon = getResources().getDrawable(R.drawable.default_image);
		
		downIcon = getResources().getDrawable(R.drawable.down_icon);
		downEdIcon = getResources().getDrawable(R.drawable.down_icon_selected);
		upIcon = getResources().getDrawable(R.drawable.up_icon);
		upEdIcon = getResources().getDrawable(R.drawable.up_icon_selected);
		
		newIcon = getResources().getDrawable(R.drawable.newtag_icon);
		newEdIcon = getResources().getDrawable(R.drawable.newtag_icon_selected);
		
		downIcon.setBounds(0,0,downIcon.getMinimumWidth(),downIcon.getMinimumHeight());
		downEdIcon.setBounds(0,0,downEdIcon.getMinimumWidth(),downEdIcon.getMinimumHeight());
		upIcon.setBounds(0,0,upIcon.getMinimumWidth(),upIcon.getMinimumHeight());
		upEdIcon.setBounds(0,0,upEdIcon.getMinimumWidth(),upEdIcon.getMinimumHeight());
		
		newIcon.setBounds(0,0,newIcon.getMinimumWidth(),newIcon.getMinimumHeight());
		newEdIcon.setBounds(0,0,newEdIcon.getMinimumWidth(),newEdIcon.getMinimumHeight());
		shadow=findViewById(R.id.shop_shadow);
		
		// The back arrow simply finishes this screen.
		ImageView product_list_back = (ImageView) findViewById(R.id.product_list_back);
		product_list_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShopRecyclerListActivity.this.finish();
			}
		});


		searchButton = (Button) findViewById(R.id.productListSearchEdit);
		// Shows the current search name, or the shop search hint when there is none.
		searchButton.setText(TextUtils.isEmpty(parameter.name) ? getResources().getString(R.string.search_shop_hint) : parameter.name);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the search screen with the current text and shop and finishes this one;
				// the search result starts a fresh list screen instead of returning here.
				ShopSearchActivity_.intent(ShopRecyclerListActivity.this).searchTxt(parameter.name).shopId(shopId).start();
				ShopRecyclerListActivity.this.finish();
			}
		});

		catalogButton=(Button) findViewById(R.id.product_list_btnSearch);
		catalogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu opens only after loadShopCategory got a non-empty map. Until that reply
				// arrives the toast is shown; after a failed request the load is tried again.
				if(isShopCategory){
					slidingMenu.showMenu();
				}else if(shopCategoryFailed){
					shopCategoryFailed=false;
					UIHelper.ToastMessage(ShopRecyclerListActivity.this, "店铺分类加载失败，正在重试");
					loadShopCategory();
				}else{
					UIHelper.ToastMessage(ShopRecyclerListActivity.this, "该店铺没有商品分类！");
				}
				
			}
		});

		// Must run before loadShopCategory, because initCategory uses categoryListView, which only
		// exists once the menu layout is set.
		initSlidingMenu();
		
		sortSale.setOnClickListener(sortClick());
		sortMoods.setOnClickListener(sortClick());
		sortNew.setOnClickListener(sortClick());
		sortPrice.setOnClickListener(sortClick());
		
		loadShopCategory();
		
		// Runs last, after parameter has its default order, so the fragment starts with it.
		setFragment();
	}

	private void setFragment(){
		// The fragment is only created when the layout has its container.
		if(findViewById(R.id.shop_product_listview)!=null){
			shopProductStaggeredFragment=new ShopProductStaggeredFragment(shopId, catalogId, parameter);
			shopProductStaggeredFragment.setArguments(getIntent().getExtras());
			// Replacing drops the fragment the system restored when the screen is recreated.
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.shop_product_listview, shopProductStaggeredFragment).commit();
		}
	}

	/**
	 * Returns a new listener on each call; every instance handles all four buttons by switching on
	 * the clicked view's id.
	 */
	private View.OnClickListener sortClick() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clearing first keeps a single order active: tapping sale after price leaves only
				// saleNum.
				parameter.clearOrder();

				// Resets all four buttons to the unselected look before the tapped one is
				// highlighted below.
				sortSaleLine.setVisibility(View.GONE);
				sortMoodsLine.setVisibility(View.GONE);
				sortNewLine.setVisibility(View.GONE);
				sortPriceLine.setVisibility(View.GONE);


				tv_sort_moods.setTextColor(greyColor);
				tv_sort_sale.setTextColor(greyColor);
				tv_sort_price.setTextColor(greyColor);
				tv_sort_new.setTextColor(greyColor);

				
				tv_sort_moods.setCompoundDrawables(null, null,
						downIcon, null);
				tv_sort_sale.setCompoundDrawables(null, null,
						downIcon, null);
				// The price arrow keeps showing its last direction even when another sort is
				// chosen.
				tv_sort_price.setCompoundDrawables(null, null,
						defaultSort?downIcon:upIcon, null);
				tv_sort_new.setCompoundDrawables(newIcon, null,
						null, null);
				
				switch (v.getId()) {

					case R.id.sort_button_moods:
						parameter.setOrder("pv", true);
						sortMoodsLine.setVisibility(View.VISIBLE);
						tv_sort_moods.setTextColor(orangeColor);
						tv_sort_moods.setCompoundDrawables(null, null,
								downEdIcon, null);
						break;
					case R.id.sort_button_sale:
						parameter.setOrder("saleNum", true);
						sortSaleLine.setVisibility(View.VISIBLE);
						tv_sort_sale.setTextColor(orangeColor);
						tv_sort_sale.setCompoundDrawables(null, null, downEdIcon,
								null);
						break;
					case R.id.sort_button_price:
						// Flip before use: defaultSort starts true, so the first tap sends
						// minPrice with false and shows the up arrow, and the second sends true
						// with the down arrow.
						defaultSort=!defaultSort;
						parameter.setOrder("minPrice", defaultSort);
						tv_sort_price.setTextColor(orangeColor);
						tv_sort_price.setCompoundDrawables(
								null,
								null,
								defaultSort?downEdIcon:upEdIcon, null);
						sortPriceLine.setVisibility(View.VISIBLE);
						break;
					case R.id.sort_button_new:
						sortNewLine.setVisibility(View.VISIBLE);
						tv_sort_new.setTextColor(orangeColor);
						tv_sort_new.setCompoundDrawables(
								newEdIcon,
								null,
								null,
								null);
						parameter.setOrder("createTime", true);
						break;

					default:
						break;
				}
				// Pushes the new order to the product fragment after every tap, including a tap on
				// an already selected button.
				setQueryParameter();
			}
		};
	}

	/**
	 * Hands the current catalog id and the shared parameter to the product fragment.
	 */
	private void setQueryParameter() {
		shopProductStaggeredFragment.setParameter(catalogId,parameter);
	}
		
	//加载右边店铺商品分类
	void loadShopCategory(){
		// Asynchronous: an error only sets shopCategoryFailed, and a null or empty map sets
		// neither flag, so the catalog button then reports that the shop has no categories.
		shopService.getShopCategoryByShopId(new QueryParameter(shopId), new AbstractCallBack<Map<String,List<ShopProductCategory>>>() {
			
			@Override
			public void error(MyNetWorkError error) {
				shopCategoryFailed=true;
			}
			
			@Override
			public void successful(Map<String,List<ShopProductCategory>> listMap, Response response) {
				if(listMap!=null&&!listMap.isEmpty()){
					
					initCategory(listMap);
					isShopCategory=true;
				}
				
			}
		});
	}
	
	void initCategory(Map<String,List<ShopProductCategory>> listMap){
		// The adapter receives mHandle; the handler reads the message code and a position from the
		// message data.
		shopCategoryAdapter=new ShopCategoryAdapter(this,listMap,mHandle);
		categoryListView.setAdapter(shopCategoryAdapter);
		
		categoryListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int group, long id) {

				// Returning true consumes group taps so the list never expands or collapses by
				// itself; expansion goes through TREE_EXPAND in mHandle.
				return true;
			}
		});
		categoryListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int group, int child, long id) {
				// Reopens this screen for the child's category id with a null parameter, so the
				// search text and sort order are not carried over, then finishes this instance.
				ShopProductCategory model=(ShopProductCategory) shopCategoryAdapter.getChild(group, child);
				UIHelper.showShopRecyclerListActivity(ShopRecyclerListActivity.this, shopId, null, model.id);
				finish();
				return false;
			}
		});
	}

	void initSlidingMenu() {

		slidingMenu = new SlidingMenu(this);
		// The menu slides in from the right; TOUCHMODE_NONE stops swipes from opening it, leaving
		// catalogButton's showMenu as the way in.
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeEnabled(true);
		slidingMenu.setFadeDegree(0.25f);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		slidingMenu.setMenu(R.layout.shop_catalog);
		// The category list lives in the menu layout, so it is looked up through slidingMenu
		// rather than the activity.
		categoryListView=(ExpandableListView) slidingMenu.findViewById(R.id.shop_category_expandableListView);

		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				// The shadow view is visible only while the menu is open.
				shadow.setVisibility(View.VISIBLE);
			}
		});
		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {
				shadow.setVisibility(View.GONE);
			}
		});

	}


	
	/**
	 * Message codes handled by mHandle: toggle a group, or open the products of a whole group.
	 */
	private static final int TREE_EXPAND = 1 ;
	private static final int TREE_TO_SEARCH_RESULT = 2 ;
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// getInt returns 0 when the message carries no position.
			int position=msg.getData().getInt("position");
			switch (msg.what) {
			case TREE_EXPAND:
				// Toggles the group: an expanded group collapses, a collapsed one expands.
				if(categoryListView.isGroupExpanded(position)){
					categoryListView.collapseGroup(position);
				}else {
					categoryListView.expandGroup(position);
				}
				
				break;
			case TREE_TO_SEARCH_RESULT:
				// Opens the list for the group's own category id, again with a null parameter, and
				// finishes this instance.
				ShopProductCategory model=(ShopProductCategory) shopCategoryAdapter.getGroup(position);
				UIHelper.showShopRecyclerListActivity(ShopRecyclerListActivity.this, shopId, null, model.id);
				finish();
				break ;
			default:
				break;
			}
		}
	};

	
}
