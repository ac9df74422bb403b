/*
 * Shows one product by id: it fetches the product in the background, then loads its web detail
 * page, image pager, favourite state and a right-hand sliding menu where the user picks norms,
 * quantity and an agent number. The fetched productModel is shared state that the init,
 * showSliding, showProductImages and share steps all read, so they run only after loadProduct
 * succeeds. Confirming the menu either adds to the cart or fetches the default address and submits
 * an order, depending on buyFlag. Login screens, the address screen and the agent picker come back
 * through request codes whose handlers resume the interrupted action, and stored preference flags
 * drive a one-shot WeChat share of the product page.
 */
package com.eltatix.szapp.ui.product;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.ImageViewPageAdapter;
import com.eltatix.szapp.adapter.NormsAdapter;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.InternalLinkType;
import com.eltatix.szapp.model.AddressModel;
import com.eltatix.szapp.model.CartProductModel;
import com.eltatix.szapp.model.DetailProductModel;
import com.eltatix.szapp.model.FriendAgents;
import com.eltatix.szapp.model.ProductItemModel;
import com.eltatix.szapp.model.ShopModel;
import com.eltatix.szapp.progress.ProgressDialog;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AddressService;
import com.eltatix.szapp.service.AttentionService;
import com.eltatix.szapp.service.CartService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.OrderService;
import com.eltatix.szapp.service.ProductService;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.ShareService;
import com.eltatix.szapp.ui.MainActivity_;
import com.eltatix.szapp.ui.base.BaseFragment;
import com.eltatix.szapp.ui.common.SelectAgentActivity_;
import com.eltatix.szapp.ui.common.ShareOutPopWindow;
import com.eltatix.szapp.ui.my.AddAddressActivity_;
import com.eltatix.szapp.ui.order.PlaceOrderActivity_;
import com.eltatix.szapp.ui.shop.ShopAgentInformationActivity_;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;
import com.eltatix.szapp.view.CustomDialogFragment;
import com.eltatix.szapp.view.CustomDialogFragment_;
import com.eltatix.szapp.view.MyListView;
import com.eltatix.szapp.wxapi.ShareContentWebPage;
import com.eltatix.szapp.wxapi.WXShareManager;
import com.viewpagerindicator.LinePageIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.DrawableRes;
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

@EActivity(R.layout.detail_network_view)
@WindowFeature({Window.FEATURE_NO_TITLE})
@SuppressLint("SetJavaScriptEnabled")
public class DetailNetWorkActivity extends BaseFragment {

    // Each code pairs a started screen with its @OnActivityResult handler below: PAY with the
    // add-address screen, AGENT with the agent picker, and ATTENTION, PAY_BY_LOGIN and HILOGIN
    // with login screens.
    private static final int REQUEST_CODE_PAY = 1;
    private static final int REQUEST_CODE_ATTENTION = 2;
    private static final int REQUEST_CODE_AGENT = 3;
    private static final int REQUEST_CODE_PAY_BY_LOGIN = 8;
    private static final int HILOGIN = 9;

    // Filled from the launching intent; productId keys every product, favourite, share and order
    // request, and agentNo, when not blank, is prefilled as the agent text in the menu.
    @Extra
    String agentNo;
    @Extra
    long productId;
    @Extra
    int activityFlag = 1;
    @App
    BaseApplication application;

    // priceStr and stockStr are format strings given one argument each, the price and the stock
    // count.
    @StringRes(R.string.agent_dis)
    String agentDisStr;
    @StringRes(R.string.RMB)
    String priceStr;
    @StringRes(R.string.product_care)
    String attention;
    @StringRes(R.string.cancel_care)
    String cancel_attention;
    @StringRes(R.string.product_detail_stock)
    String stockStr;
    @StringRes(R.string.product_detail_share_price)
    String shareStr;

    // Plus and minus icons in their normal state and at their limit state (stock maximum reached,
    // quantity at one).
    @DrawableRes(R.drawable.plussign_icon)
    Drawable addIcon;
    @DrawableRes(R.drawable.minus_icon)
    Drawable cutIcon;
    @DrawableRes(R.drawable.maximum_icon)
    Drawable addedIcon;
    @DrawableRes(R.drawable.minusend_icon)
    Drawable cutedIcon;
    @DrawableRes(R.drawable.default_image)
    Drawable defaultImage;

    // Dimming view made visible while the sliding menu is open and hidden when it closes.
    @ViewById(R.id.product_detail_bg)
    View bgView;
    @ViewById(R.id.wv_product_detail)
    WebView wv_product_detail;
    @ViewById
    RelativeLayout rl_vp;
    @ViewById(R.id.viewPagerIndicator)
    LinePageIndicator viewPagerIndicator;
    @ViewById(R.id.photoView)
    ViewPager photoView;
    @ViewById(R.id.tv_product_detail_concern)
    TextView tv_attention;
    @ViewById(R.id.btn_product_detail_cart)
    Button btn_cart;
    @ViewById(R.id.btn_product_detail_pay)
    Button btn_pay;
    @ViewById(R.id.imageNumber)
    TextView imageNumber;

