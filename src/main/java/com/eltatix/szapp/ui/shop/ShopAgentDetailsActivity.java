/*
 * Shows one shop's agent details and lets the user sign up as its agent. After injection it builds
 * an AgentShopService. After the views are bound it fetches the shop detail for the shopId extra,
 * stores it in shopAgentDetailModel and fills the header, scores, counts and a product list from
 * it. Tapping agent_now sends an add request for the same shopId. Depending on the answer it then
 * opens the success or the fail screen, passing isFirst through, or, for connection errors,
 * enables the button again.
 */
package com.eltatix.szapp.ui.shop;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.constants.ErrorConstans;
import com.eltatix.szapp.model.ShopAgentDetailModel;
import com.eltatix.szapp.model.ShopAgentProductModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentShopService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.MyListView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

@EActivity(R.layout.shop_agent_details)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ShopAgentDetailsActivity extends BaseActivity {

    /**
     * Set only by the detail request's success callback; initView reads it and does nothing while
     * it is still null.
     */
    private ShopAgentDetailModel shopAgentDetailModel;
    /**
     * Created in afterInject, which runs before afterViews, so it exists by the time initData and
     * addAgent use it.
     */
    private AgentShopService agentShopService;

    @ViewById(R.id.header_title)
    TextView tv_title;

    @ViewById
    TextView shop_name, shop_product_score, shop_attitude_score, shop_delivery_score, shop_products_sum,
            thirty_day_refund, thirty_day_sell, agent_places;

    @ViewById
    Button agent_now;

    @ViewById
    ImageView shop_face;

    @ViewById
    MyListView lv_product_data;

    @StringRes(R.string.shop_no_places_fail_tip)
    String shopNoPlacesFailTip;

    @StringRes(R.string.my_no_places_fail_tip)
    String myNoPlacesDailTip;

    @StringRes(R.string.no_again_agent)
    String noAgainAgent;

    /**
     * Shop whose details are requested and for which the add request and the later success or fail
     * screens are opened.
     */
    @Extra
    int shopId;

    /**
     * Not read here except to pass it on to the success and fail screens.
     */
    @Extra
    boolean isFirst;

    @App
    BaseApplication appContext;


    @AfterInject
    void afterInject() {
        agentShopService = CcmallClient.createService(AgentShopService.class);
    }


    @AfterViews
    void afterViews() {
        tv_title.setText(R.string.shop_agent_title);
        // initData is dispatched to a background thread, so afterViews returns before the detail
        // arrives.
        initData();
    }

    @UiThread
    private void initView() {

        if (shopAgentDetailModel != null) {

            shop_name.setText(shopAgentDetailModel.getName());
            // An already-agented shop gets a greyed, disabled button with the already-agented
            // label, so agent_now cannot be tapped; otherwise the layout's own button state stays.
            if (shopAgentDetailModel.isAgented()) {
                agent_now.setText("已代言");
                agent_now.setBackgroundResource(R.drawable.btn_disable_background);
                agent_now.setTextColor(getResources().getColor(R.color.font_grey_color));
                agent_now.setEnabled(false);

            }
            // A null logo URL falls back to the launcher icon.
            if (shopAgentDetailModel.getLogoUrl() != null) {
                ImageUtil.loadImage(this, shopAgentDetailModel.getLogoUrl(), shop_face);
            } else {
                shop_face.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
            }

            shop_product_score.setText(shopAgentDetailModel.getProductScore().toString());
            shop_attitude_score.setText(shopAgentDetailModel.getShopScore().toString());
            // Delivery days are shown with the day unit appended; for example 3 becomes "3天".
            shop_delivery_score.setText(shopAgentDetailModel.getDeliveryDay() + "天");
            shop_products_sum.setText(String.valueOf(shopAgentDetailModel.getCountProductNum()));

            thirty_day_refund.setText(shopAgentDetailModel.getRefundRate());
            thirty_day_sell.setText(String.valueOf(shopAgentDetailModel.getSaleNum()));
            agent_places.setText(String.valueOf(shopAgentDetailModel.getOverplusAgentNum()));
            // The list is built only here, after the model is set, because its adapter takes the
            // model's product list.
            initListView();

        }
    }

    @UiThread
    void initListView() {
        QuickAdapter<ShopAgentProductModel> productQuickAdapter = new QuickAdapter<ShopAgentProductModel>(this, R.layout.agent_shop_topfive_list_item, shopAgentDetailModel.getProduct()) {
            @Override
            protected void convert(BaseAdapterHelper helper, ShopAgentProductModel item) {
                // A null price gives an empty text instead of "￥null"; a price of 12.5 shows
                // "￥12.5".
                helper.setText(R.id.product_price, item.getPrice() != null ? "￥" + item.getPrice() : "");

                TextView tvProudctDiscount = (TextView) helper.getView().findViewById(R.id.tv_product_discount_margin);
                TextView tvProductAgent = (TextView) helper.getView().findViewById(R.id.tv_product_agent_price);
                // The discount label is hidden and its value cleared together when there is no max
                // discount price, so a reused row never keeps an old value.
                if (item.getMaxDiscountPrice() != null) {

                    tvProudctDiscount.setVisibility(View.VISIBLE);
                    helper.setText(R.id.product_discount_margin, "￥" + item.getMaxDiscountPrice() );

                } else {
                    tvProudctDiscount.setVisibility(View.GONE);
                    helper.setText(R.id.product_discount_margin, "");
                }
                // The agent price row shows the same price as product_price, and its label is
                // hidden when the price is null.
                if (item.getPrice() != null) {
                    tvProductAgent.setVisibility(View.VISIBLE);
                    helper.setText(R.id.product_agent_price, "￥" + item.getPrice());

                } else {
                    tvProductAgent.setVisibility(View.GONE);
                    helper.setText(R.id.product_agent_price, "");
                }
                ImageView productLogo = (ImageView) helper.getView().findViewById(R.id.product_imageUrl);

                // Uses the same launcher-icon fallback as the shop logo when a product has no main
                // image.
                if (item.getMainImageUrl() != null) {
                    ImageUtil.loadImage(ShopAgentDetailsActivity.this, item.getMainImageUrl(), productLogo);
                } else {
                    productLogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
                }
            }
        };
        lv_product_data.setAdapter(productQuickAdapter);


    }

    @Background
    void initData() {
        // Requests the detail for shopId; for example shopId 42 gives QueryParameter(42). On
        // failure only the error text is toasted and the screen stays unfilled.
        agentShopService.getShopDetail(new QueryParameter(shopId), new AbstractCallBack<ShopAgentDetailModel>() {
            @Override
            public void successful(ShopAgentDetailModel shopAgentDetailModel, Response response) {
                ShopAgentDetailsActivity.this.shopAgentDetailModel = shopAgentDetailModel;
                // initView takes no argument and reads the field, so the model must be stored
                // first.
                initView();
            }

            @Override
            public void error(MyNetWorkError myNetWorkError) {
                UIHelper.ToastMessage(ShopAgentDetailsActivity.this, myNetWorkError.errorStr);
            }
        });
    }

    @Click(R.id.agent_now)
    void agentNowSumbie() {
        // Disabled before the request so that repeated taps cannot send duplicate add requests.
        // Every answer of the server finishes this screen; only a request that never reached it
        // enables the button again.
        agent_now.setEnabled(false);
        addAgent();
    }

    /**
     * Sends the add request for shopId from a background thread. Each branch of the callback
     * either opens another screen and finishes, or enables agent_now again.
     */
    @Background
    void addAgent() {
        agentShopService.addAgentShop(new QueryParameter(shopId), new AbstractCallBack<String>() {
            @Override
            public void successful(String s, Response response) {
                // The returned string is handed to the success screen together with shopId and
                // isFirst.
                UIHelper.showShopAgentSuccessActivity(ShopAgentDetailsActivity.this, shopId, s, isFirst);
                finish();
            }

            @Override
            public void error(MyNetWorkError myNetWorkError) {
                // Tag 2 makes the fail screen show the "shop has no places" tip. A request that never
                // reached the server is told as such. Every other error uses tag 1, where the fail
                // screen lists agented shops that can be replaced.
                if ("error.agent.shop_agent_quota_not_enough".equals(myNetWorkError.errorStr)) {
                    UIHelper.showShopAgentFailActivity(ShopAgentDetailsActivity.this, shopId, isFirst, 2);
                    finish();
                } else if (myNetWorkError.errorCode == ErrorConstans.SOCKET_TIMEOUT || myNetWorkError.errorCode == ErrorConstans.NO_CONNECTION) {
                    UIHelper.ToastMessage(ShopAgentDetailsActivity.this, myNetWorkError.errorStr);
                    agent_now.setEnabled(true);
                } else {
                    UIHelper.showShopAgentFailActivity(ShopAgentDetailsActivity.this, shopId, isFirst, 1);
                    finish();
                }

            }
        });
    }

    /**
     * Closes this screen without opening another one.
     */
    @Click(R.id.iv_back)
    void back() {
        finish();
    }

}
