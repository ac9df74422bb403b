/*
 * Builds the share menu from two background checks: whether the user has an agented shop, and
 * whether they have a paid order. The results decide which share entries appear and which
 * placeholder prompts appear in their place. The services are created in afterInject, which
 * AndroidAnnotations runs before afterViews, so both checks can start as soon as the views are
 * bound. Each check hides its own progress bars on success or failure; on failure neither the
 * entry nor its placeholder is made visible. The click handlers only start other screens.
 */
package com.eltatix.szapp.ui.social;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.eltatix.szapp.R;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.OrderService;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.ui.letter.LetterShareSelectPhotoActivity_;
import com.eltatix.szapp.ui.shop.ShopAgentIntroductionActivity_;
import com.eltatix.szapp.util.UIHelper;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.client.Response;

@EActivity(R.layout.share_activity)
public class ShareActivity extends BaseActivity {
    @ViewById(R.id.share_agent_shop)
    RelativeLayout shareAgentShop;
    @ViewById(R.id.share_agent_product)
    RelativeLayout shareAgentProduct;
    @ViewById(R.id.share_product)
    RelativeLayout shareProduct;
    @ViewById(R.id.share_pic)
    RelativeLayout sharePic;
    @ViewById(R.id.no_share_agent_shop)
    LinearLayout llShareAgentShop;
    @ViewById(R.id.no_share_agent_shop2)
    LinearLayout llShareAgentShop2;
    @ViewById(R.id.no_orderofmain)
    LinearLayout llNoOrderOfMy;
    @ViewById(R.id.progress_1)
    ProgressBar progressBar1;
    @ViewById(R.id.progress_2)
    ProgressBar progressBar2;
    @ViewById(R.id.progress_3)
    ProgressBar progressBar3;

    private AgentService agentService;
    private OrderService orderService;

    @AfterInject
    void afterInject() {
        agentService = CcmallClient.createService(AgentService.class);
        orderService = CcmallClient.createService(OrderService.class);
    }

    @AfterViews
    void afterViews() {
        setAgentService();
        setOrderService();
    }

    /**
     * One shop check drives two rows, progress bars 1 and 2 and both shop-related entries. A false
     * result shows both no_share_agent_shop placeholders instead.
     */
    @UiThread
    void setAgentService() {
        progressBar1.setVisibility(View.VISIBLE);
        progressBar2.setVisibility(View.VISIBLE);

        agentService.hasAgentedShop(new QueryParameter(), new AbstractCallBack<Boolean>() {
            @Override
            public void successful(Boolean aBoolean, Response response) {
                if (!aBoolean) {
                    llShareAgentShop.setVisibility(View.VISIBLE);
                    llShareAgentShop2.setVisibility(View.VISIBLE);
                } else {
                    shareAgentShop.setVisibility(View.VISIBLE);
                    shareAgentProduct.setVisibility(View.VISIBLE);
                }
                progressBar1.setVisibility(View.GONE);
                progressBar2.setVisibility(View.GONE);
            }

            @Override
            public void error(MyNetWorkError myNetWorkError) {
                progressBar1.setVisibility(View.GONE);
                progressBar2.setVisibility(View.GONE);
            }
        });
    }

    @UiThread
    void setOrderService() {
        progressBar3.setVisibility(View.VISIBLE);

        // The paid-order result controls only the product share entry and its placeholder, whose
        // progress is shown by bar 3.
        orderService.hasPaidOrder(new QueryParameter(), new AbstractCallBack<Boolean>() {
            @Override
            public void successful(Boolean aBoolean, Response response) {
                if (!aBoolean) {
                    llNoOrderOfMy.setVisibility(View.VISIBLE);
                } else {
                    shareProduct.setVisibility(View.VISIBLE);
                }
                progressBar3.setVisibility(View.GONE);
            }

            @Override
            public void error(MyNetWorkError myNetWorkError) {
                progressBar3.setVisibility(View.GONE);
            }
        });
    }

    @Click(R.id.share_agent_shop)
    void goShareAgentShop() {
        ShareAgentShopActivity_.intent(this).start();
    }

    @Click(R.id.share_agent_product)
    void goShareAgentProduct() {
        // Both product entries open the same screen; this one passes 0, and goShareProduct passes
        // 1.
        UIHelper.showShareProductActivity(this, 0);
    }

    @Click(R.id.share_product)
    void goShareProduct() {
        UIHelper.showShareProductActivity(this, 1);
    }

    @Click(R.id.share_pic)
    void goSharePic() {
        // Opens the photo picker limited to one photo, with isRequest set to false.
        LetterShareSelectPhotoActivity_.intent(this).maxNum(1).isRequest(false).start();
    }

    /**
     * The texts of the two shop placeholders both lead to the agent introduction screen.
     */
    @Click(R.id.share_text)
    void toAgent() {
        ShopAgentIntroductionActivity_.intent(this).start();
    }

    @Click(R.id.share_agent_text)
    void toAgent2() {
        ShopAgentIntroductionActivity_.intent(this).start();
    }

    /**
     * The no-order placeholder's text leads to the home screen instead.
     */
    @Click(R.id.share_product_text)
    void toHome() {
        UIHelper.showHome(this);
    }
}
