/*
 * Shows one product's details, loaded by productId, and handles the actions on that page: follow,
 * share, chat, cart, buy and shop. After the views are ready, loadProductDetail fetches the
 * product and stores it in productModel. It then fills the image pager and the text fields, checks
 * the follow state, builds the share URL and runs any pending scan-share step. Background methods
 * send network calls, and @UiThread methods touch the views. The click handlers read the shared
 * fields productModel, isAttentive, detailUrl and agentNo, so most of them depend on the load
 * having finished.
 */
package com.eltatix.szapp.ui.viscidityproduct;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.ImageViewPageAdapter;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.ChatSourceType;
import com.eltatix.szapp.enums.InternalLinkType;
import com.eltatix.szapp.model.Browsed;
import com.eltatix.szapp.model.DetailProductModel;
import com.eltatix.szapp.model.FriendAgents;
import com.eltatix.szapp.model.MessageParameterModel;
import com.eltatix.szapp.progress.ProgressDialog;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentService;
import com.eltatix.szapp.service.AttentionService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.ProductService;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.ShareService;
import com.eltatix.szapp.ui.MainActivity_;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.ui.common.ShareOutPopWindow;
import com.eltatix.szapp.ui.product.DetailParameterActivity_;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;
import com.eltatix.szapp.wxapi.ShareContentWebPage;
import com.eltatix.szapp.wxapi.WXShareManager;
import com.viewpagerindicator.LinePageIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

@EActivity(R.layout.viscidity_product_details)
public class ProductDetails extends BaseActivity {
    /**
     * Request code passed to the login screen when an anonymous user taps follow.
     */
    private static final int REQUEST_CODE_ATTENTION = 2;
    /**
     * Request code for the login screen opened from the share popup's login check.
     */
    private static final int HILOGIN = 9;
    @App
    BaseApplication application;

    @ViewById(R.id.viewPagerIndicator)
    LinePageIndicator viewPagerIndicator;

    @ViewById(R.id.photoView)
    ViewPager photoView;

    @ViewById(R.id.rl_vp)
    RelativeLayout rl_vp;

    @ViewById(R.id.tv_product_detail_name)
    TextView tv_name;

    @ViewById(R.id.tv_product_detail_sale_num)
    TextView tv_sale_num;

    @ViewById(R.id.tv_product_detail_price)
    TextView tv_price;

    @ViewById(R.id.ll_product_detail_original_price)
    LinearLayout ll_product_detail_original_price;

    @ViewById(R.id.tv_product_detail_original_price)
    TextView tv_original_price;

    @ViewById(R.id.tv_activity_icon)
    TextView tv_activity_icon;

    @ViewById(R.id.tv_mobile_icon)
    TextView tv_mobile_icon;

    @ViewById(R.id.tv_agent_icon)
    TextView tv_agent_icon;

    @ViewById(R.id.tv_product_detail_logistics_price)
    TextView tv_logistics_price;

    @ViewById(R.id.fab)
    FloatingActionButton mFab;

    @ViewById(R.id.imageNumber)
    TextView imageNumber;

    @ViewById(R.id.item_2)
    TextView item_2;

    @ViewById(R.id.item_3)
    TextView tv_attention;

    @ViewById(R.id.header_right_customer)
    ImageView liveChat;

    @ViewById(R.id.header_right_icon)
    ImageView shoppingCar;

    @ViewById(R.id.header_title)
    TextView headerTitle;

    @StringRes(R.string.product_detail_sale_num)
    String saleNumStr;

    @Extra
    long productId;

    @StringRes(R.string.RMB)
    String priceStr;

    @StringRes(R.string.product_detail_original_price)
    String originalPriceStr;

    @StringRes(R.string.product_detail_logistics_price)
    String logisticsPriceStr;

    @StringRes(R.string.product_care)
    String attention;

