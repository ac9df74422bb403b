/*
 * Builds a shop's home page for the shop whose id arrives as the shopId extra. Service clients are
 * created first. Once views are bound, the search bar and a right-hand sliding category menu are
 * set up, and background requests are started for shop details, follow status, banner and
 * recommended products, the six most viewed products, and categories. Each network callback hands
 * its data to a UI-thread method that fills the matching views. The category callbacks also record
 * isShopCategory and categoryError, which decide what the catalog button does, and the category
 * adapter reports taps back through mHandle.
 */
package com.eltatix.szapp.ui.shop;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.ShopCategoryAdapter;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.ChatSourceType;
import com.eltatix.szapp.model.ListProductModel;
import com.eltatix.szapp.model.MessageParameterModel;
import com.eltatix.szapp.model.ProductModel;
import com.eltatix.szapp.model.ShopModel;
import com.eltatix.szapp.model.ShopProductCategory;
import com.eltatix.szapp.param.OnlineProductQueryParameter;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentService;
import com.eltatix.szapp.service.AgentShopService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.ShopService;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.ui.my.LoginActivity_;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.CustomEditText;
import com.eltatix.szapp.view.MyGridView;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.DrawableRes;
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

/**
 * 店铺首页
 */
@EActivity(R.layout.shop_home)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ShopActivity extends BaseActivity {

    /**
     * Dimming overlay; the sliding menu's open and close listeners show and hide it.
     */
    @ViewById(R.id.shop_shadow)
    View shadow;
    /**
     * Supplied by the launching intent; every request and every screen opened from here is keyed
     * by this id.
     */
    @Extra
    int shopId;
    @ViewById(R.id.shop_bg)
    ImageView shopBg;
    @ViewById(R.id.shop_btn_attention)
    Button attentionShop;

    @ViewById(R.id.contact_merchant_tv)
    TextView contactMerchantTv;
    @ViewById(R.id.shop_gridview)
    MyGridView shopGrigView;

    @ViewById(R.id.shop_product_gridview)
    MyGridView gv_ShopProduct;


    @ViewById(R.id.shop_face)
    ImageView shopIcon;
    @ViewById(R.id.shop_name)
    TextView shopName;
    @ViewById(R.id.shop_product_score)
    TextView shopProductScore;
    @ViewById(R.id.shop_attitude_score)
    TextView shopAttitudeScore;
    @ViewById(R.id.shop_delivery_score)
    TextView shopDeliveryScore;
    @ViewById(R.id.btn_title_right)
    Button btnRight;

    @ViewById
    View ll_recommend_product;
    @ViewById
    View ll_shop_product;


    @ViewById(R.id.cet_title_search)
    CustomEditText cet_search;

    /**
     * Unselected follow badge; afterViews sets its bounds.
     */
    @DrawableRes(R.drawable.badge_icon)
    Drawable badgeIcon;
    /**
     * Selected follow badge, swapped onto the follow button when isAttentdShop learns the shop is
     * already followed.
     */
    @DrawableRes(R.drawable.badge_icon_selected)
    Drawable badgesedIcon;
    @App
    BaseApplication appContext;

    @StringRes(R.string.RMB)
    String rmbStr;
    @StringRes(R.string.shop_home_search_hint)
    String searchHint;
    @StringRes(R.string.product_detail_day)
    String dayStr;
    @StringRes(R.string.decimal_one)
    String decimalOneStr;
    @StringRes(R.string.no_again_agent)
    String noAgainAgent;


    /**
     * Created in afterInject along with shopService and agentShopService.
     */
    private AgentService agentService;

    ShopService shopService;
    private AgentShopService agentShopService;


    /**
     * Runs before afterViews, so the services exist before any load method calls them.
     */
    @AfterInject
    void afterInject() {
        shopService = CcmallClient.createService(ShopService.class);
        agentService = CcmallClient.createService(AgentService.class);
        agentShopService = CcmallClient.createService(AgentShopService.class);
    }

    @AfterViews
    void afterViews() {
        // Not focusable, so a tap does not open the keyboard; the click goes to searchClick, which
        // opens the shop search screen instead.
        cet_search.setFocusable(false);
        cet_search.setVisibility(View.VISIBLE);
        cet_search.setHint(searchHint);
        btnRight.setText(R.string.tab_catalog);

        // setCompoundDrawables draws a drawable only within its bounds, so both badges get their
        // natural size here before isAttentdShop may attach one.
        badgeIcon.setBounds(0, 0, badgeIcon.getMinimumWidth(), badgeIcon.getMinimumHeight());
        badgesedIcon.setBounds(0, 0, badgesedIcon.getMinimumWidth(), badgesedIcon.getMinimumHeight());

        // initSlidingMenu creates categoryListView, which initCategory later fills; init,
        // isAttentdShop and the three load calls run in the background and return at once, so the
        // order of their results is not fixed.
        initSlidingMenu();
        init();
        isAttentdShop();

        loadProducts();
        loadShopProducts();
        loadShopCategory();
    }


    /**
     * Shop name saved by showShop for goToMessage; it stays null until the shop details arrive.
     */
    private String sname;

    /**
     * A blank or null URI keeps whatever background the layout already shows.
     */
    @UiThread
    void showShopBg(String uri) {
        if (!StringUtils.isBlank(uri))
            ImageUtil.loadImage(ShopActivity.this, uri, shopBg);
    }

    private SlidingMenu slidingMenu;
    private ExpandableListView categoryListView;


    /**
     * The menu slides in from the right, and TOUCHMODE_NONE stops swipes from opening it; only
     * showMenu, called from showCategory or onListResult, opens it.
     */
    @UiThread
    void initSlidingMenu() {

        slidingMenu = new SlidingMenu(this);

        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setFadeDegree((float) 0.25);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        slidingMenu.setMenu(R.layout.shop_catalog);

        // The list lives inside the menu layout, so it can only be looked up after setMenu
        // inflates that layout.
        categoryListView = (ExpandableListView) slidingMenu.findViewById(R.id.shop_category_expandableListView);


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

    /**
     * An empty list hides the recommended section; otherwise the section is shown and each cell
     * gets the product image, or default_image when the URL is blank, plus its name and a price
     * built from the rmbStr format.
     */
    @UiThread
    void initGridView(List<ProductModel> list) {

        if (list.isEmpty()) {
            ll_recommend_product.setVisibility(View.GONE);
        } else {
            ll_recommend_product.setVisibility(View.VISIBLE);
            QuickAdapter<ProductModel> quickAdapter = new QuickAdapter<ProductModel>(this, R.layout.shop_gridview_item, list) {
                @Override
                protected void convert(BaseAdapterHelper helper, ProductModel item) {
                    ImageView img = (ImageView) helper.getView().findViewById(R.id.shop_gridview_item_image);
                    if (StringUtils.isBlank(item.getImageUrl())) {
                        img.setImageResource(R.drawable.default_image);
                    } else {
                        ImageUtil.loadImage(getBaseContext(), item.getImageUrl(), img);
                    }
                    helper.setText(R.id.shop_gridview_item_name, item.getName())
                            .setText(R.id.shop_gridview_item_price, String.format(rmbStr, item.getPrice()));
                }
            };
            shopGrigView.setAdapter(quickAdapter);
        }
    }


    /**
     * Binds the all-products grid with the same cell layout as the recommended grid; the caller
     * has already decided whether the section is visible.
     */
    @UiThread
    void initShopProducts(List<ListProductModel> list) {
        {
            QuickAdapter<ListProductModel> quickAdapter = new QuickAdapter<ListProductModel>(this, R.layout.shop_gridview_item, list) {
                @Override
                protected void convert(BaseAdapterHelper helper, ListProductModel item) {
                    ImageView img = (ImageView) helper.getView().findViewById(R.id.shop_gridview_item_image);
                    if (StringUtils.isBlank(item.getImageUrl())) {
                        img.setImageResource(R.drawable.default_image);
                    } else {
                        ImageUtil.loadImage(getBaseContext(), item.getImageUrl(), img);
                    }
                    helper.setText(R.id.shop_gridview_item_name, item.getName())
                            .setText(R.id.shop_gridview_item_price, String.format(rmbStr, item.getPrice()));
                }
            };
            gv_ShopProduct.setAdapter(quickAdapter);
        }
    }


    /**
     * A blank logo falls back to the shop_photos placeholder. The two ratings use the
     * decimalOneStr format, and the delivery score is cut to a whole number with intValue before
     * dayStr formats it, so 2.7 becomes 2.
     */
    @UiThread
    void showShop(ShopModel shop) {
        if (StringUtils.isBlank(shop.logoUrl)) {
            shopIcon.setImageResource(R.drawable.shop_photos);
        } else {
            ImageUtil.loadImage(this, shop.logoUrl, shopIcon);
        }
        shopName.setText(shop.name);
        sname = shop.name;
        shopProductScore.setText(String.format(decimalOneStr, shop.getDescriptionScore()));
        shopAttitudeScore.setText(String.format(decimalOneStr, shop.getAttitudeScore()));
        shopDeliveryScore.setText(String.format(dayStr, Integer.valueOf(shop.getDeliveryScore().intValue())));
    }

    /**
     * Fetches the shop details; errors are shown as a toast and a null body is ignored.
     */
    @Background
    void init() {
        shopService.getShopById(new QueryParameter(shopId), new AbstractCallBack<ShopModel>() {
            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(ShopActivity.this, error.errorStr);
            }

            @Override
            public void successful(ShopModel shopModel, Response response) {
                if (shopModel != null) {
                    showShop(shopModel);
                }
            }
        });

    }

    /**
     * Reads the shop's UI scheme map. The banner URL is turned into text with toString. The
     * recommended products arrive as an untyped Object, so they are written back to JSON and read
     * again with a TypeToken to get a typed List<ProductModel>. A null map changes nothing.
     */
    @Background
    void loadProducts() {
        shopService.getUiScheme(new QueryParameter(shopId), new AbstractCallBack<Map<String, Object>>() {
            @Override
            public void successful(Map<String, Object> map, Response response) {
                if (map != null) {
                    if (map.containsKey("bannerImageUrl")) {
                        showShopBg(map.get("bannerImageUrl").toString());
                    }
                    if (map.containsKey("recommendedProducts")) {
                        Gson gson = new Gson();
                        String json = gson.toJson(map.get("recommendedProducts"));
                        // The anonymous TypeToken subclass keeps the generic List<ProductModel>
                        // type, which a plain class literal would lose.
                        java.lang.reflect.Type type = new TypeToken<List<ProductModel>>() {
                        }.getType();
                        List<ProductModel> list = gson.fromJson(json, type);
                        initGridView(list);
                    } else {
                        ll_recommend_product.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void error(MyNetWorkError error) {

            }
        });
    }

    /**
     * Asks for page 1 with six products, ordered by "pv" with the order flag set to true. A
     * non-empty result shows and fills the section; an empty or null result hides it.
     */
    @Background
    void loadShopProducts() {
        OnlineProductQueryParameter param = new OnlineProductQueryParameter();
        param.pageSize = 6;
        param.pageNo = 1;
        param.setOrder("pv", true);
        shopService.getShopOnlineProducts(new QueryParameter(shopId, param, null), new AbstractCallBack<List<ListProductModel>>() {
            @Override
            public void successful(List<ListProductModel> listProductModels, Response response) {
                if (listProductModels != null && !listProductModels.isEmpty()) {
                    ll_shop_product.setVisibility(View.VISIBLE);
                    initShopProducts(listProductModels);
                } else {
                    ll_shop_product.setVisibility(View.GONE);
                }
            }

            @Override
            public void error(MyNetWorkError error) {

            }
        });
    }

    /**
     * On error, stores the message for showCategory. A non-empty map builds the menu adapter and
     * sets isShopCategory. An empty or null map leaves both flags untouched, so the catalog button
     * falls through to its default toast.
     */
    @Background
    void loadShopCategory() {
        shopService.getShopCategoryByShopId(new QueryParameter(shopId), new AbstractCallBack<Map<String, List<ShopProductCategory>>>() {
            @Override
            public void error(MyNetWorkError error) {
                categoryError = error.errorStr;
            }

            @Override
            public void successful(Map<String, List<ShopProductCategory>> lsitmap, Response response) {
                if (lsitmap != null && !lsitmap.isEmpty()) {
                    initCategory(lsitmap);
                    isShopCategory = true;
                }
            }
        });
    }
    /**
     * Runs only for a logged-in user. A true answer swaps in the selected badge; false or an error
     * leaves the default look.
     */
    @Background
    void isAttentdShop() {
        if (appContext.getIsLogin()) {
            shopService.isAttentd(new QueryParameter(shopId), new AbstractCallBack<Boolean>() {
                @Override
                public void error(MyNetWorkError error) {

                }

                @Override
                public void successful(Boolean flag, Response response) {
                    if (flag) {
                        attentionShop.setCompoundDrawables(badgesedIcon, null, null, null);
                    }
                }
            });
        }
    }


    /**
     * Kept so the child listener and mHandle can turn positions back into ShopProductCategory
     * models.
     */
    ShopCategoryAdapter shopCategoryAdapter;

    /**
     * The adapter receives mHandle so its group rows can post messages back to this activity.
     */
    @UiThread
    void initCategory(Map<String, List<ShopProductCategory>> listMap) {

        shopCategoryAdapter = new ShopCategoryAdapter(ShopActivity.this, listMap, mHandle);

        categoryListView.setAdapter(shopCategoryAdapter);
        categoryListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true swallows the list's own expand and collapse, so groups only
                // toggle through message 1 from the adapter.
                return true;
            }
        });
        categoryListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A child tap opens the product list for that sub-category within this shop.
                ShopProductCategory model = (ShopProductCategory) shopCategoryAdapter.getChild(groupPosition, childPosition);
                ShopProductListActivity_.intent(ShopActivity.this).categoryId(model.id).shopId(shopId).start();
                return false;
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so messages from
     * ShopCategoryAdapter are handled there. Each message carries the group index under
     * "position". what 1 toggles that group open or closed. what 2 opens the product list for the
     * group's own category id with the same trailing arguments selectAll uses. Other values are
     * ignored.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            int position;
            switch (msg.what) {
                case 1:
                    position = data.getInt("position");
                    if (categoryListView.isGroupExpanded(position)) {
                        categoryListView.collapseGroup(position);
                    } else {
                        categoryListView.expandGroup(position);
                    }
                    break;
                case 2:
                    position = data.getInt("position");
                    ShopProductCategory model = (ShopProductCategory) shopCategoryAdapter
                            .getGroup(position);
                    UIHelper.showShopProductList(ShopActivity.this, shopId, model.id,"",2,2);
                    break;
            }
        }
    };
    /**
     * Set only after a non-empty category map arrives; showCategory checks it before
     * categoryError.
     */
    private boolean isShopCategory=false;
    /**
     * Error text from the last failed category request, or null if none failed.
     */
    private String categoryError;


    /**
     * Gets the recommended product at the tapped position and opens its detail page.
     */
    @ItemClick(R.id.shop_gridview)
    void itemClick(ProductModel product) {
        UIHelper.showProductDetail(this, product.getId());
    }

    @ItemClick(R.id.shop_product_gridview)
    void itemProductClick(ListProductModel product) {
        UIHelper.showProductDetail(this, product.getId());
    }

    /**
     * A logged-out user is sent to login with REQUEST_CODE_CATE, and onResult calls this method
     * again on success. A logged-in user is checked for agent status: an agent goes to the agent
     * details screen, anyone else to the agent introduction. Both paths finish this activity, and
     * an error only shows a toast.
     */
    @Click(R.id.shop_btn_attention)
    void attentionShop() {

        if (!appContext.getIsLogin()) {
            LoginActivity_.intent(this).startForResult(REQUEST_CODE_CATE);
        } else {
            agentService.isAgent(new QueryParameter(), new AbstractCallBack<Boolean>() {
                @Override
                public void successful(Boolean aBoolean, Response response) {
                    if (aBoolean) {
                        //如果已经是代理了
                        UIHelper.showShopAgentDetailsActivity(ShopActivity.this, shopId,false);
                        finish();
                    } else {
                        UIHelper.showShopAgentIntroductionActivity(ShopActivity.this, shopId);
                        finish();
                    }
                }

                @Override
                public void error(MyNetWorkError error) {
                    UIHelper.ToastMessage(ShopActivity.this, error.errorStr);
                }
            });
        }
    }

    /**
     * REQUEST_CODE_CATE is the request code used for the login screen in attentionShop.
     */
    @OnActivityResult(REQUEST_CODE_CATE)
    void onResult(int resultCode) {
        // Retries the follow flow only when login reports RESULT_OK; a cancelled login leaves the
        // screen unchanged.
        if (resultCode == RESULT_OK) {
            attentionShop();
        }
    }

    /**
     * For REQUEST_CODE_CATALOG, the catalog menu opens again when the result is RESULT_OK.
     */
    @OnActivityResult(REQUEST_CODE_CATALOG)
    void onListResult(int resultCode) {
        // Reopens the category menu after a screen started with REQUEST_CODE_CATALOG returns
        // RESULT_OK.
        if (resultCode == RESULT_OK) {
            slidingMenu.showMenu();
        }
    }

    private static final int REQUEST_CODE_CATE = 1;

    /**
     * Matches onListResult, which reopens the catalog menu.
     */
    private static final int REQUEST_CODE_CATALOG = 2;

    private static final int REQUEST_CODE_SEARCH = 3;

    /**
     * Opens the shop search screen for this shop; the field itself is never edited here.
     */
    @Click(R.id.cet_title_search)
    void searchClick() {
        ShopSearchActivity_.intent(this).shopId(shopId).start();


    }

    /**
     * Opens the shop's product list with null where the group handler passes a category id,
     * keeping the same other arguments.
     */
    @Click(R.id.shop_selectAll)
    void selectAll() {
        UIHelper.showShopProductList(this,shopId,null,"",2,2);
    }

    /**
     * A logged-in user opens a chat marked as coming from a shop, so every product field is null.
     * A logged-out user is sent to login, and the chat does not open after login.
     */
    @Click(R.id.contact_merchant_tv)
    void goToMessage() {
        if (appContext.getIsLogin()) {
            MessageParameterModel model = new MessageParameterModel();
            model.setShopId(shopId);
            model.setShopName(sname);
            model.setChatSourceType(ChatSourceType.SHOP);
            model.setProductId(null);
            model.setProductName(null);
            model.setProductPrice(null);
            model.setProductImageUrl(null);
            UIHelper.showMessageActivity(this, model);
        } else {
            UIHelper.showLogin(this);
        }


    }

    /**
     * Checks three cases in order: categories were loaded, so the menu opens; the request failed,
     * so its error is shown; otherwise a fixed toast says the shop has no product categories,
     * which also happens while the request is still pending.
     */
    @Click(R.id.btn_show_catalog)
    void showCategory() {
        if(isShopCategory){
            slidingMenu.showMenu();
        }else if (categoryError != null) {
            UIHelper.ToastMessage(this, categoryError);
        }else {
            UIHelper.ToastMessage(this,"该店铺没有商品分类！");
        }
    }


    /**
     * Closes this screen without any result.
     */
    @Click(R.id.btn_titile_back)
    void back() {
        finish();
    }
}
