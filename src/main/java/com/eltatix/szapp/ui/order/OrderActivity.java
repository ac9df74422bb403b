/*
 * Lists the user's orders for the status extra, using a separate endpoint when the status is
 * EVALUABLE. Pull-down reloads the list and pull-up fetches more in pages of 10. Every onResume
 * starts again from page 1. Each background load stores its page in orderList and hands off to
 * updateListView, which either rebuilds the adapter (actions 1 and 2) or appends to it (action 3).
 * Row buttons in OrderAdapter post Messages to mHandle. mHandle opens the payment or logistics
 * screen, or asks for confirmation before calling cancel, confirm, delete or refund, and those
 * calls update the adapter in place.
 */
package com.eltatix.szapp.ui.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.OrderAdapter;
import com.eltatix.szapp.constants.AppConstants;
import com.eltatix.szapp.enums.OrderStatus;
import com.eltatix.szapp.model.CancelOrderResult;
import com.eltatix.szapp.model.OrderModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.OrderService;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.MainActivity_;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.activity_order)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class OrderActivity extends BaseActivity {

    @ViewById(R.id.header_title)
    TextView tv_title;

    @ViewById(R.id.ll_loading)
    LinearLayout ll_loading;

    @ViewById(R.id.orderactivity_no_data)
    LinearLayout orderactivity_no_data;

    @Extra
    String title;
    @Extra
    OrderStatus status;

    private OrderService orderService;

    private PullToRefreshListView orderListView;
    private List<OrderModel> orderList;
    private OrderAdapter orderAdapter;
    /**
     * One-based page index sent with each query. Pull-up raises it, and an empty appended page
     * lowers it again.
     */
    private int pageNo = 1;
    /**
     * Number of orders fetched since the last rebuild, not reduced when rows are removed.
     */
    private int fetchedCount;

    @Override
    protected void onResume() {
        super.onResume();
        pageNo = 1;
        initLoad(1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is brought back with CLEAR_TOP, it opens the main screen on the TAB_MY
        // tab and finishes itself instead of staying on top.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            MainActivity_.intent(this).currentTab("TAB_MY").flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
            back();
        }
    }

    @AfterInject
    void afterInject() {
        orderService = CcmallClient.createService(OrderService.class);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText(title);
        // Looked up by hand rather than injected. It must be set before initListView or either
        // load callback touches it, which holds because onResume runs after the views are bound.
        orderListView = (PullToRefreshListView) findViewById(R.id.order_list_view);
    }

    /**
     * action 1 means reload from scratch and 3 means append the next page. updateListView treats 2
     * the same as 1. Only EVALUABLE uses the unevaluated-orders query, which takes no status.
     */
    private void initLoad(int action) {
        if (status == OrderStatus.EVALUABLE){
            loadUnevaluationOrders(action);
        }else{
            loadOrderList(action);
        }
    }

    @UiThread
    void initListView() {
        // The adapter gets mHandle so its row buttons can post actions back here, and it gets the
        // status so rows can adapt to the current filter.
        orderAdapter = new OrderAdapter(OrderActivity.this, orderList, mHandle, status);
        ListView myListView = orderListView.getRefreshableView();
        myListView.setAdapter(orderAdapter);
        myListView.setEmptyView(orderactivity_no_data);
        // BOTH enables pull-down for reload and pull-up for paging on the same list.
        orderListView.setMode(PullToRefreshBase.Mode.BOTH);
        orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                initLoad(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 10 must match the page size sent in QueryParameter. A first page with fewer than
                // 10 orders means there is nothing more to fetch. The check uses the total fetched
                // count, so with 12 items from two pages, each pull-up still requests another page
                // until one comes back empty.
                if (fetchedCount >= 10) {
                    pageNo++;
                    initLoad(3);
                } else {
                    UIHelper.ToastMessage(OrderActivity.this, "已加载全部数据");
                    orderListView.onRefreshComplete();
                }
            }
        });
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one higher than the adapter index, so the first order
                // arrives as position 1.
                OrderModel orderModel = (OrderModel) orderAdapter.getItem(position - 1);
                OrderDetailsActivity_.intent(OrderActivity.this).model(orderModel).start();
            }
        });

        orderListView.setVisibility(View.VISIBLE);
        ll_loading.setVisibility(View.GONE);
    }

    @Background
    void loadOrderList(final int action) {
        // Requests page pageNo with 10 orders per page for the current status.
        orderService.findOrdersByStatus(new QueryParameter(status, 10, pageNo), new AbstractCallBack<List<OrderModel>>() {
            @Override
            public void successful(List<OrderModel> orderModelList, Response response) {
                if (orderModelList.isEmpty()) {
                    // An empty appended page undoes the increment: if pageNo was raised from 2 to
                    // 3 and page 3 is empty, it returns to 2, so the next pull-up asks for page 3
                    // again.
                    if (action == 3) {
                        pageNo--;
                        orderListView.onRefreshComplete();
                    }
                    // Stores an empty list rather than keeping an old one, so updateListView can
                    // take its size safely and a reload with no orders shows the empty view.
                    orderList = new ArrayList<>();
                } else {
                    orderList = orderModelList;
                }
                updateListView(action);
            }

            @Override
            public void error(MyNetWorkError error) {
                commonError(error);
                // The pull indicator and the loading view are cleared for every action.
                orderListView.onRefreshComplete();
                ll_loading.setVisibility(View.GONE);
            }
        });
    }

    @Background
    void loadUnevaluationOrders(final int action) {
        // Same flow as loadOrderList, using the unevaluated-orders query with the same page size
        // and page number.
        orderService.findUnevaluationOrders(new QueryParameter(10, pageNo), new AbstractCallBack<List<OrderModel>>() {
            @Override
            public void successful(List<OrderModel> orderModels, Response response) {
                if (orderModels.isEmpty()) {
                    if (action == 3) {
                        pageNo--;
                        orderListView.onRefreshComplete();
                    }
                    orderList = new ArrayList<>();
                } else {
                    orderList = orderModels;
                }
                updateListView(action);
            }

            @Override
            public void error(MyNetWorkError error) {
                commonError(error);
                orderListView.onRefreshComplete();
                ll_loading.setVisibility(View.GONE);
            }
        });
    }

    @UiThread
    void updateListView(int action) {
        switch (action) {
            case 1:
            case 2:
                // A reload resets the count to the first page's size. For example, 7 orders gives
                // 7, which is below 10, so pull-up reports that everything is loaded.
                fetchedCount = orderList.size();
                initListView();
                break;
            case 3:
                fetchedCount += orderList.size();
                if (!orderList.isEmpty()) {
                    // Appends straight into the adapter's own list. After an append, orderList
                    // holds only the newest page, while the adapter keeps the list it was built
                    // with.
                    orderAdapter.listItems.addAll(orderList);
                    orderAdapter.notifyDataSetChanged();
                }
                break;
        }
        // Called for every action, so the pull indicator stops even when an append brings nothing.
        orderListView.onRefreshComplete();
    }

    /**
     * Each Message must carry the affected order under the key orderModel in its data Bundle. The
     * what field picks the action.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            OrderModel orderModel = (OrderModel) bundle.getSerializable("orderModel");
            switch (msg.what) {
                case AppConstants.CANCEL_ORDER: // 取消订单
                    showDialog("取消订单", "确认取消该订单？", AppConstants.CANCEL_ORDER, orderModel);
                    break;
                case AppConstants.PAY_ORDER: // 支付
                    // Payment needs no confirmation and opens the payment screen directly.
                    PaymentActivity_.intent(OrderActivity.this).model(orderModel).start();
                    break;
                case AppConstants.CONFIRM_ORDER: // 确认收货
                    showDialog("确认收货", "确认收货？", AppConstants.CONFIRM_ORDER, orderModel);
                    break;
                case AppConstants.DELETE_ORDER: // 删除订单
                    showDialog("删除订单", "确认删除该订单？", AppConstants.DELETE_ORDER, orderModel);
                    break;
                case AppConstants.BACK_ORDER: // 订单退款
                    showDialog("订单退款", "确认退款？", AppConstants.BACK_ORDER, orderModel);
                    break;
                case AppConstants.LOGISTICS_ORDER:
                    // Opens the shipping timeline for this order.
                    LogisticsMessagesActivity_.intent(OrderActivity.this).model(orderModel).start();
                    break;
            }
        }
    };

    /**
     * what should be one of the confirmable codes CANCEL_ORDER, CONFIRM_ORDER, DELETE_ORDER or
     * BACK_ORDER. Any other value only closes the dialog.
     */
    private void showDialog(String title, String message, final int what, final OrderModel model) {
        new AlertDialog.Builder(OrderActivity.this).setTitle(title) // 标题
                .setMessage(message) // 内容
                .setPositiveButton("确定", new DialogInterface.OnClickListener() { // 确定按钮
                    public void onClick(DialogInterface dialog, int which) {
                        // Only these four codes trigger a server call. The dialog is dismissed
                        // afterwards whatever the code.
                        switch (what) {
                            case AppConstants.CANCEL_ORDER:
                                cancelOrder(model);
                                break;
                            case AppConstants.CONFIRM_ORDER:
                                confirmOrder(model);
                                break;
                            case AppConstants.DELETE_ORDER:
                                deleteOrder(model);
                                break;
                            case AppConstants.BACK_ORDER:
                                backOrder(model);
                                break;
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    @Background
    void backOrder(OrderModel model) {
        // A refund goes through the cancel endpoint and passes its CancelOrderResult to the refund
        // screen. The list is not changed here, and onResume reloads it on return.
        orderService.cancelOrder(new QueryParameter(model.getId()), new AbstractCallBack<CancelOrderResult>() {
            @Override
            public void successful(CancelOrderResult cancelOrderResult, Response response) {
                RefundmentActivity_.intent(OrderActivity.this).resultModel(cancelOrderResult).start();
            }

            @Override
            public void error(MyNetWorkError error) {
                commonError(error);
            }
        });
    }

    @Background
    void cancelOrder(final OrderModel model) {
        orderService.cancelOrder(new QueryParameter(model.getId()), new AbstractCallBack<CancelOrderResult>() {

            @Override
            public void successful(CancelOrderResult result, Response response) {
                // A null status means the unfiltered list, so the row stays and shows its new
                // status. Under a status filter the row is removed instead.
                if (status == null) {
                    model.setStatus(OrderStatus.CANCELED);
                    orderAdapter.notifyDataSetChanged();
                } else {
                    orderAdapter.remove(model);
                }
                UIHelper.ToastMessage(OrderActivity.this, "订单已取消");
            }

            @Override
            public void error(MyNetWorkError error) {
                commonError(error);
            }
        });
    }

    @Background
    void deleteOrder(final OrderModel model) {
        orderService.delOrder(new QueryParameter(model.getId()), new AbstractCallBack<Object>() {
            @Override
            public void successful(Object o, Response response) {
                // A deleted order is removed from the adapter whatever the filter.
                orderAdapter.remove(model);
            }

            @Override
            public void error(MyNetWorkError error) {
                commonError(error);
            }
        });
    }

    @Background
    void confirmOrder(final OrderModel model) {
        orderService.confirmOrder(new QueryParameter(model.getId()), new AbstractCallBack<Object>() {
            @Override
            public void successful(Object o, Response response) {
                // Same rule as for cancel: the row changes status in the unfiltered list and is
                // removed in a filtered one.
                if (status == null) {
                    model.setStatus(OrderStatus.CONFIRMED);
                    orderAdapter.notifyDataSetChanged();
                } else {
                    orderAdapter.remove(model);
                }
            }

            @Override
            public void error(MyNetWorkError error) {
                commonError(error);
            }
        });
    }

    @Click(R.id.neterror_btn_shopping)
    void goToShopping() {
        UIHelper.showHome(this);
    }

    private void commonError(MyNetWorkError error) {
        // Shows the error text from the service layer as a toast. Every failed call here reports
        // through this method.
        UIHelper.ToastMessage(this, error.errorStr);
    }

    @Click(R.id.header_back)
    void back() {
        this.finish();
    }
}