    @StringRes(R.string.cancel_care)
    String cancel_attention;
    @ViewById(R.id.hasagent)
    RelativeLayout rlHasAgent;
    @ViewById(R.id.off1)
    TextView off1;
    @ViewById(R.id.off2)
    TextView off2;
    @ViewById(R.id.off3)
    TextView off3;

    /**
     * Built in the handler only after the main image has been downloaded for a WeChat share.
     */
    private ShareContentWebPage webPage;
    /**
     * Follow state shown by the follow button. It stays false for anonymous users and when the
     * follow query fails.
     */
    private boolean isAttentive = false;

    private ProgressDialog progressDialog;
    private AgentService agentService;
    private NumberFormat format;
    private ProductService productService;
    private AttentionService attentionService;
    /**
     * Null until loadProductDetail succeeds. Click handlers that read it can run before then, and
     * only shareProduct guards against that.
     */
    private DetailProductModel productModel;
    private SlidingMenu slidingMenu;
    /**
     * Comes in as an extra, can be replaced by shareToHi, and is forwarded to the cart and buy
     * screens.
     */
    @Extra
    String agentNo;
    /**
     * Headers sent with the embedded detail page request, filled in afterViews.
     */
    final Map<String, String> extraHeaders = new HashMap<String, String>();
    /**
     * Share link set by addAgentNo. It stays null until that background step has run.
     */
    String detailUrl;
    /**
     * Lets the embedded detail page load only until its first page finishes, so reopening the
     * sliding panel does not reload it.
     */
    boolean isWebLoad = true;
    private ShareService shareService;

    @AfterInject
    void afterInject() {
        // Services are created before the views are bound, so afterViews and the background calls
        // can use them right away.
        agentService = CcmallClient.createService(AgentService.class);
        productService = CcmallClient.createService(ProductService.class);
        attentionService = CcmallClient.createService(AttentionService.class);
        shareService = CcmallClient.createService(ShareService.class);
    }

