/*
 * Shows the user's recently browsed products and lets them open or delete entries. Opening the
 * screen branches on login state: a logged-in user first has the browse records stored on the
 * phone merged into the server log, then the server log is loaded; a guest has the locally stored
 * product IDs resolved into products by the server. Both paths end in initListView, which builds
 * the adapter on the UI thread. The adapter built there is later used by the long-press delete, so
 * deleting only works once a list has loaded.
 */
package com.eltatix.szapp.ui.my;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.Browsed;
import com.eltatix.szapp.model.Region;
import com.eltatix.szapp.model.ViewBrowsedProduct;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MemberService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.CustomDialogFragment;
import com.eltatix.szapp.view.CustomDialogFragment_;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

/**
 * 用户最近浏览商品类
 */
@EActivity(R.layout.activity_history)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class HistoryActivity extends FragmentActivity {

	@StringRes(R.string.browsing_history)
	String titleStr;
	@StringRes(R.string.RMB)
	String rmbStr;
	@StringRes(R.string.product_SaleNum)
	String saleNumStr;

	@ViewById(R.id.header_title)
	TextView title;

	@ViewById(R.id.history_list_lv)
	ListView productListView;
	/**
	 * Created only in initListView, so it stays null until a load succeeds; itemLongClick removes
	 * deleted rows from it.
	 */
	private QuickAdapter<ViewBrowsedProduct> adapter;

	@ViewById(R.id.ll_no_data)
	LinearLayout ll_no_data;
	@ViewById(R.id.ll_loading)
	LinearLayout ll_loading;

	@App
	BaseApplication application;

	/**
	 * Kept as a field so the button listeners created in itemLongClick can dismiss the same dialog
	 * instance.
	 */
	CustomDialogFragment cdf;

	private MemberService memberService;

	@AfterInject
	void afterInject() {
		// Runs after injection and before afterViews, so the service exists before any load method
		// is started.
		memberService = CcmallClient.createService(MemberService.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application.getAppManager().addActivity(this);
	}

	@AfterViews
	void afterViews() {
		title.setText(titleStr);
		// Login state picks the data source: server history for members, local records for guests.
		if (application.getIsLogin()) {
			mergeBrowsedLog();
		} else {
			loadAppProductList();
		}
	}

	@UiThread
	void initListView(List<ViewBrowsedProduct> viewBrowsedProducts) {
		// A new adapter is built on every call, replacing any earlier list contents rather than
		// appending to them.
		adapter = new QuickAdapter<ViewBrowsedProduct>(HistoryActivity.this,
				R.layout.product_list_item_listview, viewBrowsedProducts) {
			// Fills one row: a blank image URL falls back to the default drawable, price and sale
			// count are formatted through the rmbStr and saleNumStr format strings, and the region
			// code is mapped through Region.getRegion to its display value.
			@Override
			protected void convert(BaseAdapterHelper helper,
					ViewBrowsedProduct product) {
				// 商品图片
				ImageView image = (ImageView) helper.getView().findViewById(
						R.id.product_imageUrl);
				if (StringUtils.isBlank(product.getImageUrl())) {
					image.setImageResource(R.drawable.default_image);
				} else {
					ImageLoader.getInstance().displayImage(
							product.getImageUrl(), image);
				}

				// 商品名称
				helper.setText(R.id.product_name, product.getName());
				// 商品价格
				helper.setText(R.id.product_price,
						String.format(rmbStr, product.getMinPrice()));
				// 商品销量
				helper.setText(R.id.saleNum,
						String.format(saleNumStr, product.getPv()));
				// 商品销售地区
				helper.setText(R.id.shop_area,
						Region.getRegion(product.getRegion()).value);
			}
		};

		productListView.setAdapter(adapter); // 设置列表内容
		productListView.setEmptyView(ll_no_data);
		TextView no_data_tip = (TextView) ll_no_data
				.findViewById(R.id.tv_no_data_tip);
		no_data_tip.setText("您最近没有浏览过任何东东哦");
		ll_loading.setVisibility(View.GONE);
		// 显示内容列表
		if (viewBrowsedProducts != null && viewBrowsedProducts.size() > 0) {
			// Only a non-null, non-empty result makes the list visible; otherwise the no-data
			// panel set as the empty view is shown.
			productListView.setVisibility(View.VISIBLE);
		} else {
			ll_no_data.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Used by both load paths on failure; it hides the spinner and leaves the list unchanged.
	 */
	private void showLoadError() {
		ll_loading.setVisibility(View.GONE);
		Toast.makeText(this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 合并历史浏览日志
	 */
	@Background
	void mergeBrowsedLog() {
		// 查询手机记录的日志数据
		List<Browsed> browseds = Browsed.findAll();
		// 如果存在手机记录日志，则将日志数据提交并加载服务器所有日志。
		if (browseds != null && !browseds.isEmpty()) {
			// The local records are sent as a map built by Browsed.getBrowsedMap; the local
			// records are not removed here.
			memberService.mergeBrowsedLog(new QueryParameter(Browsed
					.getBrowsedMap(browseds)),
					new AbstractCallBack<Boolean>() {

						@Override
						public void successful(Boolean aBoolean, Response response) {
							// The server history is loaded whatever the merge result, so a failed
							// merge still shows what the server already holds.
							loadProductList();
						}

						@Override
						public void error(MyNetWorkError myNetWorkError) {
							loadProductList();
						}
					});
		} else {
			// With no local records there is nothing to merge, so the server log is loaded
			// directly.
			loadProductList();
		}
	}

	@Background
	void loadProductList() {
		// The query carries no parameters; the result goes straight to initListView.
		memberService.getBrowsedLog(new QueryParameter(),
				new AbstractCallBack<List<ViewBrowsedProduct>>() {
					@Override
					public void successful(
							List<ViewBrowsedProduct> viewBrowsedProducts,
							Response response) {
						initListView(viewBrowsedProducts);
					}

					@Override
					public void error(MyNetWorkError myNetWorkError) {
						showLoadError();
					}

				});
	}

	/**
	 * 应用没有登录时商品列表加载方法。
	 */
	@Background
	void loadAppProductList() {
		// 查询手机本地记录日志
		List<Browsed> browseds = Browsed.findAll();
		// Guests have no server log, so only products whose IDs are stored locally can be shown.
		if (browseds != null && !browseds.isEmpty()) {
			// 根据商品ID获取商品列表
			memberService.getBrowsedLogByIds(new QueryParameter(Browsed
					.getProductId(browseds)),
					new AbstractCallBack<List<ViewBrowsedProduct>>() {

						@Override
						public void successful(
								List<ViewBrowsedProduct> viewBrowsedProducts,
								Response response) {
							initListView(viewBrowsedProducts);
						}

						@Override
						public void error(MyNetWorkError myNetWorkError) {
							showLoadError();
						}
					});
		} else {
			// Passing null takes the empty branch in initListView, showing the no-data panel
			// without a request.
			initListView(null);
		}
	}

	@ItemLongClick(R.id.history_list_lv)
	void itemLongClick(final ViewBrowsedProduct item) {
		// Asks for confirmation before deleting; the long-pressed item is captured for the
		// positive-button listener.
		cdf = CustomDialogFragment_.builder()
				.title(getString(R.string.delete_message))
				.message(getString(R.string.del_borwsedlog)).build();

		cdf.setNegativeBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cdf.dismiss();
			}
		});
		cdf.setPositiveBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry is deleted on the server by product id; the row is removed from the
				// list only after the server reports success.
				memberService.delBrowsedLog(new QueryParameter(item.id),
						new AbstractCallBack<Boolean>() {

							@Override
							public void successful(Boolean aBoolean,
									Response response) {
								UIHelper.ToastMessage(HistoryActivity.this,
										R.string.delete_success);
								// Removing from the adapter updates the list, and if it becomes
								// empty the registered empty view appears.
								adapter.remove(item);
							}

							@Override
							public void error(MyNetWorkError myNetWorkError) {

							}
						});
				// The dialog closes right after the request is issued, without waiting for the
				// response.
				cdf.dismiss();
			}
		});
		cdf.show(getSupportFragmentManager(), null);
	}

	@ItemClick(R.id.history_list_lv)
	void itemClick(ViewBrowsedProduct item) {
		// Opens the product detail screen for the tapped item's id.
		UIHelper.showProductDetail(this, item.id);
	}

	@Click(R.id.back_iv)
	void backClick() {
		finish();
	}
}
