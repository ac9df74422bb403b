/*
 * Shows a product list filtered by catalog and query parameters, with popularity, sales and price
 * sort tabs above a staggered grid fragment. onCreate reads the query parameter and catalog id
 * from the launch intent, sets up the header views and installs the fragment. Sort taps and filter
 * results both end in setQueryParameter, which hands the shared catalogId and parameter to that
 * fragment, so the fragment must exist first. Sort taps change the parameter object in place,
 * while a filter result replaces it with the one FilterActivity_ returns.
 */
package com.eltatix.szapp.ui.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.param.OnlineProductQueryParameter;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;

public class RecyclerListActivity extends FragmentActivity {

	/**
	 * Created in setFragment; every later change of catalog or parameter reaches the grid through
	 * this fragment via setQueryParameter.
	 */
	private ProductStaggeredGridFragment productStaggeredGridFragment;

	private Integer catalogId;
	
	private Intent intent;
	
	/**
	 * Request code for the filter screen; onActivityResult only accepts results that carry it.
	 */
	private static final int FILTER_CODE = 1;
	
	RelativeLayout rl_price;
	RelativeLayout rl_sale;
	RelativeLayout rl_moods;
	
	TextView tv_sort_price;
	TextView tv_sort_sale;
	TextView tv_sort_moods;
	
	View priceLineView;
	View saleLineView;
	View moodsLineView;
	
	Button searchButton;
	Button catalogButton;
	
