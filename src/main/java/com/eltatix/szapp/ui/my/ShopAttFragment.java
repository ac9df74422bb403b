/*
 * Shows the user's followed shops as a paged, pull-to-refresh list and lets the user unfollow one
 * with a long press. Pages of 10 are fetched from ShopService on a background thread, and the
 * shared pageNo and end fields coordinate the loads. Pulling down resets to page 1 and replaces
 * the list. Pulling up requests the next page only while the last page was full. After a confirmed
 * and successful delete, paging resets and the list reloads from the first page.
 */
package com.eltatix.szapp.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.ShopAttentionModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.ShopService;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.CustomDialogFragment;
import com.eltatix.szapp.view.CustomDialogFragment_;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.client.Response;

/**
 * 关注店铺列表
 */
@EFragment
public class ShopAttFragment extends Fragment {

	private PullToRefreshListView attentionList;
	private QuickAdapter<ShopAttentionModel> adapter;
	private ShopService shopService;
	private Context context;
	/**
	 * Page number of the most recent request, starting at 1. It is moved back by one when a later
	 * page fails to load.
	 */
	private int pageNo = 1;
	/**
	 * Set once a page comes back with fewer than 10 items, and cleared again whenever paging
	 * restarts at page 1.
	 */
	private boolean end = false;
	private CustomDialogFragment cdf;
	/**
	 * The item chosen by the last long press. delAttention() reads its id after the user confirms.
	 */
	private ShopAttentionModel shop;

	@ViewById(R.id.full_empty_layout)
	LinearLayout full_empty_layout;

	@ViewById(R.id.ll_loading)
	LinearLayout ll_loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		shopService = CcmallClient.createService(ShopService.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pull_refresh_view, container, false);
		attentionList = (PullToRefreshListView) v.findViewById(R.id.common_pull_refresh_view);
		setListAdapter();
		// Sets up the adapter and starts loading the first page, then attaches the refresh
		// listeners.
		loadList();
		setPullToRefresh();
		return v;
	}

	/**
	 * 设置adapter
	 */
	@UiThread
	void setListAdapter() {
		// Starts with no data. Every row comes from addAll() in the load callback.
		adapter = new QuickAdapter<ShopAttentionModel>(context, R.layout.attention_shop_list_item, null) {
			@Override
			protected void convert(BaseAdapterHelper helper, ShopAttentionModel shop) {
				helper.setText(R.id.shopName, shop.shopName).setText(R.id.tv_attention_number,
						 "" + shop.number);
				ImageView imageView = (ImageView) helper.getView().findViewById(R.id.iv_logo);
				if (StringUtils.isBlank(shop.logoUrl)) {
					// Rows with a blank logo URL show the default image instead of loading one.
					imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_image));
				} else {
					ImageUtil.loadImage(context, shop.logoUrl, imageView);
				}
			}
		};
		attentionList.setAdapter(adapter);
		
		// The empty layout appears whenever the adapter has no rows, and the loading layout is
		// hidden as soon as the adapter is attached.
		attentionList.setEmptyView(full_empty_layout);
		ll_loading.setVisibility(View.GONE);

		attentionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are shifted by one for the list's header row. For example, a click at
				// position 1 opens adapter item 0.
				ShopAttentionModel shopAttentionModel = adapter.getItem(position - 1);
				UIHelper.showShop(getActivity(), shopAttentionModel.id);
			}
		});
	}

	/**
	 * 设置下拉更新事件
	 */
	void setPullToRefresh() {
		// BOTH enables pull-down to refresh and pull-up to load more.
		attentionList.setMode(PullToRefreshBase.Mode.BOTH);
		attentionList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo = 1;
				end = false;
				loadList();
				// The indicator is closed right after the background load is started, without
				// waiting for its result.
				attentionList.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Once end is set, pulling up only closes the indicator and sends no request.
				if (!end) {
					pageNo++;
					loadList();
				}
				attentionList.onRefreshComplete();
			}
		});

		ListView listView = attentionList.getRefreshableView();
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The same offset of one applies here. The chosen shop is stored for the confirm
				// button's handler.
				shop = adapter.getItem(position - 1);
				cdf = CustomDialogFragment_.builder()
						.title(getString(R.string.delete))
						.message(getString(R.string.del_attention))
						.build();
				cdf.setNegativeBtn(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cdf.onDestroyView();
					}
				});
				cdf.setPositiveBtn(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The delete is started before the dialog's view is torn down. Its result
						// arrives later through delAttention's callback.
						delAttention();
						cdf.onDestroyView();
					}
				});
				cdf.show(getFragmentManager(), null);
				return true;
			}
		});
	}

	@Background
	void loadList() {
		// The page size of 10 here must match the threshold in successful(), or end would be set
		// at the wrong time.
		shopService.shops(new QueryParameter(10, pageNo),
				new AbstractCallBack<List<ShopAttentionModel>>() {
					@Override
					public void error(MyNetWorkError error) {
						// Moving back one page lets the next pull-up request the failed page
						// again. Page 1 is never reduced below 1.
						if (pageNo > 1) {
							pageNo--;
						}
					}

					@Override
					public void successful(List<ShopAttentionModel> list, Response response) {
						// For example, a page of 7 items sets end, and pull-ups then do nothing
						// until a pull-down or a delete resets paging.
						if (list.size() < 10) {
							end = true;
						}
						// Page 1 replaces the current rows, and later pages are appended.
						if (pageNo == 1) {
							adapter.clear();
						}
						adapter.addAll(list);
					}
				});
	}

	/*
	 * 跳至商城购物
	 */
	@Click(R.id.goToShopping)
	void goToShopping() {
		UIHelper.showHome(getActivity());
	}

	void delAttention() {
		shopService.del(new QueryParameter(shop.id), new AbstractCallBack<Boolean>() {

			@Override
			public void error(MyNetWorkError error) {
			}

			@Override
			public void successful(Boolean aBoolean, Response response) {
				// Only a true result resets paging, reloads from page 1 and shows the confirmation
				// toast. A false result or an error changes nothing.
				if (aBoolean) {
					pageNo = 1;
					end = false;
					loadList();
					UIHelper.ToastMessage(context, R.string.cancel_care_alert);
				}
			}
		});
	}
}
