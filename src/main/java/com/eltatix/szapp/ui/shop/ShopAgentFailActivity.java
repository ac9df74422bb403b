/*
 * Shown after an agent request fails, with the tag extra choosing what it shows. Tag 1 reveals the
 * list and its divider lines and loads the user's agented shops, each with a replace button. Tag 2
 * shows the shop-has-no-places tip, and any other value shows the no-again-agent tip. Confirming a
 * replace swaps the chosen shop for shopId and opens the success screen. The back arrow,
 * black_shop and the system back all open the shop page for shopId.
 */
package com.eltatix.szapp.ui.shop;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.ShopAgentReplaceListModel;
import com.eltatix.szapp.model.ShopAgentReplaceModel;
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
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

@EActivity(R.layout.shop_agent_fail_activity)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ShopAgentFailActivity extends BaseActivity {


    /**
     * Built in afterInject, before afterViews may start loadAgentShop.
     */
    private AgentShopService agentShopService;

    /**
     * Filled by loadAgentShop's success callback before initAdapter reads its quota and replace
     * list.
     */
    private ShopAgentReplaceModel shopAgentReplaceModel;

    private QuickAdapter<ShopAgentReplaceListModel> quickAdapter;

    @ViewById(R.id.header_title)
    TextView tv_title;

    @ViewById(R.id.lv_agent_shop)
    MyListView LvAgentShop;

    @ViewById(R.id.fail_tip)
    TextView failTip;

    @ViewById
    View list_line1, list_line2;

    @StringRes(R.string.shop_no_places_fail_tip)
    String shopNoPlacesFailTip;

    @StringRes(R.string.my_no_places_fail_tip)
    String myNoPlacesFailTip;

    @StringRes(R.string.no_again_agent)
    String noAgainAgent;

    /**
     * A value of 1 lists replaceable shops and 2 means the shop itself has no places; any other
     * value falls to the last branch of afterViews.
     */
    @Extra
    int tag;

    @Extra
    boolean isFirst;

    @Extra
    int shopId;

    @AfterInject
    void afterInject() {
        agentShopService = CcmallClient.createService(AgentShopService.class);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText("代言失败");
        // The list and lines are made visible only for tag 1; for other tags they keep the
        // layout's state and no list is loaded.
        if (tag == 1) {
            LvAgentShop.setVisibility(View.VISIBLE);
            list_line1.setVisibility(View.VISIBLE);
            list_line2.setVisibility(View.VISIBLE);
            loadAgentShop();
        } else if (tag == 2) {
            failTip.setText(shopNoPlacesFailTip);
        } else {
            failTip.setText(noAgainAgent);
        }

    }

    /**
     * The annotation posts this call to the UI thread, which matters because it is called from the
     * load callback and changes views.
     */
    @UiThread
    void initAdapter() {
        // The user's agent quota is formatted into the tip string's placeholder.
        failTip.setText(String.format(myNoPlacesFailTip, shopAgentReplaceModel.getAgentQuota()));

        quickAdapter = new QuickAdapter<ShopAgentReplaceListModel>(this, R.layout.re_agent_shop_list_item, shopAgentReplaceModel.getReplaceList()) {
            @Override
            protected void convert(BaseAdapterHelper helper, final ShopAgentReplaceListModel item) {
                helper.setText(R.id.shop_name, item.getName());
                helper.setText(R.id.product_agent_price, String.valueOf(item.getSumAgentPrice()));
                ImageView shop_logo = (ImageView) helper.getView().findViewById(R.id.shop_logo);
                if (item.getLogoUrl() != null) {
                    ImageUtil.loadImage(ShopAgentFailActivity.this, item.getLogoUrl(), shop_logo);
                } else {
                    shop_logo.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
                }
                //添加替换按钮监听事件
                Button replace = (Button) helper.getView().findViewById(R.id.replace);
                // Each row's listener captures that row's own item, so a tap replaces exactly the
                // shop shown in that row.
                replace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replaceAgent(item);
                    }
                });
            }
        };
        LvAgentShop.setAdapter(quickAdapter);
    }

    @Background
    void loadAgentShop() {
        // Called with an empty QueryParameter, so the request carries no shopId. On error only a
        // toast is shown and the list stays empty.
        agentShopService.replaceShopList(new QueryParameter(), new AbstractCallBack<ShopAgentReplaceModel>() {
            @Override
            public void successful(ShopAgentReplaceModel shopAgentReplaceModel, Response response) {
                ShopAgentFailActivity.this.shopAgentReplaceModel = shopAgentReplaceModel;
                initAdapter();
            }

            @Override
            public void error(MyNetWorkError myNetWorkError) {
                UIHelper.ToastMessage(ShopAgentFailActivity.this, myNetWorkError.errorStr);
            }
        });
    }

    /**
     * Opens a confirm dialog in which only btn_true sends the replace request, while btn_false
     * just dismisses it.
     */
    void replaceAgent(final ShopAgentReplaceListModel item) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // The buttons and texts are looked up on the window after this call, since they belong to
        // this layout.
        window.setContentView(R.layout.agent_helper_del_dialog_view);

        Button btnTrue = (Button) window.findViewById(R.id.btn_true);
        TextView title = (TextView) window.findViewById(R.id.title);
        TextView txt = (TextView) window.findViewById(R.id.txt);
        title.setText(R.string.agent_helper_replace_agent);
        txt.setText(R.string.agent_helper_dialog_replace_txt);
        btnTrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the listed shop's id first and this screen's shopId second.
                agentShopService.replace(new QueryParameter(item.getShopId(), ShopAgentFailActivity.this.shopId), new AbstractCallBack<Object>() {
                    @Override
                    public void successful(Object o, Response response) {
                        alertDialog.dismiss();
                        // Passes null where the details screen passes the server's returned
                        // string.
                        UIHelper.showShopAgentSuccessActivity(ShopAgentFailActivity.this, shopId, null, isFirst);
                        finish();
                    }

                    @Override
                    public void error(MyNetWorkError myNetWorkError) {
                        // The quota error opens the quota screen. Any other error is shown as a
                        // toast and leaves this screen and the dialog as they are.
                        if("error.agent.shop_agent_quota_not_enough".equals(myNetWorkError.errorStr))
                        {
                            alertDialog.dismiss();
                            UIHelper.showShopAgentFailActivity(ShopAgentFailActivity.this, shopId, isFirst,2);
                            finish();
                        }
                        else
                        {
                            UIHelper.ToastMessage(ShopAgentFailActivity.this, myNetWorkError.errorStr);
                        }

                    }
                });
            }
        });
        Button btnFalse = (Button) window.findViewById(R.id.btn_false);
        btnFalse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Click(R.id.black_shop)
    void blackShop() {
        backClick();
    }


    @Click(R.id.iv_back)
    void backClick() {
        tv_title.setEnabled(false);
        // Runs for the back arrow, black_shop and the system back, opening the shop page for
        // shopId before closing.
        UIHelper.showShop(this, shopId);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super already finishes this activity; backClick still opens the shop page afterwards.
        super.onBackPressed();
        backClick();
    }


}
