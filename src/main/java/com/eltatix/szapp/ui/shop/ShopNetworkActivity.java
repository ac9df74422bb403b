/*
 * Shows a shop's web page in a WebView, with a right-side sliding catalog of the shop's product
 * categories and title-bar actions to follow, endorse, message and share the shop. After the views
 * are bound, afterViews configures the WebView and the menu, then starts background requests for
 * the shop record, its categories, the follow state and the agent detail. Each callback stores its
 * result in a field (shopModel, isShopCategory, categoryError, isAttention) that the click
 * handlers read later. Actions that need a login either call a service or open a login screen for
 * a result, and the matching result method resumes the action.
 */
package com.eltatix.szapp.ui.shop;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.ShopCategoryAdapter;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.ChatSourceType;
import com.eltatix.szapp.enums.InternalLinkType;
import com.eltatix.szapp.model.MessageParameterModel;
import com.eltatix.szapp.model.ShopAgentDetailModel;
import com.eltatix.szapp.model.ShopModel;
import com.eltatix.szapp.model.ShopProductCategory;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentService;
import com.eltatix.szapp.service.AgentShopService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.ShopService;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.ui.common.ShareOutPopWindow;
import com.eltatix.szapp.ui.my.LoginActivity_;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.CustomEditText;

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
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

/**
 * AndroidAnnotations builds a generated subclass from these annotations; it inflates
 * shop_network_view and removes the window title.
 */
