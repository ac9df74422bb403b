/*
 * Shows the products of one agent shop, passed in as an extra, loaded page by page from
 * ShopService, and hands the user's choice back to the calling activity as a result. afterInject
 * creates the service; afterViews builds the query parameter, fills the shop header, requests page
 * 1 and sets up the pull gestures. A search-text change, a pull-down and a pull-up each set the
 * shared parameter's page and the end flag before calling loadList. The loadList callback fills
 * productLists and rebuilds the adapter. A tapped product comes back with RESULT_OK, and the link
 * button returns the shop itself with result code 1.
 */
package com.eltatix.szapp.ui.letter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.ListProductModel;
import com.eltatix.szapp.model.MyAgentItemModel;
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

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@WindowFeature({ Window.FEATURE_NO_TITLE })
@EActivity(R.layout.activity_my_agent)
public class MyAgentActivity extends BaseActivity implements View.OnTouchListener {

	@ViewById(R.id.agent_shop_product_list)
	PullToRefreshListView pullToRefreshListView;
	@ViewById(R.id.letter_header_title)
	TextView title;
	@ViewById(R.id.search_edit)
	EditText search_edit;
	@ViewById(R.id.shop_imageUrl)
	ImageView shop_imageUrl;
	@ViewById(R.id.shop_name)
	TextView shop_name;

	// Created in afterInject, which runs before afterViews, so it exists by the time loadList
	// first uses it.
	ShopService shopService;
	QuickAdapter<ListProductModel> adapter;
	// Gives the shop id for every request and the header name and image; afterViews reads it
	// without a null check, so the activity has to be started with this extra.
	@Extra
	MyAgentItemModel myAgentItemModel;

	// Shared query state: name filter, order, page size and page number. Each loadList sends its
	// current values, so callers set pageNo before calling it.
	OnlineProductQueryParameter parameter;

	// Set when a reply holds fewer than 10 items. Pull-up then sends nothing until a pull-down or
	// a text change clears it.
	private boolean end = false;

	List<ListProductModel> productLists = new ArrayList<ListProductModel>();

	@AfterInject
	void afterInject() {
		shopService = CcmallClient.createService(ShopService.class);

	}

	@AfterViews
	void afterViews() {
		// The parameter is built only while still null, so the first load asks for page 1 with 10
		// items per page.
		if (parameter == null) {
			parameter = new OnlineProductQueryParameter();
			parameter.setOrder("pv", true);
			parameter.pageSize = 10;
			parameter.pageNo = 1;
		}
		title.setText("我的代言");
		shop_name.setText(myAgentItemModel.getName());
		if (!StringUtils.isBlank(myAgentItemModel.getImageUrl())) {
			ImageUtil.loadImage(this, myAgentItemModel.getImageUrl(), shop_imageUrl);
		} else {
			shop_imageUrl.setImageDrawable(getResources().getDrawable(R.drawable.default_image));
		}
		// Only the request goes out here; the adapter is first built in its callback, once the
		// reply arrives.
		loadList();
		setPullToRefresh();

	}

	@AfterTextChange(R.id.search_edit)
	void afterTextChange() {

		// An empty box sends an empty name, so the previous filter is not sent again.
		if (!TextUtils.isEmpty(search_edit.getText().toString())) {
			parameter.name = search_edit.getText().toString();
		} else {
			parameter.name = "";
		}
		// Every change restarts at page 1, so its reply replaces productLists rather than
		// appending to it.
		parameter.pageNo = 1;
		end = false;
		loadList();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	@Click(R.id.shop_link_bt)
	void addShopLink() {
		Intent intent = new Intent();
		intent.putExtra("myAgentItemModel", myAgentItemModel);
		// Result code 1 differs from Activity.RESULT_OK, which is -1, so the caller can tell a
		// chosen shop from a chosen product.
		setResult(1, intent);
		this.finish();
	}

	@UiThread
	void upDataAdapter(List<ListProductModel> result) {
		productLists.addAll(result);
	}

	@UiThread
	void reSetAdapter(List<ListProductModel> result) {
		productLists.clear();
		productLists.addAll(result);
	}

	// Builds a new adapter over productLists on every successful reply and attaches it with a
	// fresh click listener.
	void setListAdapter() {
		adapter = new QuickAdapter<ListProductModel>(MyAgentActivity.this, R.layout.my_agent_list_item, productLists) {
			@Override
			protected void convert(BaseAdapterHelper helper, ListProductModel item) {
				if (null != item) {
					helper.setText(R.id.product_name, item.getName());
					ImageView imageView = (ImageView) helper.getView().findViewById(R.id.product_imageUrl);
					if (StringUtils.isBlank(item.getImageUrl())) {
						imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_image));
					} else {
						ImageUtil.loadImage(context, item.getImageUrl(), imageView);
					}

					// getPrice() must not return null, since toString() is called on it.
					helper.setText(R.id.product_price, "￥" + item.getPrice().toString());

				}
			}
		};
		pullToRefreshListView.setAdapter(adapter);
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions from the pull-to-refresh list count one leading header row, so one is
				// subtracted to index the adapter.
				ListProductModel listProductModel = adapter.getItem(position - 1);
				Intent intent = new Intent();
				intent.putExtra("listProductModel", listProductModel);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	void loadList() {
		shopService.getShopOnlineProducts(new QueryParameter(myAgentItemModel.getId(), parameter, null),
				new AbstractCallBack<List<ListProductModel>>() {
					@Override
					public void error(MyNetWorkError error) {
						UIHelper.ToastMessage(MyAgentActivity.this, error.toString());
					}

					@Override
					public void successful(List<ListProductModel> result, Response arg1) {
						if (result != null) {
							// The 10 matches the pageSize set in afterViews. For example, a reply
							// of 7 items marks the last page, while a full 10 leaves end false.
							if (result.size() < 10) {
								end = true;
							}
							// Page 1 replaces productLists and later pages are appended to it, and
							// the adapter is then rebuilt over the whole accumulated list.
							if (parameter.pageNo == 1) {
								reSetAdapter(result);
							} else {
								upDataAdapter(result);
							}
							setListAdapter();
						}
					}
				});

	}

	void setPullToRefresh() {
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Restarting at page 1 makes the reply go through reSetAdapter and replace the
				// rows.
				parameter.pageNo = 1;
				end = false;
				loadList();
				// Called at once, not in the callback, so the refresh indicator closes before the
				// reply arrives.
				pullToRefreshListView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!end) {
					// For example, after page 1 this requests page 2, whose items are appended.
					parameter.pageNo++;
					loadList();
				}
				pullToRefreshListView.onRefreshComplete();
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		// A touch outside the window makes the search box unfocusable; returning false leaves the
		// event to other handlers.
		if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
			search_edit.setFocusable(false);
		}
		return false;
	}

	@Click(R.id.letter_header_back)
	void backClick() {
		this.finish();
	}
}