    // Service proxies created once in afterInject and used from background methods and button
    // handlers.
    private ProductService productService;
    private AttentionService attentionService;
    private CartService cartService;
    private AddressService addressService;
    private OrderService orderService;
    private ShareService shareService;

    private NumberFormat format;
    // Local copy of whether the user follows the product; sent to the server on toggle and flipped
    // only after the server reports success.
    private boolean isAttentive = false;
    // Share payload built in the handler after the product image has been downloaded.
    private ShareContentWebPage webPage;
    private ProgressDialog progressDialog;

    private SlidingMenu slidingMenu;
    CustomDialogFragment cdf;
    // Set once the product request returns a non-null model; every menu, pager and share method
    // reads it, so they are only reached after that.
    private DetailProductModel productModel;
    private View llAgent;
    private TextView tvProductStock;
    private ImageButton ibAdd;
    private ImageButton ibCut;
    private TextView tvAgentNo;
    private TextView tvAgentPrice;
    private TextView tvAgentHelp;
    private ImageView ivProductImage;
    private TextView tvProductPrice;
    private TextView tvProductName;
    private EditText etNum;
    private ImageButton ivSelectFriends;
    private Button btnConfirm;
    private MyListView mlvNormListView;
    // Only created for products that have norms; a null adapter means the single-item path in
    // showSliding and confirmListener.
    private NormsAdapter normAdapter;
    private TextView tvSizeDiffStr;
    // Stock of the current selection, set by initNormByStock; the quantity buttons and
    // confirmListener cap the quantity at this value.
    private int stockNumber = 0;
    // Written by the networkTask thread and read by the main-thread handler after the message it
    // sends.
    private Bitmap bitmap;
    // 0 makes the confirm button add to the cart; any other value sends the selection through
    // addBuy to place an order.
    private int buyFlag = 0;

    // Runs after injection and before afterViews, so the services exist when loadProduct is first
    // called.
    @AfterInject
    void afterInject() {
        productService = CcmallClient.createService(ProductService.class);
        attentionService = CcmallClient.createService(AttentionService.class);
        cartService = CcmallClient.createService(CartService.class);
        addressService = CcmallClient.createService(AddressService.class);
        orderService = CcmallClient.createService(OrderService.class);
        shareService = CcmallClient.createService(ShareService.class);
    }

    // @TargetApi covers setDisplayZoomControls, which exists from Honeycomb on.
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @AfterViews
    void afterViews() {
        // The dialog stays up until the web page starts loading, a load error arrives, or the
        // share handler runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.show();

        // 设置ViewPager也代码的方式
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_vp.getLayoutParams();
        // Makes the image pager square: on a 1080-pixel-wide screen it becomes 1080 pixels tall;
        // the cast requires the pager's parent to be a LinearLayout.
        params.height = Utils.getScreenWidth(this);
        rl_vp.setLayoutParams(params);

        WebSettings settings = wv_product_detail.getSettings();
        /**
         * 定义HTML文档的字符编码，告诉webView用什么编码显示页面
         */
        settings.setDefaultTextEncodingName("utf-8");
        /**
         * 设置将布局的宽在WebView中进行自适应
         */
        settings.setUseWideViewPort(false);
        /**
         * 设置缩放比例
         */
        settings.setLoadWithOverviewMode(true);
        // JavaScript is needed for the page to call the product_detail object that init attaches;
        // zoom works by gesture since the on-screen controls are hidden.
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDisplayZoomControls(false);
        wv_product_detail.setHorizontalScrollBarEnabled(false);
        wv_product_detail.setVerticalScrollBarEnabled(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadsImagesAutomatically(true);

        format = NumberFormat.getInstance();
        // The sliding menu and its views must exist before loadProduct's success path fills them
        // in showSliding.
        initSlidingMenu();
        loadProduct();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing child views and destroying the WebView frees its resources once the screen is
        // gone.
        wv_product_detail.removeAllViews();
        wv_product_detail.destroy();
    }

    // Runs once per stored flag, after the product loads: SCANCAPTURESHARE downloads the image and
    // shares the page to WeChat, while SCANCAPTURESHARESUCCESS reports the share to the server
    // through shareToHi.
    @UiThread
    public void share() {
        String type = SharedPrefsUtil.getStringValue(this, "SCANCAPTURESHARE", "");
        if(!TextUtils.isEmpty(type)) {
            if("SCANCAPTURESHARE".equals(type)) {
                progressDialog.show();

                new Thread(networkTask).start();
            } else if ("SCANCAPTURESHARESUCCESS".equals(type)) {
                // A missing chance id reads as -1, and shareHi defaults to false.
                Long productDiscountChanceId = SharedPrefsUtil.getLongValue(this, "productDiscountChanceId", -1L);
                shareToHi(productId, productDiscountChanceId, SharedPrefsUtil.getBooleanValue(this, "shareHi", false));
            }

            // Clearing the flag keeps the same share from repeating when the product is loaded
            // again.
            SharedPrefsUtil.putStringValue(this, "SCANCAPTURESHARE", "");
        }
    }

    // Loads the detail page for productId: the base detail URL, then the id, then ?fromOS=android,
    // so id 42 ends in 42?fromOS=android, sent with JSON, Chinese-language and app user-agent
    // headers.
    @UiThread
    void init() {
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Accept", "application/json");
        extraHeaders.put("accept-Language", "zh-cn");
        extraHeaders.put("user-agent", String.format("ELTATIX 1.0/MOBILE (Android %s)", Build.VERSION.RELEASE));

        wv_product_detail.loadUrl(UIHelper.getProductDetailUrl(this) + productId + "?fromOS=android", extraHeaders);
        wv_product_detail.setWebViewClient(new WebViewClient() {
                                               @Override
                                               public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                   // Only the app's own pages get its headers and the product_detail interface;
                                                   // a link to another site opens in the browser.
                                                   if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(UIHelper.getProductDetailUrl(DetailNetWorkActivity.this)).getHost())) {
                                                       startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                                       return true;
                                                   }
                                                   // Reloading same-host links here keeps the extra
                                                   // headers, which the WebView would not add on its
                                                   // own navigation.
                                                   view.loadUrl(url, extraHeaders);
                                                   return true;
                                               }

                                               @Override
                                               public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                                   // The first page start ends the loading dialog shown
                                                   // in afterViews.
                                                   progressDialog.hide();

                                                   // The page's JavaScript reaches the app through an
                                                   // object named product_detail, built with the
                                                   // current productModel and application.
                                                   wv_product_detail.addJavascriptInterface(new DetailJsInterFace(
                                                           DetailNetWorkActivity.this, productModel, application), "product_detail");
                                               }

