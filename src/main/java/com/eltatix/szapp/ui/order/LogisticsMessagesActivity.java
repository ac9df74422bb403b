/*
 * Shows the shipping timeline for the order passed in as an extra. After the views are bound, it
 * fills in the carrier name and tracking number and starts a background load keyed by the order
 * id. The result then goes to updateAdapter, which shows either the RecyclerView or the no-data
 * text. The service is created in afterInject, which must run before afterViews calls loadData.
 * Swipe-to-refresh runs loadData again, and a timer hides the spinner after one second whether or
 * not the reload has finished.
 */
package com.eltatix.szapp.ui.order;

import android.os.Handler;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.LogisticsMessagesAdapter;
import com.eltatix.szapp.enums.ChatSourceType;
import com.eltatix.szapp.model.LogisticsMessageModel;
import com.eltatix.szapp.model.MessageParameterModel;
import com.eltatix.szapp.model.OrderModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.OrderService;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

/**
 * Inflates the logistics_messages layout and removes the title bar, since the layout draws its own
 * header with a back button.
 */
@EActivity(R.layout.logistics_messages)
@WindowFeature({Window.FEATURE_NO_TITLE})
public class LogisticsMessagesActivity extends BaseActivity {

    @ViewById(R.id.header_title)
    TextView headerTitle;

    @ViewById(R.id.time_axis)
    RecyclerView timeAxis;

    @ViewById(R.id.logistics_code)
    TextView logistics_code;
    @ViewById(R.id.logistics_order_no)
    TextView logisticsOrderNo;

    @ViewById(R.id.swipe_container)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @ViewById(R.id.no_data)
    TextView noData;

    // Used here just to schedule hiding the refresh spinner after a pull.
    Handler handler = new Handler();

    // Supplied by the launching screen. afterViews, loadData and toChat all dereference it, so the
    // activity cannot start without it.
    @Extra
    OrderModel model;

    private LinearLayoutManager linearLayoutManager;
    private LogisticsMessagesAdapter logisticsMessagesAdapter;
    private OrderService orderService;

    @AfterInject
    void afterInject() {
        // Created here rather than in afterViews so the service exists by the time afterViews
        // calls loadData.
        orderService = CcmallClient.createService(OrderService.class);
    }

    @AfterViews
    void afterViews() {
        linearLayoutManager = new LinearLayoutManager(this);
        timeAxis.setLayoutManager(linearLayoutManager);
        headerTitle.setText("物流详情");
        // The stored carrier code is turned into a readable carrier name before display.
        logistics_code.setText(StringUtils.getLogisticsName(model.getLogisticsCode()));
        logisticsOrderNo.setText(model.getLogisticsOrderNo());
        loadData();
    }

    @UiThread
    void updateAdapter(List<LogisticsMessageModel> data) {
        if (data != null && !data.isEmpty()) {
            timeAxis.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
            // Each non-empty load builds a new adapter, which replaces the whole timeline rather
            // than merging with earlier rows.
            logisticsMessagesAdapter = new LogisticsMessagesAdapter(this, data);
            timeAxis.setAdapter(logisticsMessagesAdapter);
        } else {
            timeAxis.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }

        // The refresh listener is installed once some load has returned data, or after a failed
        // load. Every later update replaces it.
        if (logisticsMessagesAdapter != null || data == null) {
            mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.btn_orange_color));
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData();
                    // The spinner is cleared on a fixed 1000 ms delay rather than from the load
                    // callback, so a slow reload can still be running after the spinner
                    // disappears.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 1000);
                }
            });
        }
    }

    @Background
    void loadData() {
        // Looks up messages by the order id. Failures are logged and show the no-data text, with
        // refresh enabled so the load can be retried.
        orderService.getLogisticsMessages(new QueryParameter(model.getId()), new AbstractCallBack<List<LogisticsMessageModel>>() {
            @Override
            public void successful(List<LogisticsMessageModel> logisticsMessageModels, Response response) {
                updateAdapter(logisticsMessageModels);
            }

            @Override
            public void error(MyNetWorkError error) {
                Log.e("", error.errorStr);
                updateAdapter(null);
            }
        });
    }

    @Click(R.id.btn_chat)
    void toChat() {
        MessageParameterModel messageParameterModel = new MessageParameterModel();
        // The shop id is cast to int to fit the chat parameter model.
        messageParameterModel.setShopId((int) model.getShopId());
        messageParameterModel.setMerchantId(model.getMerchantId());
        messageParameterModel.setShopName(model.getShopName());
        messageParameterModel.setChatSourceType(ChatSourceType.ORDER);
        // The product fields are cleared because this chat is opened from an order, tagged ORDER
        // above, and not from a product page.
        messageParameterModel.setProductId(null);
        messageParameterModel.setProductName(null);
        messageParameterModel.setProductPrice(null);
        messageParameterModel.setProductImageUrl(null);

        UIHelper.showMessageActivity(this, messageParameterModel);
    }

    @Click(R.id.header_back)
    void back() {
        finish();
    }

}
