/*
 * Shows the member's ordered products from OrderService, ten per page, with a search box and
 * pull-to-refresh, and reports a tapped product to the host through OnLinkSelectedClick.
 * onCreateView sets up the search action, sends the first unfiltered load, builds the adapter and
 * sets up the pull gestures. Every request goes through loadList, which records the search text
 * and captures pageNo before sending. LOAD_DATA replies append rows, clearing first on page 1, and
 * set end on a short page, while SERRH_DATA replies replace the rows. Pull-down and a search reset
 * the shared pageNo, end and orderProductModels before their request goes out.
 */
package com.eltatix.szapp.ui.letter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.OrderProductModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.OrderService;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.CustomEditText;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.EFragment;

import retrofit.client.Response;

@SuppressLint("NewApi")
@EFragment
public class MyBuyFragment extends Fragment {

	private QuickAdapter<OrderProductModel> adapter;

	private PullToRefreshListView attentionList;
	/**
	 * The page the next loadList sends. It goes back to 1 on pull-down or search and goes up by
	 * one on each pull-up.
	 */
	private int pageNo = 1;
	/**
	 * Set when a LOAD_DATA reply holds fewer than 10 items.
	 */
	private boolean end = false;
	// The search text of the last request, null for the whole list. Pull-up asks for the next page
	// with it, so paging stays within search results.
	private String searchText;
	private Context context;
	private OrderService orderService;
	private CustomEditText search_edit;
	
	/**
	 * The flag passed through loadList to its callback, choosing between appending a page and
	 * replacing the rows.
	 */
	private static final int LOAD_DATA=1;
	private static final int SERRH_DATA=2;
	/**
	 * Shown in place of the list when a first page comes back empty.
	 */
	private TextView no_data;
	
	/**
	 * The host activity, set in onAttach; item taps are passed to it.
	 */
	private OnLinkSelectedClick monLinkSelectedClick;

	/**
	 * The adapter is built over this list. It is cleared on pull-down and on a search, and
	 * LOAD_DATA replies append to it.
	 */
	List<OrderProductModel> orderProductModels = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		orderService = CcmallClient.createService(OrderService.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_buy_fragment, container, false);
		attentionList = (PullToRefreshListView) v.findViewById(R.id.common_pull_refresh_view);
		search_edit = (CustomEditText) v.findViewById(R.id.search_edit1);
		no_data= (TextView) v.findViewById(R.id.no_data);
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action with non-empty text starts a search; anything
				// else returns false and gets default handling.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) && !TextUtils.isEmpty(search_edit.getText())) {
					// A search starts again at its first page.
					pageNo = 1;
					end = false;
					orderProductModels.clear();
					searchListener(search_edit.getText().toString());
					return true;
				}
				return false;
			}
		});
		// Sends an unfiltered page 1 before the adapter exists; the callback uses adapter, so
		// setListAdapter has to run before the reply arrives.
		loadList(LOAD_DATA,null);
		setListAdapter();
		setPullToRefresh();
		return v;
	}

	@AfterTextChange(R.id.search_edit1)
	void afterTextChange() {

		// Shows a toast on each change to the search text; the query is not changed.
		UIHelper.ToastMessage(context, "OK,let's SEARCH");
	}

	@UiThread
	void searchListener(String text) {
		// A search is a SERRH_DATA load of the current pageNo with the typed text.
		loadList(SERRH_DATA,text);
	}

	void setListAdapter() {
		adapter = new QuickAdapter<OrderProductModel>(context, R.layout.my_buy_list_item, orderProductModels) {
			@Override
			protected void convert(BaseAdapterHelper helper, OrderProductModel item) {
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
		};
		attentionList.setAdapter(adapter);

		attentionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Positions count the pull-to-refresh header row, so one is subtracted to index
				// the adapter.
				OrderProductModel orderProductModel = adapter.getItem(position - 1);
				monLinkSelectedClick.OnBuyLinkClick(orderProductModel);
			}
		});
	}

	void loadList(final int flag,String text) {
		// Captured so that the reply is judged by the page it asked for, even if pageNo changes
		// while the request is pending.
		final int page = pageNo;
		searchText = text;
		// The page size of 10 matches the short-page test in the callback.
		orderService.findOrderProductsOfMember(new QueryParameter(text, 10, page),
				new AbstractCallBack<List<OrderProductModel>>() {
					@Override
					public void error(MyNetWorkError err) {

						UIHelper.ToastMessage(context, err.toString());
					}

					@Override
					public void successful(List<OrderProductModel> result, Response arg1) {
						// An empty first page, loaded or searched, hides the list and shows no_data.
						// An empty later page is appended as the last page, and any rows show the list.
						attentionList.setVisibility(View.VISIBLE);
						no_data.setVisibility(View.GONE);
						// result must not be null here, as size() is called on it without a check.
						if (result.size() == 0 && page == 1) {
							attentionList.setVisibility(View.GONE);
							no_data.setVisibility(View.VISIBLE);
						} else if(flag==LOAD_DATA){
							orderProductModels.addAll(result);
							// For example, page 2 returning 4 items appends them and marks the
							// last page.
							if (result.size() < 10) {
								end = true;
							}
							// Page 1 clears the adapter's rows first, so a reload does not repeat
							// them.
							if (page == 1) {
								adapter.clear();
							}
							adapter.addAll(result);
						}else if(flag==SERRH_DATA){
							// Search results replace the adapter's rows. The search has set pageNo
							// to 1 and cleared end, so pull-up pages on among its matches.
							adapter.clear();
							adapter.addAll(result);
						}
					}

				});

	}

	void setPullToRefresh() {
		attentionList.setMode(PullToRefreshBase.Mode.BOTH);
		attentionList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads with null text, dropping any search filter even though the
				// text stays in the box.
				pageNo = 1;
				end = false;
				orderProductModels.clear();
				loadList(LOAD_DATA,null);
				// Called at once, so the refresh indicator closes before the reply arrives.
				attentionList.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Once end is set, pull-up sends no request until the next pull-down or search.
				if (!end) {
					pageNo++;
					// Uses the LOAD_DATA flag with the saved search text, so the next page of a
					// search is appended rather than replacing the rows.
					loadList(LOAD_DATA,searchText);
				}
				attentionList.onRefreshComplete();
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here, with a ClassCastException
			// that names the activity.
			monLinkSelectedClick = (OnLinkSelectedClick) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement" + "OnArticleSelectedListener");
		}
	}

	/**
	 * Implemented by the host activity to receive the ordered product the user taps.
	 */
	public interface OnLinkSelectedClick {
		public void OnBuyLinkClick(OrderProductModel orderProductModel);
	}
}