	/**
	 * Both colours are resolved once in onCreate and used by SortClick: orange marks the active
	 * tab, grey the other two.
	 */
	int fontGreyColor;
	int font_orange_color;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_recyclerlist_view);
		
		intent = getIntent();
		// Both extras may be absent; a missing parameter is replaced below, while a missing
		// catalogId stays null and is passed on as it is.
		parameter = (OnlineProductQueryParameter) intent.getSerializableExtra("parameter");
		catalogId = (Integer) intent.getSerializableExtra("catalogId");
		
		if(parameter == null){
			parameter = new OnlineProductQueryParameter();
		}
		// Without an existing popularity order, the list starts sorted by "pv" with the same true
		// flag the popularity tab sets, so a fresh launch matches that tab.
		if(parameter.getOrder("pv") == null){
			parameter.setOrder("pv", true);
		}
		
		rl_price = (RelativeLayout)findViewById(R.id.sort_button_price);
		rl_sale = (RelativeLayout)findViewById(R.id.sort_button_sale);
		rl_moods = (RelativeLayout)findViewById(R.id.sort_button_moods);
		
		priceLineView = findViewById(R.id.sort_line_price);
		saleLineView = findViewById(R.id.sort_line_sale);
		moodsLineView = findViewById(R.id.sort_line_moods);
		
		tv_sort_price = (TextView)findViewById(R.id.sort_button_price_1);
		tv_sort_sale = (TextView)findViewById(R.id.sort_button_sale_1);
		tv_sort_moods = (TextView)findViewById(R.id.sort_button_moods_1);
		
		fontGreyColor = getResources().getColor(R.color.font_grey_color);
		font_orange_color = getResources().getColor(R.color.font_orange_color);
		
		ImageView product_list_back = (ImageView) findViewById(R.id.product_list_back);
		product_list_back.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		searchButton = (Button)findViewById(R.id.productListSearchEdit);
		// The button shows the current keyword, or nothing when there is none; tapping it opens
		// the search screen prefilled with that text.
		searchButton.setText(TextUtils.isEmpty(parameter.name) ? "" : parameter.name);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				UIHelper.showSearchProduct(RecyclerListActivity.this,searchButton.getText().toString());
			}
		});
		
		catalogButton = (Button)findViewById(R.id.product_list_btnSearch);
		catalogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The title is read from the launch intent at tap time; when it is blank the
				// current keyword is sent instead. The result comes back to onActivityResult under
				// FILTER_CODE.
				String title = intent.getStringExtra("title");
				FilterActivity_.intent(RecyclerListActivity.this)
				.catalogId(catalogId)
				.keyword(StringUtils.isBlank(title) ? parameter.name : title)
				.queryParameter(parameter)
				.startForResult(FILTER_CODE);
			}
		});
		
		// 设置fragment
		setFragment();
		// 监听排序点击
		rl_price.setOnClickListener(new SortClick());

		rl_sale.setOnClickListener(new SortClick());
		
		rl_moods.setOnClickListener(new SortClick());
	}
	
	/**
	 * 设置fragment
	 */
	private void setFragment(){
		// When the layout has no list_content container, no fragment is created and
		// productStaggeredGridFragment stays null.
		if (findViewById(R.id.list_content) != null) {
			productStaggeredGridFragment = new ProductStaggeredGridFragment(catalogId, parameter);
			// The fragment gets the catalog and parameter through its constructor and also all
			// launch extras as arguments. Replacing drops the fragment the system restored when the
			// screen is recreated.
			productStaggeredGridFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.list_content, productStaggeredGridFragment)
					.commit();
		}
	}
	
	private OnlineProductQueryParameter parameter;
	
	/** 筛选回调，更新查询参数 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, other request codes and results without data leave the current query
		// untouched.
		if(requestCode == FILTER_CODE && resultCode == Activity.RESULT_OK && data != null){
			// The returned object replaces the shared parameter, so later sort taps change it
			// instead of the launch one; defaultSort and the tab highlighting are kept as they
			// were.
			parameter = (OnlineProductQueryParameter) data.getSerializableExtra("param");
			// An absent catalog id arrives here as 0, not null.
			catalogId = data.getIntExtra("catalogId", 0);;
			setQueryParameter();
		}
	}
	
	private void setQueryParameter() {
		productStaggeredGridFragment.setParameter(catalogId, parameter);
		
	}
	
	/**
	 * 监听排序点击
	 */
	private Boolean defaultSort = true; // true为降序，false为升序
	/**
	 * Shared by all three sort tabs: each tap clears the orders and underlines, then the branch
	 * for the tapped tab sets its order, underline, orange text and selected arrow and greys the
	 * other two, before the updated parameter is sent to the fragment.
	 */
	class SortClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			//重置排序
			parameter.clearOrder();
			priceLineView.setVisibility(View.GONE);
			saleLineView.setVisibility(View.GONE);
			moodsLineView.setVisibility(View.GONE);
			//设置排序
			switch (v.getId()) {
			case R.id.sort_button_moods:
				
				parameter.setOrder("pv", true);
				moodsLineView.setVisibility(View.VISIBLE);
				//人气排序
				Drawable drawable_right = getResources().getDrawable(R.drawable.down_icon_selected);
				drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(), drawable_right.getMinimumHeight());
				tv_sort_moods.setCompoundDrawables(null, null, drawable_right, null);
				tv_sort_moods.setTextColor(font_orange_color);
				//销量排序
				drawable_right = getResources().getDrawable(R.drawable.down_icon);
				drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(), drawable_right.getMinimumHeight());
				tv_sort_sale.setCompoundDrawables(null, null, drawable_right, null);
				tv_sort_sale.setTextColor(fontGreyColor);
				
				//价格排序
				if(defaultSort){
					drawable_right = getResources().getDrawable(R.drawable.down_icon);
					
				}else{
					drawable_right = getResources().getDrawable(R.drawable.up_icon);
				}
				drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(), drawable_right.getMinimumHeight());
				tv_sort_price.setCompoundDrawables(null, null, drawable_right, null);
				tv_sort_price.setTextColor(fontGreyColor);
				break;
			case R.id.sort_button_sale:
				parameter.setOrder("saleNum", true);
				saleLineView.setVisibility(View.VISIBLE);
				//销量排序
				Drawable drawable_right1 = getResources().getDrawable(R.drawable.down_icon_selected);
				drawable_right1.setBounds(0, 0, drawable_right1.getMinimumWidth(), drawable_right1.getMinimumHeight());
				tv_sort_sale.setCompoundDrawables(null, null, drawable_right1, null);
				tv_sort_sale.setTextColor(font_orange_color);
				//人气排序
				Drawable drawable_right2 = getResources().getDrawable(R.drawable.down_icon);
				drawable_right2.setBounds(0, 0, drawable_right2.getMinimumWidth(), drawable_right2.getMinimumHeight());
				tv_sort_moods.setCompoundDrawables(null, null, drawable_right2, null);
				tv_sort_moods.setTextColor(fontGreyColor);
				
				//价格排序
				if(defaultSort){
					drawable_right2 = getResources().getDrawable(R.drawable.down_icon);
				}else{
					drawable_right2 = getResources().getDrawable(R.drawable.up_icon);
				}
				drawable_right2.setBounds(0, 0, drawable_right2.getMinimumWidth(), drawable_right2.getMinimumHeight());
				tv_sort_price.setCompoundDrawables(null, null, drawable_right2, null);
				tv_sort_price.setTextColor(fontGreyColor);
				break;
			case R.id.sort_button_price:
				// Each price tap flips the direction before applying it: from the initial true,
				// the first tap gives false and an up arrow, the second gives true and a down
				// arrow, even when other tabs were tapped in between.
				defaultSort = defaultSort ? false : true;
				parameter.setOrder("minPrice", defaultSort);
				
				Drawable drawable_left = null;
				
				if(defaultSort){
					drawable_left = getResources().getDrawable(R.drawable.down_icon_selected);
				}else{
					drawable_left = getResources().getDrawable(R.drawable.up_icon_selected);
				}
				drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(), drawable_left.getMinimumHeight());
				tv_sort_price.setCompoundDrawables(null, null, drawable_left, null);
				tv_sort_price.setTextColor(font_orange_color);
				priceLineView.setVisibility(View.VISIBLE);
				
				//销量排序
				drawable_left = getResources().getDrawable(R.drawable.down_icon);
				drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(), drawable_left.getMinimumHeight());
				tv_sort_sale.setCompoundDrawables(null, null, drawable_left, null);
				tv_sort_sale.setTextColor(fontGreyColor);
				//人气排序
				tv_sort_moods.setCompoundDrawables(null, null, drawable_left, null);
				tv_sort_moods.setTextColor(fontGreyColor);
				break;
			default:
				break;
			}
			
			// Runs after every tap, including the default branch, where the parameter is left with
			// no order at all.
			setQueryParameter();
		}
		
	}
}
