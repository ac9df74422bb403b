/*
 * Renders each order as a list row with the shop name, total price, item count, shipping fee, a
 * nested product list and up to two action buttons chosen from the order's status. getView fills a
 * cached ViewHolder, then initOperaButton sets button labels, tags and visibility, and
 * initChildListView attaches a per-order QuickAdapter for the products. Tagged action buttons
 * don't act themselves: btnClickListener reads the button's tag and handlerMethod posts it, with
 * the order in a Bundle, to the Handler given at construction, so the owning screen carries out
 * the action. Taps on the shop header or any product row open the order details screen, while
 * evaluation buttons start evaluation screens directly.
 */
package com.eltatix.szapp.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltatix.szapp.R;
import com.eltatix.szapp.constants.AppConstants;
import com.eltatix.szapp.enums.OrderStatus;
import com.eltatix.szapp.model.OrderModel;
import com.eltatix.szapp.model.OrderProductModel;
import com.eltatix.szapp.ui.order.Evaluation2Activity_;
import com.eltatix.szapp.ui.order.EvaluationActivity_;
import com.eltatix.szapp.ui.order.OrderDetailsActivity_;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.Utils;
import com.eltatix.szapp.view.MyListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied, so remove and any outside change act on the caller's list; a
	 * null list shows no rows.
	 */
	public List<OrderModel> listItems;
	private Handler myHandle;
	/**
	 * Replaced on every initChildListView call, so it refers only to the child adapter of the most
	 * recently bound row.
	 */
	QuickAdapter<OrderProductModel> orderProductAdapter;

	/**
	 * Only whether this is null is read: any non-null value hides the status label on each row
	 * this adapter binds.
	 */
	private OrderStatus status;

	/**
	 * The handler receives every tagged action-button tap as a Message whose what is the button's
	 * tag.
	 */
	public OrderAdapter(Context context, List<OrderModel> data, Handler handle,
			OrderStatus status) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		listItems = data;
		myHandle = handle;
		this.status = status;

	}

	@Override
	public int getCount() {
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * List.remove(Object) drops the first element equal to model by OrderModel.equals, then the
	 * notify makes visible rows rebind against the shorter list.
	 */
	public void remove(OrderModel model) {
		listItems.remove(model);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Rows are recycled: the holder is built once per inflated view, so each bind below sets
		// every widget's text, visibility and listener again for the order now shown.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_list_item_view, null);
			viewHolder = new ViewHolder();
			viewHolder.title_layout = (RelativeLayout) convertView.findViewById(R.id.order_list_item_tag_head);
			viewHolder.name = (TextView) convertView.findViewById(R.id.order_list_item_tag_name);
			viewHolder.status = (TextView) convertView.findViewById(R.id.tv_order_status);// 状态
			viewHolder.account = (TextView) convertView.findViewById(R.id.tv_order_price);// 总价格
			viewHolder.number = (TextView) convertView.findViewById(R.id.tv_order_product_number);// 商品数量
			viewHolder.logistics = (TextView) convertView.findViewById(R.id.tv_order_logistics_price);// 物流费用
			viewHolder.btnPink = (Button) convertView.findViewById(R.id.btn_order_list_pink);// 红色按钮
			viewHolder.btnBlack = (Button) convertView.findViewById(R.id.btn_order_list_black);// 黑色按钮
			viewHolder.listView = (MyListView) convertView.findViewById(R.id.order_product_list_view);// 商品列表
			viewHolder.btnView = convertView.findViewById(R.id.ll_order_list_btn);// 包装按钮的LinearLayout
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final OrderModel model = listItems.get(position);

		viewHolder.name.setText(model.getShopName());
		viewHolder.account.setText(context.getResources().getString(R.string.RMB, model.getTotalPrice()));
		int count = 0;
		// The count sums quantities, not product lines: two products with quantities 2 and 3 give
		// 5.
		for (OrderProductModel product : model.getProducts()) {
			count = count + product.getNumber();
		}

		viewHolder.number.setText(context.getResources().getString(R.string.order_count_product, count));

		// 判断是否有邮费
		if (model.getLogisticsPrice().compareTo(BigDecimal.ZERO) == 1 || model.getLogisticsPrice().compareTo(BigDecimal.ZERO) == 0) {
			viewHolder.logistics.setText(context.getResources().getString(R.string.order_logistics_price, model.getLogisticsPrice()));
		} else {
			viewHolder.logistics.setText("");
		}

		// 点击跳转到OrderDetailsActivity
		viewHolder.title_layout.setOnClickListener(detailClickListener(model));
		viewHolder.listView.setOnItemClickListener(childListViewItemClick(model));

		// Once hidden the label is never shown again, but since status is fixed per adapter every
		// row of one adapter ends up the same.
		if (status != null) {
			viewHolder.status.setVisibility(View.GONE);
		}
		Log.e("", "订单标题：" + model.getShopName() + "订单状态：" + model.getStatus());
		initOperaButton(model, viewHolder);
		// A new child adapter is made on every bind; setListViewHeight runs after it so it works
		// on this order's products rather than the previous row's.
		initChildListView(viewHolder.listView, model.getProducts());
		Utils.setListViewHeight(viewHolder.listView);
		return convertView;
	}

	/**
	 * Button tags are the action codes the Handler receives as msg.what: 1 cancel, 2 pay, 3
	 * confirm receipt, 4 delete, 5 refund, 6 logistics. With a null status the button bar is
	 * hidden and the status text is cleared.
	 */
	private void initOperaButton(OrderModel orderModel, ViewHolder viewHolder) {

		// The bar is made visible first because the PAID, CLOSED and default branches may hide it,
		// and a recycled row would otherwise keep it hidden.
		if (orderModel.getStatus() != null) {
			viewHolder.btnView.setVisibility(View.VISIBLE);
			switch (orderModel.getStatus()) {
			case NEW:// 待付款
				viewHolder.btnPink.setVisibility(View.VISIBLE);
				viewHolder.btnPink.setText(context.getString(R.string.order_opera_payment));
				viewHolder.btnPink.setTag(AppConstants.PAY_ORDER);
				viewHolder.btnPink.setOnClickListener(btnClickListener(orderModel));
				viewHolder.btnBlack.setVisibility(View.VISIBLE);
				viewHolder.btnBlack.setText("取消订单");
				viewHolder.btnBlack.setTag(AppConstants.CANCEL_ORDER);
				viewHolder.btnBlack.setOnClickListener(btnClickListener(orderModel));
				viewHolder.status.setText("待付款");
				break;
			case PAID:// 已付款、待发货
				viewHolder.btnPink.setVisibility(View.GONE);
				// Refund is offered only when the order says it is refundable; otherwise both
				// buttons are gone, so the whole bar is hidden too.
				if (orderModel.isRefundable()) {
					viewHolder.btnBlack.setVisibility(View.VISIBLE);
					// 退款（可退款时存在）
					viewHolder.btnBlack.setText("退款");
					viewHolder.btnBlack.setTag(AppConstants.BACK_ORDER);
					viewHolder.btnBlack.setOnClickListener(btnClickListener(orderModel));
				} else {
					viewHolder.btnBlack.setVisibility(View.GONE);
					viewHolder.btnView.setVisibility(View.GONE);
				}
				viewHolder.status.setText("待发货");
				break;
			case DELIVERED:// 已发货、待收货
				viewHolder.btnPink.setVisibility(View.VISIBLE);
				viewHolder.btnPink.setText("确认收货");
				viewHolder.btnPink.setTag(AppConstants.CONFIRM_ORDER);
				viewHolder.btnPink.setOnClickListener(btnClickListener(orderModel));
				viewHolder.btnBlack.setVisibility(View.VISIBLE);
				// 物流
				viewHolder.btnBlack.setText(context.getString(R.string.order_logistics));
				viewHolder.btnBlack.setTag(AppConstants.LOGISTICS_ORDER);
				viewHolder.btnBlack.setOnClickListener(btnClickListener(orderModel));
				viewHolder.status.setText("待收货");
				break;
			case CONFIRMED:// 交易成功
				// The evaluation button gets no tag and opens its screen directly instead of going
				// through the Handler; the cast needs getProducts to return an ArrayList or the
				// click throws ClassCastException.
				if (orderModel.isEvaluatable()) {
					viewHolder.btnPink.setVisibility(View.VISIBLE);
					// 评价
					viewHolder.btnPink.setText(context.getString(R.string.order_evaluation));
					viewHolder.btnPink.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EvaluationActivity_.intent(context).orderId(orderModel.id).products((ArrayList<OrderProductModel>) orderModel.getProducts()).start();
						}
					});
				} else {
					viewHolder.btnPink.setVisibility(View.GONE);
				}
				viewHolder.btnBlack.setVisibility(View.VISIBLE);
				// 物流
				viewHolder.btnBlack.setText(context.getString(R.string.order_logistics));
				viewHolder.btnBlack.setTag(AppConstants.LOGISTICS_ORDER);
				viewHolder.btnBlack.setOnClickListener(btnClickListener(orderModel));
				viewHolder.status.setText("交易成功");
				break;
			case CANCELED:// 取消订单
				viewHolder.btnPink.setVisibility(View.GONE);
				viewHolder.btnBlack.setVisibility(View.VISIBLE);
				viewHolder.btnBlack.setText("删除订单");
				viewHolder.btnBlack.setTag(AppConstants.DELETE_ORDER);
				viewHolder.btnBlack.setOnClickListener(btnClickListener(orderModel));
				viewHolder.status.setText("已取消");
				break;
			case CLOSED:// 交易关闭
				viewHolder.btnPink.setVisibility(View.GONE);
				viewHolder.btnBlack.setVisibility(View.GONE);
				viewHolder.btnView.setVisibility(View.GONE);
				viewHolder.status.setText("交易关闭");
				break;
			default:
				viewHolder.btnPink.setVisibility(View.GONE);
				viewHolder.btnBlack.setVisibility(View.GONE);
				viewHolder.btnView.setVisibility(View.GONE);
				viewHolder.status.setText("");
				break;
			}
		} else {
			viewHolder.btnPink.setVisibility(View.GONE);
			viewHolder.btnBlack.setVisibility(View.GONE);
			viewHolder.btnView.setVisibility(View.GONE);
			viewHolder.status.setText("");
		}
	}

	/**
	 * Each product row shows name, quantity, image (the default drawable when the URL is blank),
	 * the spec text when present, and a price chosen by agent number.
	 */
	void initChildListView(ListView listView, List<OrderProductModel> listItems) {
		orderProductAdapter = new QuickAdapter<OrderProductModel>(context, R.layout.order_child_listview_item, listItems) {
			@Override
			protected void convert(BaseAdapterHelper helper, final OrderProductModel item) {
				TextView normTv = (TextView) helper.getView().findViewById(R.id.order_product_norm);
				TextView price = (TextView) helper.getView().findViewById(R.id.order_product_price);
				Button button = (Button) helper.getView().findViewById(R.id.order_product_evaluation_add_on);

				helper.setText(R.id.order_product_name, item.getName());
				helper.setText(R.id.order_product_num, context.getResources().getString(R.string.order_product_number, item.getNumber()));

				if (StringUtils.isBlank(item.getImageUrl())) {
					helper.setImageResource(R.id.order_product_image, R.drawable.default_image);
				} else {
					ImageView imageView = helper.getView(R.id.order_product_image);
					ImageLoader.getInstance().displayImage(item.getImageUrl(), imageView);
				}

				if (StringUtils.isBlank(item.getNormItems())) {
					normTv.setVisibility(View.GONE);
				} else {
					normTv.setText(item.getNormItems());
				}

				// Without an agent number the plain price is shown; with one, the original price
				// is shown grey with a strike-through.
				if (StringUtils.isBlank(item.getAgentNo())) {
					price.setText(context.getResources().getString(R.string.RMB, item.getPrice()));
				} else {
					price.setTextColor(context.getResources().getColor(R.color.font_grey_color));
					price.setText(context.getResources().getString(R.string.RMB, item.getOriginalPrice()));
					price.getPaint().setFlags(price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}
				// The click handler passes the evaluation of this row's own item.
				if (item.isEvaluatable()) {
					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Evaluation2Activity_.intent(context).productEvaluation(item.getEvaluation()).productModel(item).start();
						}
					});
				} else {
					button.setVisibility(View.GONE);
				}
			}
		};

		listView.setAdapter(orderProductAdapter);
	}

	/**
	 * 子ListView的Item监听事件
	 * @param orderModel
	 *            订单对象 点击跳转到订单详情
	 **/
	private AdapterView.OnItemClickListener childListViewItemClick(final OrderModel orderModel) {
		// Every product row opens the same whole-order details screen; the tapped position is
		// ignored.
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrderDetailsActivity_.intent(context).model(orderModel).start(); //订单详细信息
			}
		};
		return onItemClickListener;
	}

	/**
	 * 店铺标题栏的监听事件
	 * @param model 点击跳转到该订单的详细信息
	 **/
	private View.OnClickListener detailClickListener(final OrderModel model) {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderDetailsActivity_.intent(context).model(model).start();
			}
		};
		return listener;
	}

	/** 按钮的监听事件(付款、取消订单、确认收货、删除订单、退款、物流) **/
	private View.OnClickListener btnClickListener(final OrderModel model) {
		// The tag must be an Integer or a numeric string, or parseInt throws NumberFormatException
		// when tapped.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handlerMethod(Integer.parseInt(v.getTag().toString()), model);
			}
		};
		return listener;
	}

	/** 将所有的模型与数据放入Bundle中 **/
	private void handlerMethod(int tag, OrderModel model) {
		// what carries the action code and the order travels under the key "orderModel";
		// sendMessage queues it, so the handler runs it later on its own thread.
		Message msg = new Message();
		msg.what = tag;
		Bundle bundle = new Bundle();
		bundle.putSerializable("orderModel", model);
		msg.setData(bundle);
		myHandle.sendMessage(msg);
	}

	static class ViewHolder {
		TextView name;// 商家店铺名
		TextView status;// 订单状态
		ListView listView;// 购买商品的二级列表
		Button btnPink;// 待付款：付款 ；待发货：无； 待收货：确认收货；交易成功：评价
		Button btnBlack;// 待付款：取消订单 ；待发货：退款； 待收货：物流；交易成功：物流；已取消：删除订单
		TextView account;// 支付的费用显示
		TextView number;// 订单数量
		TextView logistics;// 物流
		RelativeLayout title_layout; // 商铺
		View btnView; // 按钮View
	}
}