    @AfterViews
    void afterViews() {
        progressDialog = new ProgressDialog(this);
        // Makes the image pager container square by setting its height to the screen width.
        LinearLayout.LayoutParams lp_rl_vp = (LinearLayout.LayoutParams) rl_vp.getLayoutParams();
        lp_rl_vp.height = Utils.getScreenWidth(this);
        rl_vp.setLayoutParams(lp_rl_vp);
        format = NumberFormat.getInstance();
        headerTitle.setText("商品详情");
        liveChat.setVisibility(View.VISIBLE);
        shoppingCar.setVisibility(View.VISIBLE);
        liveChat.setImageResource(R.drawable.detail_livechat_icon);
        shoppingCar.setImageResource(R.drawable.detail_shoppingcart_icon);
        slidingMenu = (SlidingMenu) findViewById(R.id.expanded_menu);
        slidingMenu.setRefreshListener(new SlidingMenu.SwitchListener() {
            @Override
            public void onWebViewOpenOrClose(boolean ispageOne) {
                // The floating button is hidden while the first page of the sliding menu is shown,
                // and shown otherwise.
                if (ispageOne) {
                    mFab.setVisibility(View.GONE);

                } else {
                    mFab.setVisibility(View.VISIBLE);
                }
            }
        });

        extraHeaders.put("Accept", "application/json");
        extraHeaders.put("accept-Language", "zh-cn");
        extraHeaders.put("user-agent", String.format("ELTATIX 1.0/MOBILE (Android %s)", Build.VERSION.RELEASE));

        slidingMenu.setWebViewListener(new SlidingMenu.WebViewListener() {
            @Override
            public void setWebViewUrlListener(ViscidityWebView detailsPageWebView) {
                // The URL has the form detail base + productId + "/detail". For id 42 that is base
                // + "42/detail".
                if (isWebLoad)
                    detailsPageWebView.loadUrl(UIHelper.getProductDetailUrl(ProductDetails.this) +
                            productId + "/detail", extraHeaders);

                // The client is set after the load starts, and its only job is to clear isWebLoad
                // once a page finishes.
                detailsPageWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        isWebLoad = false;
                        super.onPageFinished(view, url);
                    }

                });
            }
        });


        // Loading starts last, after the listeners and the progress dialog exist, because its
        // callbacks use them.
        loadProductDetail();
    }


    @UiThread
    public void share() {
        // A preference flag drives a two-step scan-share flow. The value "SCANCAPTURESHARE" starts
        // a WeChat share of the product image. The value "SCANCAPTURESHARESUCCESS" reports the
        // share to the server and clears the flag. Any other value, including empty, does nothing.
        String type = SharedPrefsUtil.getStringValue(this, "SCANCAPTURESHARE", "");
        if (!TextUtils.isEmpty(type)) {
            if ("SCANCAPTURESHARE".equals(type)) {
                progressDialog.show();
                // The image download runs on a plain thread, and the handler hides the dialog when
                // it reports back.
                new Thread(networkTask).start();
            } else if ("SCANCAPTURESHARESUCCESS".equals(type)) {
                // The chance id defaults to -1 when it was never stored.
                Long productDiscountChanceId = SharedPrefsUtil.getLongValue(this, "productDiscountChanceId", -1);
                boolean shareHi = SharedPrefsUtil.getBooleanValue(this, "shareHi", false);
                shareToHi(productId, productDiscountChanceId, shareHi);
                // Only the success branch clears the flag here. In the first branch the flag is
                // still set when the handler reads it, so the handler closes this screen after
                // sharing.
                SharedPrefsUtil.putStringValue(this, "SCANCAPTURESHARE", "");
            }
        }

    }

    @Background
    public void shareToHi(final long pId, final Long chanceId, final boolean shareHi) {
        // On success the returned agent number replaces agentNo, so later cart or buy actions
        // carry it. Failures are only logged.
        shareService.productShared(new QueryParameter(pId, chanceId, shareHi), new AbstractCallBack<FriendAgents>() {
            @Override
            public void successful(FriendAgents friendAgents, Response response) {
                agentNo = friendAgents.getAgentNo();
            }

            @Override
            public void error(MyNetWorkError error) {
                Log.e("shareToHi", error.errorStr);
            }
        });
    }


    /*********************分享商品到微信
     **/
    Handler handler = new Handler() {
        // The handler is created during field setup on the main thread, so messages from
        // networkTask arrive on the main thread. The dialog is hidden for both message 1
        // (downloaded) and message 0 (failed). Only message 1 goes on to share.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.hide();
            //判断下载是否完成
            if (msg.what == 1) {
                Log.e("handleMessage", "图片已下载");
                // The shared link is the detail base URL followed by the product id, with the
                // product name as title and an empty description.
                webPage = new ShareContentWebPage(UIHelper.getProductDetailUrl(ProductDetails.this) +
                        String.valueOf(productModel.getId()), productModel.getName(), "");
                webPage.setBitmap(bitmap);
                WXShareManager shareManager = WXShareManager.getInstance(ProductDetails.this);
                shareManager.shareByWeixin(webPage, 3, 1);
                // The shared product id is saved to preferences before this screen may be closed.
                SharedPrefsUtil.putLongValue(ProductDetails.this, "productId", productId);
                // The screen closes only when the share came from the scan flow, because share()
                // has not cleared the flag in that branch.
                if ("SCANCAPTURESHARE".equals(SharedPrefsUtil.getStringValue(ProductDetails.this, "SCANCAPTURESHARE", ""))) {
                    finish();
                }
            }
        }
    };
    /**
     * Written by the download thread and read by the handler. The handler runs after
     * sendEmptyMessage(1), so it sees the decoded image.
     */
    private Bitmap bitmap;
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // 下载商品主图，完成后通知 handler
            try {
                // Reads productModel, so it must only start after the product has loaded, which
                // share() ensures.
                URL url = new URL(productModel.getImageUrl());
                InputStream is = url.openStream();
                bitmap = BitmapFactory.decodeStream(is);
                handler.sendEmptyMessage(1);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                // Sending 0 on failure still lets the handler hide the progress dialog.
                handler.sendEmptyMessage(0);
            }
        }
    };


    @Background
    void loadProductDetail() {
        // Queries by product id and the member's region. Both a null result and an error show a
        // toast and close the screen.
        productService.getDetail(new QueryParameter(productId, application.getMemberRegion()), new AbstractCallBack<DetailProductModel>() {
            @Override
            public void successful(DetailProductModel detailProductModel, Response response) {
                if (detailProductModel == null) {
                    UIHelper.ToastMessage(ProductDetails.this, "商品不存在，可能已被删除！");
                    blackClick();
                } else {
                    // productModel must be set before the display, share-link and share steps
                    // below, because they all read it.
                    productModel = detailProductModel;
                    // Logged-in users get their follow state fetched. Anonymous users get the
                    // product saved to the browse history instead.
                    if (application.getIsLogin()) {
                        isAttentive();
                    } else {
                        Browsed.saveBrowsed(productId);
                    }

                    showProductImages();
                    showProductDetail();
                    addAgentNo();
                    share();
                }
            }

            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(ProductDetails.this, error.errorStr);
                blackClick();
            }
        });
    }

    @Click(R.id.item_2)
    void shareProduct() {
        // Taps before the product has loaded are ignored.
        if (productModel == null) {
            return;
        }
        // The button is disabled only while the popup is built, and re-enabled before this method
        // returns.
        item_2.setEnabled(false);

        ShareOutPopWindow shareOutPopWindow = new ShareOutPopWindow(this,
                String.valueOf(productModel.getId()),
                detailUrl,
                productModel.getName(), "10足鞋库，10足把握卖好鞋", productModel.getImageUrl(), InternalLinkType.PRODUCT);
        shareOutPopWindow.showAtLocation((View) findViewById(R.id.rl_product_detail), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        shareOutPopWindow.setOnTopbarClickListener(new ShareOutPopWindow.LoginListen() {
            @Override
            public boolean gotoLogin() {
                if (application.getIsLogin())
                    return true;
                else {
                    UIHelper.showLoginForRe(ProductDetails.this, HILOGIN);
                    return false;
                }
            }
        });
        // Shows the dimmed background view that sits behind the popup.
        findViewById(R.id.shareOutPopWindow_blackground_View).setVisibility(View.VISIBLE);

        item_2.setEnabled(true);
    }

    @Background
    void addAgentNo() {
        // Starts from base + productId. For a logged-in member whose agent covers this product,
        // "/" + the member's agent number is appended. With id 42 and agent number N, the link
        // becomes base + "42/N". If the check fails, the link stays without the suffix.
        detailUrl = UIHelper.getProductDetailUrl(ProductDetails.this) + productId;
        if (application.getIsLogin()) {
            agentService.isAgentedProduct(new QueryParameter(productId), new AbstractCallBack<Boolean>() {
                @Override
                public void successful(Boolean aBoolean, Response response) {
                    if (aBoolean) {
                        detailUrl = detailUrl + "/" + application.getMemberModel().getAgent().getAgentNo();
                    }
                }

                @Override
                public void error(MyNetWorkError error) {
                }
            });
        }
    }

    @Background
    void isAttentive() {
        // Errors are ignored, so the button keeps the "follow" state.
        attentionService.isAttentd(new QueryParameter(productId), new AbstractCallBack<Boolean>() {
            @Override
            public void successful(Boolean flag, Response response) {
                isAttentive = flag;
                showProductAttention();
            }

            @Override
            public void error(MyNetWorkError error) {
            }
        });
    }

    @UiThread
    void showProductAttention() {
        // A followed product shows the selected icon with the cancel label. Otherwise it shows the
        // plain icon with the follow label.
        Drawable drawable_top;
        if (isAttentive) {
            drawable_top = getResources().getDrawable(R.drawable.concerns_icon_selected);
            tv_attention.setText(cancel_attention);
        } else {
            drawable_top = getResources().getDrawable(R.drawable.concerns_icon);
            tv_attention.setText(attention);
        }
        // setCompoundDrawables draws the drawable with its own bounds, so the bounds must be set
        // to its size first or it would not appear.
        drawable_top.setBounds(0, 0, drawable_top.getMinimumWidth(), drawable_top.getMinimumHeight());
        tv_attention.setCompoundDrawables(null, drawable_top, null, null);
    }

    @Click(R.id.item_3)
    void attentionClickListener() {
        if (application.getIsLogin()) {
            // Sends the current state so the server can reverse it. The local flag is flipped only
            // on success, and errors leave the button unchanged.
            attentionService.reverse(new QueryParameter(productId, isAttentive), new AbstractCallBack<Boolean>() {
                @Override
                public void successful(Boolean result, Response response) {
                    isAttentive = !isAttentive;
                    showProductAttention();
                    UIHelper.ToastMessage(ProductDetails.this, isAttentive ? "关注商品成功！" : "取消关注商品成功！");
                }

                @Override
                public void error(MyNetWorkError error) {

                }
            });
        } else {
            // Anonymous users go to login with REQUEST_CODE_ATTENTION instead.
            UIHelper.showLoginResult(this, REQUEST_CODE_ATTENTION);
        }
    }

    @UiThread
    void showProductImages() {
        String[] imageUris;
        // The main image always comes first, followed by any secondary images. With 2 secondary
        // URLs the array holds 3 entries: index 0 is the main image, and indexes 1 and 2 are the
        // secondaries, shifted by one.
        if (productModel.getSecondaryImageUrls() != null) {
            imageUris = new String[productModel.getSecondaryImageUrls().length + 1];
            imageUris[0] = productModel.imageUrl;
            int length = productModel.getSecondaryImageUrls().length;
            for (int i = 1; i <= length; i++) {
                imageUris[i] = productModel.getSecondaryImageUrls()[i - 1];
            }
        } else {
            imageUris = new String[1];
            imageUris[0] = productModel.imageUrl;
        }
        // The adapter also gets the counter view so it can show the image position.
        photoView.setAdapter(new ImageViewPageAdapter(imageUris, imageNumber, ProductDetails.this));
        // The indicator starts on the first page, the main image.
        viewPagerIndicator.setViewPager(photoView, 0);
    }

    @UiThread
    void showProductDetail() {
        tv_name.setText(productModel.getName());

        tv_sale_num.setText(String.format(saleNumStr, productModel.getSaleNum()));

        // The price is only written when it is above zero. A zero price leaves the layout's
        // default text.
        if (productModel.getPrice().compareTo(BigDecimal.ZERO) == 1) {
            tv_price.setText(String.format(priceStr, productModel.price));
        }

        // The original price row is hidden by default. It is shown with strike-through text only
        // when the original price is above zero.
        if (productModel.getOriginalPrice().compareTo(BigDecimal.ZERO) == 1) {
            ll_product_detail_original_price.setVisibility(View.VISIBLE);
            tv_original_price.setText(String.format(priceStr, productModel.getOriginalPrice()));
            tv_original_price.getPaint().setFlags(tv_original_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        tv_activity_icon.setVisibility(productModel.isHasActivity() ? View.VISIBLE : View.GONE);
        tv_mobile_icon.setVisibility(productModel.isHasMobilePrice() ? View.VISIBLE : View.GONE);
        tv_agent_icon.setVisibility(productModel.isHasAgent() ? View.VISIBLE : View.GONE);
        // A missing or non-positive logistics price shows the product_detail_baoyou string instead
        // of an amount.
        if (productModel.logisticsPrice != null && productModel.logisticsPrice.compareTo(BigDecimal.ZERO) == 1) {
            tv_logistics_price.setText(String.format(logisticsPriceStr, productModel.logisticsPrice));
        } else {
            tv_logistics_price.setText(R.string.product_detail_baoyou);
        }

        if (productModel.isHasAgent()) {
            TextView tv_2 = (TextView) findViewById(R.id.tv_2);
            TextView privilege = (TextView) findViewById(R.id.privilege);
            String sharePriceStr = "";
            // Builds the agent price range. A minimum of zero or less shows "￥0.00". The maximum
            // is appended only when it is above zero and above the minimum. For example, min 10.00
            // and max 15.00 gives "￥10.00 - ￥15.00", while max equal to min gives "￥10.00".
            if (productModel.getAgentDiscountMinPrice().compareTo(BigDecimal.ZERO) == 1) {
                sharePriceStr = "￥" + productModel.getAgentDiscountMinPrice();
            } else {
                sharePriceStr = "￥0.00";
            }
            if (productModel.getAgentDiscountMaxPrice().compareTo(BigDecimal.ZERO) == 1) {
                if (productModel.getAgentDiscountMaxPrice().compareTo(productModel.getAgentDiscountMinPrice()) == 1) {
                    sharePriceStr += " - ￥" + productModel.getAgentDiscountMaxPrice();
                }
            }
            privilege.setText(sharePriceStr);
            tv_2.getPaint().setFakeBoldText(true); // 设置字体的粗体
            // The agent section is shown only for products that have an agent.
            rlHasAgent.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.header_right_customer)
    void goToMessage() {
        if (application.getIsLogin()) {
            // Passes the shop and product data to the chat screen, so the product can be shown
            // with the conversation. Anonymous users are sent to login.
            MessageParameterModel messageParameterModel = new MessageParameterModel();
            messageParameterModel.setShopId(productModel.getShop().getId());
            messageParameterModel.setMerchantId(productModel.getShop().getMerchantId());
            messageParameterModel.setShopName(productModel.getShop().getName());
            messageParameterModel.setChatSourceType(ChatSourceType.PRODUCT);

            messageParameterModel.setProductId(productId);
            messageParameterModel.setProductName(productModel.name);
            messageParameterModel.setProductPrice(productModel.price);
            messageParameterModel.setProductImageUrl(productModel.imageUrl);
            UIHelper.showMessageActivity(this, messageParameterModel);
        } else {
            UIHelper.showLogin(this);
        }
    }

    @Click(R.id.header_right_icon)
    void showCart() {
        // Opens the main screen on its cart tab with a back button.
        MainActivity_.intent(this).hasBack(true).currentTab("TAB_CART").start();
    }

    @Click(R.id.from_shop_title)
    void showShop() {
        UIHelper.showShop(this, productModel.getShop().id);
    }

    @Click(R.id.tv_join_cart)
    void joinCart() {
        if (application.getIsLogin()) {
            // The add-to-cart and buy actions open the same parameter screen. buyFlag is 0 here
            // and 1 in payBuy, and agentNo is forwarded either way.
            DetailParameterActivity_.intent(this).productId(productId).buyFlag(0).agentNo(agentNo).start();
        } else {
            UIHelper.showLogin(this);
        }

    }

    @Click(R.id.tv_payBuy)
    void payBuy() {
        if (application.getIsLogin()) {
            DetailParameterActivity_.intent(this).productId(productId).buyFlag(1).agentNo(agentNo).start();
        } else {
            UIHelper.showLogin(this);
        }
    }

    @Click(R.id.fab)
    void fabClick() {
        // Toggles the sliding menu between its first page and the embedded detail page. Its
        // listener updates the floating button.
        slidingMenu.toggleMenu();
    }

    @Click(R.id.header_back_black)
    void blackClick() {
        // Also used to close the screen when the product cannot be loaded.
        finish();
    }
}
