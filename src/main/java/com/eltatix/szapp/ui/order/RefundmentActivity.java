/*
 * Shows the refund state of an order from the CancelOrderResult extra: a fixed title, a status
 * text chosen by getRefundSuccessful, and the arrival timestamp placed into the order_back_time
 * format string.
 */
package com.eltatix.szapp.ui.order;

import android.view.Window;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.CancelOrderResult;
import com.eltatix.szapp.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

// 订单退款
@EActivity(R.layout.activity_refundment)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class RefundmentActivity extends BaseActivity {
    @ViewById(R.id.header_title)
    TextView tv_title;
    @ViewById(R.id.tv_order_back_status)
    TextView tv_status;
    @ViewById(R.id.tv_order_back_time)
    TextView tv_time;
    @Extra
    CancelOrderResult resultModel;
    @StringRes(R.string.order_back_time)
    String timeStr;

    @AfterViews
    void afterViews(){
        tv_title.setText("退款");
        // Without the extra, the status and time views keep their layout text.
        if(resultModel!=null){
            tv_status.setText(resultModel.getRefundSuccessful()?"退款成功":"退款处理中");
            // The timestamp is passed to String.format unchanged, so how it looks depends on the
            // specifier in the string resource.
            tv_time.setText(String.format(timeStr, resultModel.getArrivalTimestamp()));
        }
    }

    @Click(R.id.iv_header_back)
    void back(){
        // Closes only this screen.
        finish();
    }
}
