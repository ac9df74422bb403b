/*
 * Shows one row per shop in an order being placed, with the shop's sales total, freight, item
 * count, a nested product list and a message box for the seller. getView recomputes the totals
 * from the shop's ordering products on every bind and stores typed messages in messageMap keyed by
 * shop id, so text survives row recycling. The placing screen reads the messages through
 * getMessageMap, which returns the live map. initChildListView attaches a fresh QuickAdapter per
 * bind, showing the agent price with the original struck through when an agent number is set.
 */
package com.eltatix.szapp.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.ProductOrderModel;
import com.eltatix.szapp.model.ShopModel;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.Utils;
import com.eltatix.szapp.view.MyListView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 提交订单
 * 
 **/
public class PlaceOrderAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	public List<ShopModel> listItems;

	/**
	 * Holds only non-blank messages keyed by ShopModel.id; the map, not the EditText, keeps each
	 * shop's text because EditTexts are reused across shops.
	 */
	private Map<Integer, String> messageMap = new HashMap<Integer, String>();

	private int index = -1;

	public PlaceOrderAdapter(Context context, List<ShopModel> data) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		listItems = data;
	}

	@Override
	public int getCount() {
		return null != listItems ? listItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.place_order_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.placeorder_listitem_name);
			viewHolder.price = (TextView) convertView.findViewById(R.id.placeorder_listitem_price);
			viewHolder.freight = (TextView) convertView.findViewById(R.id.placeorder_listitem_freight);
			viewHolder.num = (TextView) convertView.findViewById(R.id.placeorder_listitem_num);
			viewHolder.message = (EditText) convertView.findViewById(R.id.et_message);
			viewHolder.listView = (MyListView) convertView.findViewById(R.id.placeorder_product_listview);
			// The holder is attached to the EditText itself so the touch listener can reach the
			// message field from the view it is handed.
			viewHolder.message.setTag(viewHolder);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ShopModel model = listItems.get(position);
		viewHolder.name.setText(model.name);
		// 销售总额= 订单：(1-*)商品，商品有代理单号则取代理价，逐一遍历，累加总额
		// 运费同上理
		BigDecimal account = BigDecimal.ZERO;// 初始销售总额为0
		BigDecimal freight = BigDecimal.ZERO;// 初始运费总额为0
		int num = 0;
		// With no agent number the price is used, else the agent price, times the quantity: 10.00
		// x 3 plus an agent price of 8.00 x 2 gives 46.00.
		for (ProductOrderModel productModel : model.getOrderingProducts()) {
			if (StringUtils.isBlank(productModel.getAgentNo())) {// 判断有没无代理市场
				account = account.add(productModel.getPrice().multiply(new BigDecimal(productModel.getNumber())));
			} else {
				account = account.add(productModel.getAgentPrice().multiply(new BigDecimal(productModel.getNumber())));
			}

			// Freight adds each product's logistics price once, not multiplied by quantity: 5.00
			// and 0.00 give 5.00.
			freight = freight.add(productModel.getLogisticsPrice());
			num += productModel.getNumber();
		}
		viewHolder.price.setText(context.getResources().getString(R.string.price_amount, account)); // 具体店铺的销售额
		viewHolder.freight.setText(context.getResources().getString(R.string.order_freight, freight)); // 运费
		viewHolder.num.setText(context.getResources().getString(R.string.order_count_product, num)); // 具体店铺的商品数量
		// Each focus change of the field is passed on to the same view as a window focus change.
		viewHolder.message.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				v.dispatchWindowFocusChanged(hasFocus);
			}
		});
		/** 点击EditText后选中 软键盘可正常弹出 **/
		viewHolder.message.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ViewHolder viewH = (ViewHolder) v.getTag();
				viewH.message.setFocusable(true);
				viewH.message.requestFocus();
				InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.showSoftInput(viewH.message, 0);
				return false;
			}
		});
		/** 把给商家写的留言存入messageMap **/
		if (viewHolder.watcher != null) {
			viewHolder.message.removeTextChangedListener(viewHolder.watcher);
		}
		// When the shop has no entry the map returns null, and setText(null) leaves the field
		// empty.
		viewHolder.message.setText(messageMap.get(model.id));
		// The new watcher captures this row's model, so typing writes under this shop's id, and
		// clearing the text to blank removes the entry.
		viewHolder.watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!StringUtils.isBlank(s.toString())) {
					messageMap.put(model.id, s.toString());
				} else {
					messageMap.remove(model.id);
				}
				Log.e("", "留言内容：" + messageMap.toString());
			}
		};
		viewHolder.message.addTextChangedListener(viewHolder.watcher);

		// The product list and its height are rebuilt from model.orderingProducts on every bind,
		// after the message box is set up.
		initChildListView(viewHolder.listView, model.orderingProducts);
		Utils.setListViewHeight(viewHolder.listView);
		return convertView;
	}

	/**
	 * 初始化购买商品的子ListView
	 * 
	 * @param listview
	 *            子ListView
	 * @param models
	 *            Item模型
	 **/
	private void initChildListView(ListView listview, List<ProductOrderModel> models) {
		// A fresh adapter is made for each bind and attached to this row's child list only.
		QuickAdapter<ProductOrderModel> productOrderModelAdapter = new QuickAdapter<ProductOrderModel>(context, R.layout.place_order_child_listview_item, models) {
			@Override
			protected void convert(BaseAdapterHelper helper, ProductOrderModel item) {
				TextView normTv = (TextView) helper.getView().findViewById(R.id.placeorder_product_norm);// 规格
				TextView tv_price = (TextView) helper.getView().findViewById(R.id.placeorder_product_price);// 价格
				TextView agentTv = (TextView) helper.getView().findViewById(R.id.placeorder_product_agent_price);// 有代理时显示的原价

				helper.setText(R.id.placeorder_product_name, item.getProductName());// 购买的商品名称
				helper.setText(R.id.placeorder_product_num, context.getResources().getString(R.string.order_product_number, item.getNumber()));// 购买的商品数量
				tv_price.setText(context.getResources().getString(R.string.RMB, item.getPrice()));

				if (StringUtils.isBlank(item.getNormItems())) {// 没有规格
					normTv.setVisibility(View.GONE);// 把规格去掉
				} else {
					normTv.setText(item.getNormItems());// 显示规格
				}

				// Without an agent number the price keeps black text; with one, the main price
				// becomes the agent price and the original price moves to agentTv with a
				// strike-through.
				if (StringUtils.isBlank(item.getAgentNo())) {// 是否有代理市场
					tv_price.setTextColor(context.getResources().getColor(R.color.font_black_color));
				} else {
					tv_price.setText(context.getResources().getString(R.string.RMB, item.getAgentPrice()));
					agentTv.setText(context.getResources().getString(R.string.RMB, item.getPrice()));
					agentTv.getPaint().setFlags(agentTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 原价加删除线
				}
				/** 购买商品的展示图 **/
				if (StringUtils.isBlank(item.getProductImageUrl())) {// 如果不存在图片
					helper.setImageResource(R.id.placeorder_product_image, R.drawable.default_image); // 设置默认的图片
				} else {// 如果存在
					ImageView imageView = (ImageView) helper.getView().findViewById(R.id.placeorder_product_image);// 商品图片
					ImageLoader.getInstance().displayImage(item.getProductImageUrl(), imageView);// 把网络商品的图片显示在ImageView中
				}
			}
		};
		listview.setAdapter(productOrderModelAdapter);

	}

	/**
	 * Returns the adapter's own map, not a copy, so later typing keeps changing what the caller
	 * holds.
	 */
	public Map<Integer, String> getMessageMap() {
		return messageMap;
	}

	static class ViewHolder {
		TextView name;// 店铺名称
		TextView price;// 具体店铺的总销售额
		TextView freight;// 运费
		TextView num;// 具体店铺所购买的商品数量
		EditText message; // 客户填写给商家的备注留言
		MyListView listView;// 购买商品的子ListView
		/**
		 * Remembers the watcher now attached to message so the next bind can detach it before
		 * reusing the field.
		 */
		TextWatcher watcher;

	}
}