                                               @Override
                                               public void onPageFinished(WebView view, String url) {

                                               }
                                           }

        );
    }

    // Builds a right-hand menu from fragment_norms that only code can open, because touch on the
    // content is disabled; it is attached over the activity content and its views are looked up
    // once and kept in fields.
    @UiThread
    void initSlidingMenu() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setFadeDegree(0.25f);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.fragment_norms);

        ivProductImage = (ImageView) slidingMenu.findViewById(R.id.iv_norm_product_img);
        tvProductName = (TextView) slidingMenu.findViewById(R.id.iv_norm_product_name);
        tvProductPrice = (TextView) slidingMenu.findViewById(R.id.iv_norm_product_total_price);
        tvSizeDiffStr = (TextView) slidingMenu.findViewById(R.id.tv_size_diff_str);
        mlvNormListView = (MyListView) slidingMenu.findViewById(R.id.normList);
        tvProductStock = (TextView) slidingMenu.findViewById(R.id.tv_norm_product_stock);
        ibCut = (ImageButton) slidingMenu.findViewById(R.id.quantitySubtract);
        ibAdd = (ImageButton) slidingMenu.findViewById(R.id.quantityPlus);
        etNum = (EditText) slidingMenu.findViewById(R.id.quantityNum);

        llAgent = slidingMenu.findViewById(R.id.ll_norm_product_agent);

        tvAgentNo = (TextView) slidingMenu.findViewById(R.id.agentNO);
        ivSelectFriends = (ImageButton) slidingMenu.findViewById(R.id.ib_select_friends);
        tvAgentPrice = (TextView) slidingMenu.findViewById(R.id.agentPrice);
        tvAgentHelp = (TextView) slidingMenu.findViewById(R.id.tv_agent_help);
        btnConfirm = (Button) slidingMenu.findViewById(R.id.confirmBtn);

        // Only the label text is set here; confirmListener reads the label's tag, which the agent
        // dialog, the picker and shareToHi set.
        if (!StringUtils.isBlank(agentNo))
            tvAgentNo.setText(agentNo);


        // One listener type dispatches on view id, so each clickable view in the menu is routed
        // through viewClickListener.
        tvAgentNo.setOnClickListener(viewClickListener());
        ivSelectFriends.setOnClickListener(viewClickListener());
        ibCut.setOnClickListener(viewClickListener());
        ibAdd.setOnClickListener(viewClickListener());
        btnConfirm.setOnClickListener(viewClickListener());
        tvAgentHelp.setOnClickListener(viewClickListener());
        ivSelectFriends.setOnClickListener(viewClickListener());

        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                bgView.setVisibility(View.VISIBLE);

            }
        });
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                bgView.setVisibility(View.GONE);

            }
        });

    }

    // Runs on a background thread and asks for the product in the member's region; the @UiThread
    // methods it calls on success are run on the main thread.
    @Background
    void loadProduct() {
        productService.getOnlineProduct(new QueryParameter(productId, application.getMemberRegion()),
                new AbstractCallBack<DetailProductModel>() {
                    @Override
                    public void successful(DetailProductModel detailProductModel, Response response) {
                        // A null body is ignored, leaving the screen as it was.
                        if (detailProductModel != null) {
                            productModel = detailProductModel;
                            init();
                            if (application.getIsLogin()) {
                                isAttentive();
                            }

                            // Fills the menu, the image pager and any pending share, in that
                            // order, all from the same productModel.
                            showSliding();
                            showProductImages();
                            share();
                        }
                    }

                    @Override
                    public void error(MyNetWorkError error) {
                        // On failure the error text is shown and the loading dialog hidden.
                        UIHelper.ToastMessage(DetailNetWorkActivity.this, error.errorStr);

                        progressDialog.hide();
                    }
                }

        );

    }

    // Puts the main image first, then the secondary images in order: with three secondary URLs the
    // array has four slots and slots 1 to 3 take secondaries 0 to 2.
    @UiThread
    void showProductImages() {
        String[] imageUris;
        if (productModel.getSecondaryImageUrls() != null) {
            imageUris = new String[productModel.getSecondaryImageUrls().length + 1];
            imageUris[0] = productModel.imageUrl;
            int length = productModel.getSecondaryImageUrls().length;
            for (int i = 1; i <= length; i++){
                imageUris[i] =  productModel.getSecondaryImageUrls()[i-1];
            }
        } else {
            imageUris = new String[1];
            imageUris[0] = productModel.imageUrl;
        }
        // The adapter receives the imageNumber view to show the page counter, and the indicator
        // starts at page 0.
        photoView.setAdapter(new ImageViewPageAdapter(imageUris, imageNumber, this));
        viewPagerIndicator.setViewPager(photoView, 0);
    }

    // Only called when logged in; a failed check is ignored, so the label keeps its not-followed
    // text.
    @Background
    void isAttentive() {
        attentionService.isAttentd(new QueryParameter(productId), new AbstractCallBack<Boolean>() {
            @Override
            public void successful(Boolean flag, Response response) {
                // The server result replaces the local flag before the label and icon are redrawn.
                isAttentive = flag;
                showProductAttention();
            }

            @Override
            public void error(MyNetWorkError error) {

            }
        });
    }

    // Sends the current state so the server reverses it; on success the local flag flips, so false
    // becomes true and the label changes to the cancel text.
    @Click(R.id.tv_product_detail_concern)
    void attentionClickListener() {
        if (application.getIsLogin()) {
            attentionService.reverse(new QueryParameter(productId, isAttentive), new AbstractCallBack<Boolean>() {
                @Override
                public void successful(Boolean o, Response response) {
                    isAttentive = !isAttentive;
                    showProductAttention();
                    UIHelper.ToastMessage(DetailNetWorkActivity.this, isAttentive ? "关注商品成功！" : "取消关注商品成功！");
                }

                @Override
                public void error(MyNetWorkError error) {

                }
            });
        } else {
            // After login returns OK, onAttentionResult calls this method again so the toggle
            // completes.
            UIHelper.showLoginResult(this, REQUEST_CODE_ATTENTION);
        }
    }

    @OnActivityResult(REQUEST_CODE_ATTENTION)
    void onAttentionResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            attentionClickListener();
        }
    }

    // setCompoundDrawables draws nothing for a drawable with empty bounds, so the bounds are set
    // to the drawable's minimum size first.
    @UiThread
    void showProductAttention() {
        Drawable drawable_top;
        if (isAttentive) {
            drawable_top = getResources().getDrawable(R.drawable.concerns_icon_selected);
            tv_attention.setText(cancel_attention);
        } else {
            drawable_top = getResources().getDrawable(R.drawable.concerns_icon);
            tv_attention.setText(attention);
        }
        drawable_top.setBounds(0, 0, drawable_top.getMinimumWidth(), drawable_top.getMinimumHeight());
        tv_attention.setCompoundDrawables(null, drawable_top, null, null);
    }

    // Opens the menu in cart mode; a user who is not logged in is sent to login and must tap again
    // afterwards.
    @Click(R.id.btn_product_detail_cart)
    void addCart() {
        if (application.getIsLogin()) {
            slidingMenu.showMenu();
            buyFlag = 0;
        } else {
            UIHelper.showLogin(this);
        }
    }

    // When logged in, buying opens DetailParameterActivity_ with buyFlag 1; after a login started
    // here, onBuyToLoginResult opens this screen's own menu in buy mode instead.
    @Click(R.id.btn_product_detail_pay)
    void buyClickListener() {
        if (application.getIsLogin()) {
            DetailParameterActivity_.intent(this).productId(productId).buyFlag(1).start();
        } else {
            UIHelper.showLoginResult(this, REQUEST_CODE_PAY_BY_LOGIN);
        }
    }

    @OnActivityResult(REQUEST_CODE_PAY_BY_LOGIN)
    void onBuyToLoginResult(int resultCode) {
        if(resultCode == RESULT_OK) {
            slidingMenu.showMenu();
            buyFlag = 1;
        }
    }

    // Runs on a plain thread because it opens a network stream; it downloads and decodes the main
    // product image.
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(productModel.getImageUrl());
                InputStream is = url.openStream();
                // decodeStream returns null for data it cannot decode, and the share still goes
                // ahead with that bitmap.
                bitmap = BitmapFactory.decodeStream(is);

                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The message is sent even after an IOException, so the share and dialog handling
            // still run on the main thread.
            handler.sendEmptyMessage(1);
        }
    };

    // Created during activity construction on the main thread, so handleMessage runs there and may
    // touch views and start the share.
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            progressDialog.hide();
            if (msg.what == 1) {
                Log.e("handleMessage", "图片已下载");
                // The share links to the same detail URL as the web page, base plus product id,
                // titled with the product name and with an empty description.
                webPage = new ShareContentWebPage(UIHelper.getProductDetailUrl(DetailNetWorkActivity.this)
                        + productModel.getId(), productModel.getName(), "");
                webPage.setBitmap(bitmap);

                WXShareManager shareManager = WXShareManager.getInstance(DetailNetWorkActivity.this);
                shareManager.shareByWeixin(webPage, 3, 1);
                SharedPrefsUtil.putLongValue(DetailNetWorkActivity.this, "productId", productId);

                // The screen closes itself only when the stored flag still reads SCANCAPTURESHARE
                // when this runs.
                String type = SharedPrefsUtil.getStringValue(DetailNetWorkActivity.this, "SCANCAPTURESHARE", "");
                if("SCANCAPTURESHARE".equals(type)) {
                    finish();
                }
            }
        }
    };

    // Opens the share popup anchored to the bottom of the web view container, carrying the product
    // id, page URL, name, a fixed slogan, image and the PRODUCT link type.
    @Click(R.id.ll_agent)
    void shareProduct() {
        ShareOutPopWindow shareOutPopWindow = new ShareOutPopWindow(this,
                String.valueOf(productModel.getId()),
                UIHelper.getProductDetailUrl(DetailNetWorkActivity.this) + productModel.getId(),
                productModel.getName(),
                "10足鞋库，10足把握卖好鞋",
                productModel.getImageUrl(), InternalLinkType.PRODUCT);
        shareOutPopWindow.showAtLocation((View) findViewById(R.id.rl_product_detail_webview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The popup asks this listener before acting: it gets true when logged in, otherwise login
        // starts with HILOGIN and false is returned.
        shareOutPopWindow.setOnTopbarClickListener(new ShareOutPopWindow.LoginListen() {
            @Override
            public boolean gotoLogin() {
                if (application.getIsLogin()) {
                    return true;
                } else {
                    UIHelper.showLoginForRe(DetailNetWorkActivity.this, HILOGIN);
                    return false;
                }
            }
        });
        // Shows the dark backdrop behind the popup.
        findViewById(R.id.shareOutPopWindow_blackground_View).setVisibility(View.VISIBLE);
    }

    // The result code is not checked; being logged in on return is enough to open the publish
    // screen for this product.
    @OnActivityResult(HILOGIN)
    void toPushHi(int result) {
        if (application.getIsLogin()) {
            //把商品作为一个分享发表出来
            UIHelper.showCommentPublish(this, productModel.getName(), String.valueOf(productModel.getId()), InternalLinkType.PRODUCT, productModel.getImageUrl());
        }
    }

    // Reports the share with product, chance id and shareHi flag; the server answers with a friend
    // agent, which becomes the order's agent.
    @Background
    public void shareToHi(final long pId, final Long chanceId, final boolean shareHi) {
        shareService.productShared(new QueryParameter(pId, chanceId, shareHi), new AbstractCallBack<FriendAgents>() {
            @Override
            public void successful(FriendAgents friendAgents, Response response) {
                agentNo = friendAgents.getAgentNo();
                // For nickname X and agent number 1001 the label reads X(1001), while the tag
                // keeps 1001 for confirmListener.
                tvAgentNo.setText(friendAgents.getNickname().concat("(").concat(friendAgents.getAgentNo()).concat(")"));
                tvAgentNo.setTag(friendAgents.getAgentNo());
            }

            @Override
            public void error(MyNetWorkError error) {
                Log.e("shareToHi", error.errorStr);
            }
        });
    }

    // Sends one item to the cart with the model built in confirmListener.
    @Background
    void addCart(final CartProductModel cartProductModel) {
        cartService.add(new QueryParameter(cartProductModel), new AbstractCallBack<Integer>() {
            @Override
            public void successful(Integer integer, Response response) {
                // On success the menu closes, a toast confirms it, and the dim view is hidden; if
                // the session ended meanwhile, login is shown instead.
                if (application.getIsLogin()) {
                    slidingMenu.showContent();
                    UIHelper.ToastMessage(DetailNetWorkActivity.this, R.string.add_success_hint);
                    bgView.setVisibility(View.GONE);
                } else {
                    UIHelper.showLogin(DetailNetWorkActivity.this);
                }
            }

            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(DetailNetWorkActivity.this, error.errorStr);
            }
        });
    }

    // Buy mode: fetches the default address first, because the order screen needs it; a failed
    // address request is ignored.
    @Background
    void addBuy(final CartProductModel cartProductModel) {
        addressService.getDefaultAddress(new QueryParameter(), new AbstractCallBack<AddressModel>() {
            @Override
            public void successful(final AddressModel model, Response response) {
                // No address yet opens a dialog whose positive button leads to adding one.
                if (model == null) {
                    addressDialog(getString(R.string.null_address_message));
                } else {
                    // The anonymous ArrayList subclass holds the single item, so the cast to
                    // ArrayList when starting PlaceOrderActivity_ succeeds.
                    final List<CartProductModel> productModels = new ArrayList<CartProductModel>() {
                        {
                            add(cartProductModel);
                        }
                    };

                    // The order is submitted for checking first; only on success does the order
                    // screen open with the item list and address, and the returned shop list is
                    // not used here.
                    orderService.toSubmit(new QueryParameter(productModels), new AbstractCallBack<List<ShopModel>>() {
                        @Override
                        public void successful(List<ShopModel> shopModels, Response response) {
                            PlaceOrderActivity_.intent(DetailNetWorkActivity.this)
                                    .productModels((ArrayList<CartProductModel>) productModels)
                                    .defaultAddress(model)
                                    .start();
                        }

                        @Override
                        public void error(MyNetWorkError error) {
                            UIHelper.ToastMessage(DetailNetWorkActivity.this, error.errorStr);
                        }
                    });
                }
            }

            @Override
            public void error(MyNetWorkError error) {}
        });
    }

    // Prompts for a missing address: the negative button closes both the dialog and this screen,
    // and the positive one opens the add-address screen as the first address.
    @UiThread
    void addressDialog(String message) {
        cdf = CustomDialogFragment_.builder()
                .title(getString(R.string.dialog_title))
                .message(message)
                .build();

        cdf.setNegativeBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cdf.getDialog().dismiss();
                finish();
            }
        });

        cdf.setPositiveBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address screen returns on REQUEST_CODE_PAY, and onBuyResult then runs
                // confirmListener again with the same selection.
                AddAddressActivity_.intent(DetailNetWorkActivity.this).activityCode(1).isFirst(true).startForResult(REQUEST_CODE_PAY);
                cdf.getDialog().dismiss();
            }
        });

        cdf.show(getSupportFragmentManager(), null);
    }

    // buyFlag is still 1 at this point, so the repeated confirm goes through addBuy.
    @OnActivityResult(REQUEST_CODE_PAY)
    void onBuyResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            confirmListener();
        }
    }

    // Fills the menu from productModel: image or default, name, the optional size note, the stock,
    // then prices through either the single-item path or the norms path.
    @UiThread
    void showSliding() {
        if (StringUtils.isBlank(productModel.getImageUrl())) {
            ivProductImage.setImageDrawable(defaultImage);
        } else {
            ImageUtil.loadImage(this, productModel.getImageUrl(), ivProductImage);
        }

        tvProductName.setText(productModel.getName());
        if (StringUtils.isBlank(productModel.getSizeDiffStr())) {
            tvSizeDiffStr.setVisibility(View.GONE);
        } else {
            tvSizeDiffStr.setText(productModel.getSizeDiffStr());
        }

        // Starts with the product's total stock; with norms, NormsAdapter later sends the selected
        // item's stock through mHandle.
        initNormByStock(productModel.getNumber());

        // Without norms the first item is the product; its price and agent price are shown, and
        // items must not be empty here.
        if (productModel.getNorms() == null) {
            ProductItemModel itemModel = productModel.items.iterator().next();
            tvProductPrice.setText(String.format(priceStr, itemModel.getPrice()));
            // The confirm button is enabled only when that item has at least one in stock;
            // otherwise it keeps its layout state.
            if (itemModel.getNumber() >= 1) {
                btnConfirm.setBackgroundResource(R.drawable.corners_bg);
                btnConfirm.setEnabled(true);
            }

            if (productModel.isHasAgent()) {
                llAgent.setVisibility(View.VISIBLE);
                tvAgentPrice.setText(String.format(priceStr, itemModel.getAgentPrice()));
            } else {
                llAgent.setVisibility(View.GONE);
            }
        } else {
            tvProductPrice.setText(String.format(priceStr, productModel.getMinPrice()));
            // The adapter gets the image view, the confirm button and mHandle, so it can change
            // the image, enable confirming and report stock as norms are chosen.
            normAdapter = new NormsAdapter(this, ivProductImage, btnConfirm,
                    mHandle, productModel.getNorms(), productModel.items);
            mlvNormListView.setAdapter(normAdapter);

            if (productModel.isHasAgent()) {
                llAgent.setVisibility(View.VISIBLE);

                String sharePriceStr = "";
                // compareTo returns 1 only when the value is larger, so a zero minimum is not
                // shown.
                if (productModel.getAgentDiscountMinPrice().compareTo(BigDecimal.ZERO) == 1) {
                    sharePriceStr = "￥" + productModel.getAgentDiscountMinPrice();
                }

                // The maximum is added only when it is positive and above the minimum: 80 and 120
                // give ￥80 - ￥120, 80 and 80 give ￥80, and 0 and 120 give  - ￥120.
                if (productModel.getAgentDiscountMaxPrice().compareTo(BigDecimal.ZERO) == 1
                        && productModel.getAgentDiscountMaxPrice().compareTo(
                        productModel.getAgentDiscountMinPrice()) == 1) {
                    sharePriceStr += " - ￥" + productModel.getAgentDiscountMaxPrice();
                }
                tvAgentPrice.setText(sharePriceStr);
            } else {
                llAgent.setVisibility(View.GONE);
            }
        }
    }

    // Builds a new listener on each call; all of them route a click to the handler for the view's
    // id.
    private View.OnClickListener viewClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.quantitySubtract:
                        cutListener();
                        break;

                    case R.id.quantityPlus:
                        addListener();
                        break;

                    case R.id.tv_agent_help:
                        ShopAgentInformationActivity_.intent(DetailNetWorkActivity.this).start();
                        break;

                    case R.id.agentNO:
                        editAgentNoListener();
                        break;

                    case R.id.ib_select_friends:
                        selectfriends();
                        break;

                    case R.id.confirmBtn:
                        confirmListener();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    // The picker returns the chosen agent as a serializable extra under friendAgents.
    @OnActivityResult(REQUEST_CODE_AGENT)
    void onAgentResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            FriendAgents friendAgents = (FriendAgents) data.getSerializableExtra("friendAgents");
            updateFriendAgentUI(friendAgents);
        }
    }

    // Without friend agents, a dialog offers to share the product to WeChat instead; with them,
    // the agent picker opens and returns on REQUEST_CODE_AGENT.
    @UiThread
    void selectfriends() {
        if (productModel.getFriendAgents() == null || productModel.getFriendAgents().isEmpty()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.show();
            Window window = alertDialog.getWindow();
            // The custom layout is set after show() so it replaces the dialog's content once the
            // dialog has been built.
            window.setContentView(R.layout.product_sharetowx_dialog_view);
            Button btnTrue = (Button) window.findViewById(R.id.btn_true);
            final CheckBox checkBox = (CheckBox) window.findViewById(R.id.checkbook);
            btnTrue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the share marker and the checkbox choice, then starts the same image
                    // download and share thread used by share().
                    SharedPrefsUtil.putStringValue(DetailNetWorkActivity.this, "SHAREPRODUCTDEDETAIL", "SHAREPRODUCTDEDETAIL");
                    SharedPrefsUtil.putBooleanValue(DetailNetWorkActivity.this, "SHARETOHI", checkBox.isChecked());

                    // 开启分享线程
                    new Thread(networkTask).start();
                    alertDialog.dismiss();
                }
            });
            final AlertDialog finalAlertDialog = alertDialog;

            Button btnFalse = (Button) window.findViewById(R.id.btn_false);
            btnFalse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalAlertDialog.dismiss();
                }
            });
        } else {
            // The cast requires getFriendAgents to return an ArrayList, which the intent builder
            // needs.
            SelectAgentActivity_.intent(this).friendAgents((ArrayList<FriendAgents>) productModel.getFriendAgents()).startForResult(REQUEST_CODE_AGENT);
        }
    }

    // Resets SHARETOHI to false and clears the SHAREPRODUCTDEDETAIL marker in preferences.
    @Background
    public void loadProductShared() {
        SharedPrefsUtil.getBooleanValue(this, "SHARETOHI", false);
        SharedPrefsUtil.putBooleanValue(this, "SHARETOHI", false);
        SharedPrefsUtil.putStringValue(this, "SHAREPRODUCTDEDETAIL", "");
    }

    // The label shows nickname(number) and the tag keeps just the number for the order.
    @UiThread
    void updateFriendAgentUI(FriendAgents friendAgents) {
        tvAgentNo.setText(friendAgents.getNickname().concat("(").concat(friendAgents.getAgentNo()).concat(")"));
        tvAgentNo.setTag(friendAgents.getAgentNo());
    }

    // Checks in order that norms are chosen, that a quantity is given and that it fits in stock,
    // then builds a CartProductModel and hands it to addCart or addBuy according to buyFlag.
    private void confirmListener() {
        CartProductModel model = new CartProductModel();
        String buyNum = StringUtils.isBlank(etNum.getText().toString()) ? "" : etNum.getText().toString();

        if (normAdapter != null && !normAdapter.validation()) {
            UIHelper.ToastMessage(this, R.string.product_norm_hint);
        } else if (StringUtils.isBlank(buyNum)) {
            UIHelper.ToastMessage(this, R.string.product_num_hint);
        } else if (stockNumber <= 0 || Integer.parseInt(buyNum) > stockNumber) {
            // With stock 3 and quantity 5, the field is reset to 3 and a stock toast is shown;
            // with stock 0 it becomes 0.
            etNum.setText(stockNumber + "");
            UIHelper.ToastMessage(this, R.string.product_stock_cost);
        } else {
            if (normAdapter != null) {
                List<String> list = normAdapter.getSelectItemValue();
                if (list != null) {
                    // The selection list is read as three norm values, so it needs at least three
                    // entries.
                    model.norm0Item = list.get(0);
                    model.norm1Item = list.get(1);
                    model.norm2Item = list.get(2);
                }
                model.productItemId = normAdapter.getSelectItem().id;
            }

            model.productId = productId;
            model.productNo = productModel.productNo;
            model.number = Integer.parseInt(buyNum);
            // The agent comes from the label's tag; an empty tag still sets an empty agentSymbol.
            if (tvAgentNo.getTag() != null) {
                model.agentSymbol = tvAgentNo.getTag().toString();
            }

            if (buyFlag == 0) {
                addCart(model);
            } else {
                addBuy(model);
            }
        }
    }

    // A blank field counts as 0; the quantity grows only while below stock, so with stock 5 and
    // quantity 4 it becomes 5 and the plus icon changes to its maximum state.
    private void addListener() {
        int num = StringUtils.isBlank(etNum.getText().toString()) ? 0 : Integer.parseInt(etNum.getText().toString());
        if (num < stockNumber) {
            etNum.setText((++num) + "");
        }
        if (num >= stockNumber) {
            ibAdd.setImageDrawable(addedIcon);
        }

        // Once above one, the minus button shows its active icon again.
        if (num > 1) {
            ibCut.setImageDrawable(cutIcon);
        }
    }

    // A blank field counts as 1; the quantity shrinks only while above 1, so 2 becomes 1 and the
    // minus icon switches to its end state.
    private void cutListener() {
        int num = StringUtils.isBlank(etNum.getText().toString()) ? 1 : Integer.parseInt(etNum.getText().toString());
        if (num > 1)
            etNum.setText((--num) + "");
        if (num <= 1) {
            ibCut.setImageDrawable(cutedIcon);
        }
        // The plus icon returns to normal when one less than the quantity is within stock: with
        // stock 5, a new quantity of 4 gives 3, which passes.
        if (num - 1 <= stockNumber && num > 0) {
            ibAdd.setImageDrawable(addIcon);
        }
    }

    /**
     * 分销商点击填写推荐人编号
     */
    private void editAgentNoListener() {
        // The custom layout replaces the dialog content after show(), and the input is prefilled
        // from the label's tag, so it shows the agent number in use.
        final EditText inputServer = new EditText(this);
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.setView(inputServer);
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.write_agent_no_dialog);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        TextView titleTv = (TextView) window.findViewById(R.id.custom_dialog_title);
        final EditText agentNOEt = (EditText) window.findViewById(R.id.agent_NO_ET);
        final TextView textView = (TextView) window.findViewById(R.id.errorAgent);
        Button ok = (Button) window.findViewById(R.id.btn_OK);
        Button cancel = (Button) window.findViewById(R.id.btn_Cancel);
        titleTv.setText(R.string.write_agent_no);
        agentNOEt.setText(tvAgentNo.getTag() != null ? tvAgentNo.getTag().toString() : "");

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String no = agentNOEt.getText().toString();
                // A blank entry clears the agent and closes the dialog without asking the server.
                if (StringUtils.isBlank(no)) {
                    showAgentNo(tvAgentNo, "");
                    dlg.hide();
                } else {
                    // A non-blank number is checked by the server; a network error does nothing
                    // and leaves the dialog open.
                    productService.isAgentNo(new QueryParameter(no), new AbstractCallBack<Boolean>() {
                        @Override
                        public void error(MyNetWorkError error) {

                        }

                        @Override
                        public void successful(Boolean flag, Response response) {
                            // A valid number hides the error text, is stored on the label and
                            // closes the dialog; an invalid one shows the error and keeps the
                            // dialog open for another try.
                            if (flag) {
                                textView.setVisibility(View.INVISIBLE);
                                showAgentNo(tvAgentNo, no);
                                dlg.hide();
                            } else {
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    @UiThread
    void showAgentNo(final TextView textView, final String agentNo) {
        // A blank number sets an empty tag rather than none, so confirmListener then sends an
        // empty agentSymbol.
        if (StringUtils.isBlank(agentNo)) {
            textView.setText("");
            textView.setTag("");
        } else {
            textView.setText(agentNo);
            textView.setTag(agentNo);
            // A new agent number refreshes the selected item's price display.
            updateNormProductPrice();
        }
    }

    // Sets the stock limit for the quantity controls, called from showSliding with the product's
    // total and from mHandle with a chosen item's stock.
    @UiThread
    void initNormByStock(int num) {
        tvProductStock.setText(String.format(stockStr, num));
        // An empty field defaults to 1 so the parse below has a number.
        if (StringUtils.isBlank(etNum.getText().toString())) {
            etNum.setText("1");
        }

        int buyNum = Integer.parseInt(etNum.getText().toString());
        // Quantity is clamped to stock: stock 2 with quantity 3 sets the field to 2 and shows the
        // plus icon at its maximum; stock 5 with quantity 1 keeps the plus icon normal.
        if (num <= buyNum) {
            etNum.setText(num + "");
            ibAdd.setImageDrawable(addedIcon);
        } else {
            ibAdd.setImageDrawable(addIcon);
        }

        // Stock of one or less shows the minus icon in its end state.
        ibCut.setImageDrawable(num <= 1 ? cutedIcon : cutIcon);
        stockNumber = num;
        updateNormProductPrice();
    }

    // Shows the chosen item's price and agent price, replacing the minimum price and range from
    // showSliding; nothing changes until NormsAdapter has a selection.
    @UiThread
    void updateNormProductPrice() {
        if (normAdapter != null) {
            ProductItemModel itemModel = normAdapter.getSelectItem();
            if (itemModel != null) {
                tvProductPrice.setText(String.format(priceStr, itemModel.price));
                tvAgentPrice.setText(String.format(priceStr, itemModel.agentPrice));
            }
        }
    }

    // Handed only to NormsAdapter in this class; each message's data carries a stock count under
    // number, which becomes the new quantity limit.
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initNormByStock(msg.getData().getInt("number"));
        }
    };

    /**
     * 返回
     */
    @Click(R.id.iv_product_detail_return)
    void backListener() {
        // Closing only this activity returns to the screen that opened it.
        finish();
    }

    // Opens the main screen on its cart tab, with a back button.
    @Click(R.id.iv_product_detail_cart)
    void showCart() {
        MainActivity_.intent(this).hasBack(true).currentTab("TAB_CART").start();
    }

}
