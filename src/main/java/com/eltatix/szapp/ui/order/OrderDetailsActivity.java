/*
 * Shows one order that arrives as an OrderModel extra: the recipient, shop, totals, product rows,
 * and up to two action buttons chosen by the order's status. afterInject builds the OrderService,
 * and afterViews then sets the header and calls initView and initListView. initView gives each
 * visible button an AppConstants action code as its tag. OperaClick reads that tag and either
 * opens another screen or, for cancel, confirm, delete and refund, asks through showDialog. The
 * dialog's OK button starts one of the background network methods, whose callbacks show a toast
 * and then update model's status or close the screen.
 */
package com.eltatix.szapp.ui.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.constants.AppConstants;
import com.eltatix.szapp.enums.ChatSourceType;
import com.eltatix.szapp.enums.OrderStatus;
import com.eltatix.szapp.model.CancelOrderResult;
import com.eltatix.szapp.model.MessageParameterModel;
import com.eltatix.szapp.model.OrderModel;
import com.eltatix.szapp.model.OrderProductModel;
import com.eltatix.szapp.model.Region;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.OrderService;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.MyListView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

import java.util.ArrayList;

import retrofit.client.Response;

@EActivity(R.layout.activity_order_details)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class OrderDetailsActivity extends BaseActivity {

	@App
	BaseApplication baseApplication;

	@ViewById(R.id.header_title)
	TextView title;

	@ViewById(R.id.tv_order_detail_status)
	TextView tv_order_status;

	/** 商品列表 */
	@ViewById(R.id.order_detail_product_listview)
	MyListView orderProductListView;

	/** 收货人地址 */
	@ViewById(R.id.order_detail_address)
	TextView orderAddress;

	/** 收货人名称 */
	@ViewById(R.id.order_detail_address_name)
	TextView orderRecipientName;

	/** 收货人电话 */
	@ViewById(R.id.order_detail_address_tel)
	TextView orderRecipientTel;

	/** 订单号 */
	@ViewById(R.id.order_detail_no)
	TextView orderNo;

	/** 交易号 */
	@ViewById(R.id.order_detail_payment_no)
	TextView orderTransactionNo;

	/** 订单时间 */
	@ViewById(R.id.order_detail_time)
	TextView orderDate;

	/** 商品总件数 */
	@ViewById(R.id.tv_order_product_number)
	TextView orderProductCount;

	/** 运费 */
	@ViewById(R.id.tv_order_logistics_price)
	TextView orderFreight;

	/** 订单实际总金额 */
	@ViewById(R.id.tv_order_price)
	TextView orderAccount;

	/** 备注 */
	@ViewById(R.id.tv_order_message)
	TextView orderMessage;

	/** 底部按钮视图 */
	@ViewById(R.id.order_detail_footer)
	View btn_footer_view;

	/**
	 * Primary action button; initView sets its text and Integer action tag according to the
	 * status.
	 */
	@ViewById(R.id.btn_order_detail_pink)
	Button btnPink;

	/**
	 * Secondary action button; it is used for cancel, refund, logistics and delete.
	 */
	@ViewById(R.id.btn_order_detail_black)
	Button btnBlack;

	/** 店铺名称 */
	@ViewById(R.id.order_detail_shop_name)
	TextView shopName;

	/**
	 * The order to display, read from the launching intent; every view method dereferences it, so
	 * the screen needs it to be non-null.
	 */
	@Extra
	OrderModel model;

	/** 格式化文本资源 */
	@StringRes(R.string.order_freight)
	String freightPriceStr;

	@StringRes(R.string.order_member_message)
	String memberMsgStr;

	/**
	 * Status word placed into statusStr for NEW orders.
	 */
	@StringRes(R.string.order_not_payment)
	String notPaymentStr;

	@StringRes(R.string.order_no)
	String orderNoStr;

	/**
	 * Money format shared by the order total and each product row's price.
	 */
	@StringRes(R.string.RMB)
	String priceStr;

	/**
	 * Format that takes the item count summed in initListView.
	 */
	@StringRes(R.string.order_count_product)
	String productCount;

	@StringRes(R.string.order_recipient_address)
	String recipientAddressStr;

	@StringRes(R.string.order_recipient_name)
	String recipientNameStr;

	/**
	 * Format with one slot for the status word that initView picks.
	 */
	@StringRes(R.string.order_status)
	String statusStr;

	@StringRes(R.string.order_time)
	String timeStr;

	/** 订单商品总数 */
	private int orderProductCountSum = 0;

	/**
	 * Built once in afterInject and shared by the four background order actions.
	 */
	private OrderService orderService;

	@AfterInject
	void afterInject() {
		/** 创建网络请求对象service */
		orderService = CcmallClient.createService(OrderService.class);
	}

	/**
	 * Runs after the layout's views are bound; initView and initListView both read model, so the
	 * extra must already be injected.
	 */
	@AfterViews
	void afterViews() {

		title.setText(R.string.order_details);

		initView();
		
		initListView();
	}

	/**
	 * Fills the text views from model and sets up btnPink and btnBlack for the status. A null
	 * status makes the switch throw NullPointerException, and a status outside the six cases
	 * leaves both buttons as the layout defines them.
	 */
	@UiThread
	void initView() {

		orderRecipientName.setText(String.format(recipientNameStr,
				model.getRecipient()));
		orderRecipientTel.setText(model.getPhone());
		shopName.setText(model.getShopName());
		orderNo.setText(String.format(orderNoStr, model.getOrderNo()));
		orderDate.setText(String.format(timeStr, model.getCreateTime()));
		// 商品总额
		orderAccount.setText(String.format(priceStr, model.getTotalPrice()));
		orderFreight.setText(String.format(freightPriceStr,
				model.getLogisticsPrice()));
		orderMessage.setText(String.format(memberMsgStr, model.getMessage()));

		// 根据订单当前不同的状态按钮显示
		switch (model.getStatus()) {

		case NEW: // 已下单

			tv_order_status.setText(String
					.format(statusStr, notPaymentStr)); // 未付款
			// 立即付款
			btnPink.setVisibility(View.VISIBLE);
			btnPink.setText("去付款");
			btnPink.setTag(AppConstants.PAY_ORDER);
			// 取消订单
			btnBlack.setVisibility(View.VISIBLE);
			btnBlack.setText("取消订单");
			btnBlack.setTag(AppConstants.CANCEL_ORDER);

			break;
		case PAID: // 已付款

			tv_order_status.setText(String
					.format(statusStr, "待发货")); // 待发货
			if (model.isRefundable()) {
				// 申请退款
				btnBlack.setVisibility(View.VISIBLE);
				btnBlack.setText("退款");
				btnBlack.setTag(AppConstants.BACK_ORDER);
			} else {
				btnBlack.setVisibility(View.GONE);
			}

			break;
		case DELIVERED: // 已发货

			tv_order_status.setText(String
					.format(statusStr, "待确认收货")); // 待确认收货
			// 确认收货
			btnPink.setVisibility(View.VISIBLE);
			btnPink.setText("确认收货");
			btnPink.setTag(AppConstants.CONFIRM_ORDER);
			// 查看物流
			btnBlack.setVisibility(View.VISIBLE);
			btnBlack.setText("查看物流");
			btnBlack.setTag(AppConstants.LOGISTICS_ORDER);

			break;

		case CONFIRMED: // 已确认收货
			tv_order_status.setText(String
					.format(statusStr, "交易成功")); // 交易成功
			// 评价
			if (model.isEvaluatable()) {

				btnPink.setVisibility(View.VISIBLE);
				btnPink.setText("去评价");
				btnPink.setTag(AppConstants.TO_EVALUATION);
			}

			// 查看物流
			btnBlack.setVisibility(View.VISIBLE);
			btnBlack.setText("查看物流");
			btnBlack.setTag(AppConstants.LOGISTICS_ORDER);

			break;

		case CANCELED:// 已取消状态
			tv_order_status.setText(String
					.format(statusStr, "已取消")); // 已取消

			btnBlack.setVisibility(View.VISIBLE);
			// 删除
			btnBlack.setText("删除订单");
			btnBlack.setTag(AppConstants.DELETE_ORDER);

			break;
		case CLOSED: // "交易关闭"

			tv_order_status.setText(String
					.format(statusStr, "交易关闭"));
			// Closed orders offer no actions, so the footer that holds both buttons is hidden.
			btn_footer_view.setVisibility(View.GONE);

			break;
		default:

			break;
		}

		// One listener class serves both buttons because the action comes from each button's tag,
		// not from which button was pressed.
		btnPink.setOnClickListener(new OperaClick());
		btnBlack.setOnClickListener(new OperaClick());
		// The region's display text is joined straight onto the street address with no separator.
		orderAddress.setText(String.format(recipientAddressStr,
				Region.getRegionText(model.getRegion()) + model.getAddress()));
	}

	/**
	 * Shows the summed item count and binds the product rows to a QuickAdapter backed by model's
	 * product list.
	 */
	@UiThread
	void initListView() {

		// 统计订单中商品件数: the total number of items across all rows.
		orderProductCountSum = 0;
		for (OrderProductModel product : model.getProducts()) {
			orderProductCountSum = orderProductCountSum
					+ product.getNumber();
		}
		orderProductCount.setText(String.format(productCount,
				orderProductCountSum));

		QuickAdapter<OrderProductModel> orderProductAdapter = new QuickAdapter<OrderProductModel>(
				this, R.layout.order_details_child_listview_item,
				model.getProducts()) {

			// Called for each row view to fill it from one product; row views can be recycled, so
			// every field is set on each call.
			@Override
			protected void convert(BaseAdapterHelper helper,
					OrderProductModel item) {

				TextView normTv = (TextView) helper.getView().findViewById(
						R.id.order_product_norm);

				helper.setText(R.id.order_product_name, item.getName());
				helper.setText(R.id.order_product_num,
						getString(R.string.order_product_number,
								item.getNumber()));
				helper.setText(R.id.order_product_price,
						String.format(priceStr, item.getPrice()));

				// A blank spec hides the view, so a recycled row never keeps an earlier product's
				// spec text; otherwise the view is shown and set.
				if (StringUtils.isBlank(item.getNormItems())) {
					normTv.setVisibility(View.GONE);
				} else {
					normTv.setVisibility(View.VISIBLE);
					normTv.setText(item.getNormItems());
				}

				// With no image URL the placeholder drawable is set; otherwise ImageLoader loads
				// the URL into the same ImageView asynchronously.
				if (StringUtils.isBlank(item.getImageUrl())) {
					helper.setImageResource(R.id.order_product_image,
							R.drawable.default_image);
				} else {
					ImageView imageView = (ImageView) helper.getView()
							.findViewById(R.id.order_product_image);
					ImageLoader.getInstance().displayImage(
							item.getImageUrl(), imageView);
				}
			}
		};

		orderProductListView.setAdapter(orderProductAdapter);
	}

	/**
	 * 商品列表点击事件
	 * 
	 * @param productModel
	 */
	@ItemClick(R.id.order_detail_product_listview)
	void itemClick(OrderProductModel productModel) {

		// Opens the product page using the row's productId field.
		UIHelper.showProductDetail(this, productModel.productId);
	}

	// 弹出对话框提示确认
	private void showDialog(String title, String message, final int type) {
		// Asks for confirmation; only OK acts, sending type to the matching background method.
		// PAY_ORDER, LOGISTICS_ORDER and TO_EVALUATION never reach here, and an unmatched type
		// just closes the dialog.
		new AlertDialog.Builder(OrderDetailsActivity.this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(
						"确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (type) {
								case AppConstants.CANCEL_ORDER:
									// 取消订单
									cancelOrder();
									break;
								case AppConstants.CONFIRM_ORDER:
									// 确认收货
									confirmOrder();
									break;
								case AppConstants.DELETE_ORDER:
									// 删除订单
									deleteOrder();
									break;
								case AppConstants.BACK_ORDER:
									// 申请退款
									backOrder();
									break;
								default:
									break;
								}
								// The action method only queues its work, so the dialog closes
								// without waiting for the network reply.
								dialog.dismiss();
							}
						})
				.setNegativeButton(
						"取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * 退款
	 */
	@Background
	void backOrder() {
		// Refunds use the same cancelOrder request as cancellation; on success the returned
		// CancelOrderResult goes to RefundmentActivity_ and the local status is not changed.
		orderService.cancelOrder(new QueryParameter(model.getId()),
				new AbstractCallBack<CancelOrderResult>() {

					@Override
					public void successful(CancelOrderResult result,
							Response response) {
						//申请退款，跳到退款页面
						RefundmentActivity_.intent(OrderDetailsActivity.this).resultModel(result).start();

					}

					@Override
					public void error(MyNetWorkError error) {
						UIHelper.ToastMessage(OrderDetailsActivity.this,
								error.errorStr);
					}
				});
	}

	/**
	 * 取消订单
	 */
	@Background
	void cancelOrder() {
		// On success the in-memory model is marked CANCELED; on failure the error text from
		// MyNetWorkError is shown.
		orderService.cancelOrder(new QueryParameter(model.getId()),
				new AbstractCallBack<CancelOrderResult>() {

					@Override
					public void successful(CancelOrderResult result,
							Response response) {
						UIHelper.ToastMessage(OrderDetailsActivity.this,
								"订单已取消");
						// 订单状态改成到已取消状态
						model.setStatus(OrderStatus.CANCELED);

					}

					@Override
					public void error(MyNetWorkError error) {
						UIHelper.ToastMessage(OrderDetailsActivity.this,
								error.errorStr);
					}
				});
	}

	/**
	 * 删除订单
	 */
	@Background
	void deleteOrder() {
		// After a successful delete the screen closes through back().
		orderService.delOrder(new QueryParameter(model.getId()),
				new AbstractCallBack<Object>() {

					@Override
					public void successful(Object object, Response response) {
						UIHelper.ToastMessage(OrderDetailsActivity.this,
								"订单删除成功");
						back();
					}

					@Override
					public void error(MyNetWorkError error) {
						UIHelper.ToastMessage(OrderDetailsActivity.this,
								error.errorStr);
					}
				});
	}

	/**
	 * 确认收货
	 */
	@Background
	void confirmOrder() {
		// On success the in-memory model is marked CONFIRMED; on failure the error text is shown.
		orderService.confirmOrder(new QueryParameter(model.getId()),
				new AbstractCallBack<Object>() {

					@Override
					public void successful(Object object, Response response) {
						UIHelper.ToastMessage(OrderDetailsActivity.this,
								"订单已确认收货");
						// 订单状态改成到已确认收货状态
						model.setStatus(OrderStatus.CONFIRMED);

					}

					@Override
					public void error(MyNetWorkError error) {
						UIHelper.ToastMessage(OrderDetailsActivity.this,
								error.errorStr);
					}
				});
	}

	/**
	 * 点击按钮操作
	 */
	class OperaClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Every initView branch that makes a button visible also gives it an Integer tag; a
			// button with no tag would throw NullPointerException when unboxed here.
			int tag = (Integer) v.getTag();

			switch (tag) {
			// Payment, logistics and evaluation open another screen at once; the other actions go
			// through showDialog first.
			case AppConstants.PAY_ORDER:// 立即付款
				PaymentActivity_.intent(OrderDetailsActivity.this).model(model)
						.start();

				break;

			case AppConstants.CANCEL_ORDER: // 取消订单

				showDialog("取消订单", "确认取消该订单？", AppConstants.CANCEL_ORDER);

				break;
			case AppConstants.CONFIRM_ORDER: // 确认收货

				showDialog("确认收货", "确认收货？", AppConstants.CONFIRM_ORDER);

				break;

			case AppConstants.DELETE_ORDER: // 删除订单

				showDialog("删除订单", "确认删除该订单？", AppConstants.DELETE_ORDER);

				break;
			case AppConstants.BACK_ORDER: // 申请退款

				showDialog("订单退款", "确认退款？", AppConstants.BACK_ORDER);

				break;

			case AppConstants.LOGISTICS_ORDER: // 查看物流
				LogisticsMessagesActivity_.intent(OrderDetailsActivity.this)
						.model(model).start();

				break;

			case AppConstants.TO_EVALUATION: // 去评价
				// The product list is cast to ArrayList for the extra, so model must hold an
				// ArrayList or this throws ClassCastException.
				EvaluationActivity_.intent(OrderDetailsActivity.this)
						.orderId(model.id)
						.products((ArrayList<OrderProductModel>) model.getProducts())
						.start();

				break;

			default:

				break;
			}
		}

	}

	/**
	 * 店铺点击事件
	 */
	@Click(R.id.order_detail_shop_name)
	void toShop() {
		// Opens the shop page for model's shop id, cast to int.
		UIHelper.showShop(this, (int) model.getShopId());
	}

	/**
	 * 客服按钮点击事件
	 * 
	 */
	@Click(R.id.btn_chat)
	void toChat() {
		// The chat is opened from an order, so the product fields are set to null and only the
		// shop and merchant identify the conversation.
		MessageParameterModel messageParameterModel = new MessageParameterModel();
		messageParameterModel.setShopId((int) model.getShopId()); // 商家ID
		messageParameterModel.setMerchantId(model.getMerchantId()); // 商家会员Id
		messageParameterModel.setShopName(model.getShopName());
		messageParameterModel.setChatSourceType(ChatSourceType.ORDER);
		messageParameterModel.setProductId(null);
		messageParameterModel.setProductName(null);
		messageParameterModel.setProductPrice(null);
		messageParameterModel.setProductImageUrl(null);

		UIHelper.showMessageActivity(this, messageParameterModel);
	}

	@Click(R.id.header_title)
	void back() {
		// Tapping the header title closes the screen; deleteOrder also calls this after a
		// successful delete.
		finish();
	}
}