@EActivity(R.layout.shop_network_view)
@SuppressLint("SetJavaScriptEnabled")
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ShopNetworkActivity extends BaseActivity {

    /**
     * Service proxies are null until afterInject creates them, so no request may run before
     * injection.
     */
    private ShopService shopService;

    private AgentService agentService;

    private AgentShopService agentShopService;

    @App
    BaseApplication application;
    
    @ViewById(R.id.cet_title_search)
    CustomEditText cet_search;
    
    /**
     * Shop id from the launching intent; it becomes the suffix of the page URL and the parameter
     * of every shop query.
     */
    @Extra
    int shopId;

    @ViewById(R.id.wv_shop)
    WebView wv_shop;

    @ViewById(R.id.shop_shadow)
    View shadow;

    @ViewById(R.id.ll_loading)
    LinearLayout ll_loading;

    private ExpandableListView categoryListView;

    private SlidingMenu slidingMenu;

    private ShopCategoryAdapter shopCategoryAdapter;

    @ViewById(R.id.btn_title_right)
    Button btnRight;

    @ViewById(R.id.tv_attention_shop)
    TextView tv_attention;

    @ViewById(R.id.btn_agent_shop)
    Button btnAgentShop;

    /**
     * Follow state. It stays false until isAttentd answers, and attentionShop flips it after each
     * successful toggle; showProductAttention draws from it.
     */
    private boolean isAttention = false;

    /**
     * Set true only when the category request returns a non-empty map; until then the catalog
     * button shows a toast instead of the menu.
     */
    private boolean isShopCategory = false;

    /**
     * Error text from a failed category request, or null; showCategory shows it in place of the
     * no-categories message.
     */
    private String categoryError;

    /**
     * Request code for the login started from the share popup; toPushHi handles its result.
     */
    private final static int HILOGIN = 9;

    private final static int REQUEST_CODE_ATTENTION = 4;

    private final static int REQUEST_CODE_CATALOG = 2;

    /**
     * Request code for the login started by agentShop; onResult re-runs agentShop when it returns.
     */
    private final static int REQUEST_CODE_CATE = 1;

    /**
     * Null until loadShop succeeds; messaging and sharing do nothing while it is null.
     */
    private ShopModel shopModel;

    @StringRes(R.string.shop_home_search_hint)
    String searchHint;

    @StringRes(R.string.product_care)
    String attention;

    @StringRes(R.string.cancel_care)
    String cancel_attention;

    @AfterInject
    void afterInject() {
        // Runs before the views are bound, so the services exist when afterViews starts the
        // requests.
        shopService = CcmallClient.createService(ShopService.class);
        agentService = CcmallClient.createService(AgentService.class);
        agentShopService = CcmallClient.createService(AgentShopService.class);
    }

    @AfterViews
    void afterViews() {

        WebSettings webSettings = wv_shop.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDisplayZoomControls(false);
        wv_shop.setHorizontalScrollBarEnabled(false);
        wv_shop.setVerticalScrollBarEnabled(false);
        // The search field is not focusable, so it takes no typed input and only shows the hint.
        cet_search.setFocusable(false);
        cet_search.setVisibility(View.VISIBLE);
        cet_search.setHint(searchHint);
        btnRight.setText(R.string.tab_catalog);
        btnRight.setVisibility(View.VISIBLE);

        // initSlidingMenu creates categoryListView. It is queued on the UI thread before the
        // category request starts, and initCategory, also queued on the UI thread, only runs after
        // that request succeeds.
        initWebView();
        initSlidingMenu();
        loadShop();
        loadShopCategory();
        isAttentdShop();
        getShopDetail();
    }

    @UiThread
    void initWebView() {
        // Final so the WebViewClient below can send the same headers on every in-page navigation,
        // not only the first load.
        final Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Accept", "application/json");
        extraHeaders.put("accept-Language", "zh-cn");
        extraHeaders.put("user-agent", String.format("ELTATIX 1.0/MOBILE (Android %s)", Build.VERSION.RELEASE));
        // The URL is the shop base URL, the shop id and a platform flag; for shopId 42 it is the
        // base followed by "42?fromOS=android".
        wv_shop.loadUrl(UIHelper.getShopUrl(this) + shopId + "?fromOS=android", extraHeaders);
        wv_shop.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The bridge is rebound for the target URL, and the page is then loaded manually
                // so the extra headers go with it. Returning true stops the WebView from also
                // loading the URL itself.
                bindShopBridge(view, url);
                view.loadUrl(url, extraHeaders);
                return true;

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The loading overlay is shown here; onPageFinished is empty, so nothing in this
                // class hides it again.
                ll_loading.setVisibility(View.VISIBLE);
                bindShopBridge(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
    }

    /**
     * The "shop" JavaScript object is exposed only while the URL starts with the shop base URL; a
     * null or any other URL removes it. This method is called both before a link is followed and
     * when a page starts.
     */
    private void bindShopBridge(WebView view, String url) {
        if (url != null && url.startsWith(UIHelper.getShopUrl(this))) {
            view.addJavascriptInterface(new ShopJsInterFace(this, shopId), "shop");
        } else {
            view.removeJavascriptInterface("shop");
        }
    }

    @Background
    void loadShop() {
        // Only a non-null shop replaces the field, so a null body leaves shopModel as it was. A
        // failure is shown as a toast.
        shopService.getShopById(new QueryParameter(shopId), new AbstractCallBack<ShopModel>() {

            @Override
            public void successful(ShopModel shopModel, Response response) {
                if (shopModel != null) {
                    ShopNetworkActivity.this.shopModel = shopModel;
                }
            }

            @Override
            public void error(MyNetWorkError myNetWorkError) {
                UIHelper.ToastMessage(ShopNetworkActivity.this, myNetWorkError.errorStr);
            }
        });
    }

    @Background
    void loadShopCategory() {
        // Results are grouped in a map of category lists. A failure is only stored and appears
        // when the catalog button is pressed.
        shopService.getShopCategoryByShopId(new QueryParameter(shopId), new AbstractCallBack<Map<String, List<ShopProductCategory>>>() {
            @Override
            public void error(MyNetWorkError myNetWorkError) {
                categoryError = myNetWorkError.errorStr;
            }

            @Override
            public void successful(Map<String, List<ShopProductCategory>> listMap, Response response) {
                // A null or empty map leaves isShopCategory false, so the catalog button reports
                // that the shop has no categories.
                if (listMap != null && !listMap.isEmpty()) {
                    initCategory(listMap);
                    isShopCategory = true;
                }

            }
        });
    }

    /**
     * 判断店铺是否已经关注
     */
    @Background
    void isAttentdShop() {
        // When logged out, no request is made and isAttention stays false.
        if (application.getIsLogin()) {
            shopService.isAttentd(new QueryParameter(shopId), new AbstractCallBack<Boolean>() {
                @Override
                public void error(MyNetWorkError myNetWorkError) {
                }

                @Override
                public void successful(Boolean isAttentd, Response response) {
                    // The answer is stored before redrawing so showProductAttention reads the new
                    // value.
                    isAttention = isAttentd;
                    showProductAttention();
                }
            });
        }
    }

    @UiThread
    void showProductAttention() {
        Drawable drawable_top;

        // When followed, the selected icon and the cancel label are shown; otherwise the plain
        // icon and the follow label.
        if (isAttention) {
            drawable_top = getResources().getDrawable(R.drawable.concerns_icon_selected);
            tv_attention.setText(cancel_attention);
        } else {
            drawable_top = getResources().getDrawable(R.drawable.concerns_icon);
            tv_attention.setText(attention);
        }
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first; without bounds the icon would not appear.
        drawable_top.setBounds(0, 0, drawable_top.getMinimumWidth(), drawable_top.getMinimumHeight());
        tv_attention.setCompoundDrawables(null, drawable_top, null, null);

    }

    @Click(R.id.btn_title_right)
    void showCategory() {
        // The menu opens only once categories have loaded; otherwise a stored error is shown
        // first, or else the fixed no-categories text.
        if (isShopCategory) {
            slidingMenu.showMenu();
        } else if (categoryError != null) {
            UIHelper.ToastMessage(this, categoryError);
        } else {
            UIHelper.ToastMessage(this, "该店铺没有商品分类！");
        }
    }

    @UiThread
    void initSlidingMenu() {
        // A right-side menu with touch opening disabled, so it can only be opened by showMenu from
        // the catalog button or onListResult.
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.RIGHT);// 设置右侧菜单
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);// 设置菜单宽度
        slidingMenu.setFadeEnabled(true);// 设置是否有渐变效果
        slidingMenu.setFadeDegree(0.25f);// 设置渐变程度
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);// 设置滑动模式，不能通过滑动打开菜单
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.shop_catalog);// 设置菜单布局文件
        // The list lives inside the menu layout, so it can only be looked up after setMenu.
        categoryListView = (ExpandableListView) slidingMenu.findViewById(R.id.shop_category_expandableListView);
        // The shadow view is shown while the menu is open and hidden when it closes.
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                shadow.setVisibility(View.VISIBLE);
            }
        });
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                shadow.setVisibility(View.GONE);
            }
        });
    }

    @UiThread
    void initCategory(Map<String, List<ShopProductCategory>> stringListMap) {
        // The adapter receives mHandle so it can send the expand and open messages handled below.
        shopCategoryAdapter = new ShopCategoryAdapter(this, stringListMap, mHandle);
        categoryListView.setAdapter(shopCategoryAdapter);
        // Returning true consumes group clicks, which turns off the list's own expand and
        // collapse; groups change only through message 1 of mHandle.
        categoryListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        categoryListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, int childPosition, long id) {
                // A child row opens the product list filtered by that category's id within this
                // shop.
                ShopProductCategory model = (ShopProductCategory) shopCategoryAdapter.getChild(groupPosition, childPosition);
                ShopProductListActivity_.intent(ShopNetworkActivity.this).categoryId(model.id).shopId(shopId).start();
                return false;
            }
        });
    }

    /**
     * Message 1 toggles the group at the bundle's "position"; for position 3, an expanded group
     * collapses and a collapsed one expands. Message 2 opens the product list of the group at that
     * position, using that group's category id.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    int pos = msg.getData().getInt("position");
                    if (categoryListView.isGroupExpanded(pos)) {
                        categoryListView.collapseGroup(pos);
                    } else {
                        categoryListView.expandGroup(pos);
                    }
                    break;
                case 2:
                    int groupPosition = msg.getData().getInt("position");
                    ShopProductCategory model = (ShopProductCategory) shopCategoryAdapter.getGroup(groupPosition);

                    // 显示分类目录的商品列表
                    UIHelper.showShopProductList(ShopNetworkActivity.this, shopId, model.id, "", 2, 2);
                    break;
            }
        }
    };

    /**
     * 登录返回后继续代言
     */
    @OnActivityResult(REQUEST_CODE_CATE)
    void onResult(int resultCode) {
        // Resumes the endorsement only when the login screen reports success.
        if (resultCode == RESULT_OK) {
            agentShop();
        }
    }

    /**
     * 店铺分类列表返回
     */
    @OnActivityResult(REQUEST_CODE_CATALOG)
    void onListResult(int resultCode) {
        // Reopens the catalog menu when the category list screen returns successfully.
        if (resultCode == RESULT_OK) {
            slidingMenu.showMenu();
        }
    }

    /**
     * 店铺内搜索按钮，跳到站内搜索
     */
    @Click(R.id.tv_title_search)
    void searchClick() {
        ShopSearchActivity_.intent(ShopNetworkActivity.this).shopId(shopId).start();
    }

    /**
     * 关注店铺
     */
    @Click(R.id.tv_attention_shop)
    void attentionShop() {
        if (application.getIsLogin()) {
            // The current state is sent with the request. On success the local flag is flipped,
            // redrawn and reported in a toast; on error nothing changes.
            shopService.reverse(new QueryParameter(shopId, isAttention), new AbstractCallBack<Boolean>() {
                @Override
                public void successful(Boolean aBoolean, Response response) {
                    isAttention = !isAttention;
                    showProductAttention();
                    UIHelper.ToastMessage(ShopNetworkActivity.this, isAttention ? "关注店铺成功！" : "取消关注店铺成功！");
                }

                @Override
                public void error(MyNetWorkError myNetWorkError) {

                }
            });
        } else {// 跳登录
            // When logged out, the login screen is opened with REQUEST_CODE_ATTENTION.
            UIHelper.showLoginResult(this, REQUEST_CODE_ATTENTION);
        }
    }

    /**
     * 代言
     */
    @Click(R.id.btn_agent_shop)
    void agentShop() {
        // When logged out, the login result comes back under REQUEST_CODE_CATE, and onResult calls
        // this method again.
        if (!application.getIsLogin()) {
            // 跳登录
            LoginActivity_.intent(this).startForResult(REQUEST_CODE_CATE);
        }
        else {
            // The agent check picks the screen: an agent goes to the shop's agent details, anyone
            // else to the agent introduction.
            agentService.isAgent(new QueryParameter(), new AbstractCallBack<Boolean>() {
                @Override
                public void successful(Boolean aBoolean, Response response) {
                    if (aBoolean) {
                        UIHelper.showShopAgentDetailsActivity(ShopNetworkActivity.this, shopId, false);
                    }
                    else {
                        UIHelper.showShopAgentIntroductionActivity(ShopNetworkActivity.this, shopId);
                    }
                }

                @Override
                public void error(MyNetWorkError error) {
                    UIHelper.ToastMessage(ShopNetworkActivity.this, error.errorStr);
                }
            });
        }
    }

    @Background
    void getShopDetail() {
        // The agent detail is fetched only for a logged-in user; otherwise the button keeps its
        // layout state.
        if (application.getIsLogin()) {
            agentShopService.getShopDetail(new QueryParameter(shopId), new AbstractCallBack<ShopAgentDetailModel>() {
                @Override
                public void successful(ShopAgentDetailModel shopAgentDetailModel, Response response) {

                    setAgentButton(shopAgentDetailModel);
                }

                @Override
                public void error(MyNetWorkError error) {
                    UIHelper.ToastMessage(ShopNetworkActivity.this, error.errorStr);
                }
            });
        }

    }

    @UiThread
    void setAgentButton(ShopAgentDetailModel shopAgentDetailModel) {
        // The button is only disabled for a shop already endorsed; other answers leave it
        // unchanged.
        if (shopAgentDetailModel.isAgented()) {
            btnAgentShop.setText("已代言");
            btnAgentShop.setEnabled(false);
        }
    }

    /**
     * 商家通讯按钮
     */
    @Click(R.id.btn_message)
    void goToMessage() {
        if (application.getIsLogin()) {
            // The tap is ignored before loadShop has stored a shop, or when it failed to.
            if (shopModel == null) {
                return;
            }
            MessageParameterModel messageParameterModel = new MessageParameterModel();
            messageParameterModel.setShopId(shopId);
            messageParameterModel.setMerchantId(shopModel.getMerchantId());
            messageParameterModel.setShopName(shopModel.getName());
            // The chat is about the shop itself, so every product field is null.
            messageParameterModel.setChatSourceType(ChatSourceType.SHOP);
            messageParameterModel.setProductId(null);
            messageParameterModel.setProductName(null);
            messageParameterModel.setProductPrice(null);
            messageParameterModel.setProductImageUrl(null);
            UIHelper.showMessageActivity(this, messageParameterModel);
        } else {
            UIHelper.showLogin(this);
        }
    }

    @Click(R.id.btn_share_shop)
    void shareShop() {
        // Sharing needs the shop's id, name and logo, so the tap is ignored without a loaded shop.
        if (shopModel == null) {
            return;
        }
        // The shared link is the shop base URL plus the loaded shop's id, with a fixed
        // recommendation line as the description.
        final ShareOutPopWindow shareOutPopWindow = new ShareOutPopWindow(this, String.valueOf(shopModel.getId()), UIHelper.getShopUrl(this) + shopModel.getId(),
                shopModel.getName(), "众里寻它千百度，好店在此推荐处", shopModel.getLogoUrl(), InternalLinkType.SHOP);
        shareOutPopWindow.showAtLocation((View) findViewById(R.id.rl_shop_webview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The popup asks this listener before acting. When logged out, it opens login under
        // HILOGIN and returns false, so toPushHi can continue after login.
        shareOutPopWindow.setOnTopbarClickListener(new ShareOutPopWindow.LoginListen() {
            @Override
            public boolean gotoLogin() {
                if (application.getIsLogin()) {
                    return true;
                } else {
                    UIHelper.showLoginForRe(ShopNetworkActivity.this, HILOGIN);
                    return false;
                }
            }
        });
        // Shows the dimmed background view behind the share popup.
        findViewById(R.id.shareOutPopWindow_blackground_View).setVisibility(View.VISIBLE);

    }

    /**
     * 登录返回
     */
    @OnActivityResult(HILOGIN)
    void toPushHi(int resultCode) {
        // resultCode is not checked. The comment screen opens whenever the user is logged in on
        // return, using the shop loaded before the popup was shown.
        if (application.getIsLogin()) {
            UIHelper.showCommentPublish(this, shopModel.getName(), String.valueOf(shopModel.getId()), InternalLinkType.SHOP, shopModel.getLogoUrl());
        }
    }

    @Click(R.id.btn_title_back)
    void back() {
        // Back closes this screen and returns to whatever opened it.
        this.finish();
    }
}
