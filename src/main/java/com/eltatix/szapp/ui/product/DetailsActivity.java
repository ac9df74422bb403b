/*
 * Shows one product's details and drives buying it. After injection it creates the service
 * proxies; after the views are bound it makes the image pager square, builds a right-side sliding
 * panel for choosing spec, quantity and agent number, and loads the product in the background. The
 * loaded DetailProductModel is stored in productModel and then drawn into the images, info,
 * parameter list and panel, and several click handlers check it before acting. The cart and buy
 * buttons open the panel and set buyFlag; the panel's confirm button validates the choice and
 * either adds to the cart or verifies an order and opens the order screen. Login-gated actions
 * start a login screen for a result and re-run when it returns RESULT_OK.
 */
package com.eltatix.szapp.ui.product;

import android.app.AlertDialog;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.ImageViewPageAdapter;
import com.eltatix.szapp.adapter.NormsAdapter;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.ChatSourceType;
import com.eltatix.szapp.model.AddressModel;
import com.eltatix.szapp.model.Browsed;
import com.eltatix.szapp.model.CartProductModel;
import com.eltatix.szapp.model.DetailProductModel;
import com.eltatix.szapp.model.KeyValueModel;
import com.eltatix.szapp.model.MessageParameterModel;
import com.eltatix.szapp.model.ProductItemModel;
import com.eltatix.szapp.model.ProductModel;
import com.eltatix.szapp.model.ShopModel;
import com.eltatix.szapp.progress.ProgressDialog;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AddressService;
import com.eltatix.szapp.service.AgentService;
import com.eltatix.szapp.service.AttentionService;
import com.eltatix.szapp.service.CartService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.OrderService;
import com.eltatix.szapp.service.ProductService;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.MainActivity_;
import com.eltatix.szapp.ui.my.AddAddressActivity_;
import com.eltatix.szapp.ui.order.PlaceOrderActivity_;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;
import com.eltatix.szapp.view.CustomDialogFragment;
import com.eltatix.szapp.view.CustomDialogFragment_;
import com.eltatix.szapp.view.MyListView;
import com.viewpagerindicator.LinePageIndicator;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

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
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.DrawableRes;
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

/**
 * 商品详情
 */
@EActivity(R.layout.product_detail_view)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class DetailsActivity extends FragmentActivity {

    @App
    BaseApplication application;
    /**
     * Id of the product to show, read from the launching intent; it is used for the detail query,
     * the attention calls, the agent-number lookup and the cart model.
     */
    @Extra
    long productId;
    /**
     * Layout mode: 2 means the agent view from showProductAgent is showing, so back restores the
     * normal layout instead of finishing. It stays 1 when the intent has no such extra.
     */
    @Extra
    int activityFlag = 1;

    /**
     * Footer holding the buy and cart buttons; showProductAgent hides it and onBackPressed shows
     * it again.
     */
    @ViewById(R.id.rl_product_detail_footer_buy)
    View rl_footer_buy;
    /**
     * Footer used in agent mode only; it is hidden when onBackPressed leaves that mode.
     */
    @ViewById(R.id.rl_product_detail_footer_agent)
    View rl_footer_agent;
    @ViewById(R.id.ll_detail_shop)
    View ll_detail_shop;
    @ViewById(R.id.ll_detail_other)
    View ll_detail_other;
    @ViewById(R.id.product_detail_line)
    ImageView iv_agent_line;
    @ViewById(R.id.tv_product_detail_agent)
    TextView tv_agent;
    @ViewById(R.id.iv_product_detail_cart)
    ImageView iv_cart;
    @ViewById(R.id.ll_detail_agent)
    View ll_detail_agent;
    @ViewById(R.id.tv_agent_discount)
    TextView tv_discount;
    @ViewById(R.id.tv_agent_commission_rate)
    TextView tv_commission_rate;
    @ViewById(R.id.tv_agent_range)
    TextView tv_range;
    @ViewById(R.id.tv_product_detail_address)
    TextView tv_address;
    @ViewById(R.id.tv_agent_commission)
    TextView tv_commission;
    @ViewById(R.id.tv_product_detail_logistics_price)
    TextView tv_logistics_price;
    @ViewById(R.id.product_detail_product_score)
    TextView tv_product_score;
    @ViewById(R.id.product_detail_attitude_score)
    TextView tv_attitude_score;
    @ViewById(R.id.product_detail_average_shipping_speed)
    TextView tv_shipping_speed;
    @ViewById(R.id.tv_product_detail_evaluation)
    TextView tv_evaluation;
    @ViewById(R.id.tv_product_detail_shop_name)
    TextView tv_shop_name;
    @ViewById(R.id.tv_product_detail_concern)
    TextView tv_attention;
    @ViewById(R.id.photoView)
    ViewPager photoView;
    @ViewById(R.id.viewPagerIndicator)
    LinePageIndicator viewPagerIndicator;
    @ViewById(R.id.tv_product_detail_name)
    TextView tv_name;
    @ViewById(R.id.tv_product_detail_sale_num)
    TextView tv_sale_num;
    @ViewById(R.id.tv_product_detail_price)
    TextView tv_price;
    @ViewById(R.id.product_detail_bg)
    View bgView;
    @ViewById(R.id.ll_product_detail_original_price)
    LinearLayout ll_product_detail_original_price;
    @ViewById(R.id.tv_product_detail_original_price)
    TextView tv_original_price;
    @ViewById(R.id.ll_product_detail_parameter)
    FrameLayout ll_product_detail_parameter;
    @ViewById(R.id.mlv_product_detail_parameter)
    MyListView mlv_parameter;
    @ViewById(R.id.tv_product_detail_parameter)
    TextView tv_parameter;
    @ViewById(R.id.imageNumber)
    TextView imageNumber;
    @ViewById(R.id.activity_logo)
    ImageView activityLogo;
    @ViewById
    RelativeLayout rl_vp;
    @ViewById(R.id.btn_product_detail_pay)
    Button btn_pay;
    @ViewById(R.id.btn_product_detail_cart)
    Button btn_cart;

    @DrawableRes(R.drawable.default_image)
    Drawable defaultImage;
    @DrawableRes(R.drawable.bottom_icon)
    Drawable downIcon;
    @DrawableRes(R.drawable.maximum_icon)
    Drawable addedIcon;
    /**
     * addIcon/addedIcon and cutIcon/cutedIcon are the normal and at-limit looks of the plus and
     * minus buttons, swapped by the quantity logic.
     */
    @DrawableRes(R.drawable.plussign_icon)
    Drawable addIcon;
    @DrawableRes(R.drawable.minus_icon)
    Drawable cutIcon;
    @DrawableRes(R.drawable.minusend_icon)
    Drawable cutedIcon;
    @DrawableRes(R.drawable.detail_parameter_icon)
    Drawable parameterIcon;
    @DrawableRes(R.drawable.right_icon)
    Drawable rightIcon;


    /**
     * Format strings filled by String.format: priceStr takes one amount, parameterStr takes a key
     * and a value.
     */
    @StringRes(R.string.product_detail_parameter)
    String parameterStr;
    @StringRes(R.string.RMB)
    String priceStr;
    @StringRes(R.string.decimal_one)
    String decimalOneStr;
    @StringRes(R.string.product_detail_day)
    String dayStr;
    @StringRes(R.string.product_evaluation)
    String evaluationStr;
    @StringRes(R.string.product_detail_original_price)
    String originalPriceStr;
    @StringRes(R.string.product_care)
    String attention;
    @StringRes(R.string.cancel_care)
    String cancel_attention;
    @StringRes(R.string.product_detail_logistics_price)
    String logisticsPriceStr;
    @StringRes(R.string.product_detail_sale_num)
    String saleNumStr;
    @StringRes(R.string.discount)
    String discountStr;
    @StringRes(R.string.product_detail_stock)
    String stockStr;
    @StringRes(R.string.agent_dis)
    String agentDisStr;

    @ColorRes(R.color.font_grey_color)
    int greyColor;

    private static final String TAG = "DetailsActivity";
    /**
     * Request codes for screens started for a result; each matching result handler re-runs the
     * action that was waiting for login or an address.
     */
    private static final int REQUEST_CODE_ATTENTION = 0x000002;
    /**
     * Shared formatter for the agent discount hint; showSliding limits it to one fraction digit.
     */
    private NumberFormat format;

    private static final int REQUEST_CODE_PAY = 0x000001;
    /**
     * Null until the detail load succeeds, then holds the product that every rendering step reads.
     */
    private DetailProductModel productModel;
    /**
     * Kept in a field so the dialog's own button listeners can reach and dismiss it.
     */
    CustomDialogFragment cdf;
    /**
     * Local copy of the server's attention state; set by isAttentive and flipped after each
     * successful reverse call.
     */
    private boolean isAttentive = false;
    /**
     * Stock of the current selection, set by initNormByStock; it caps the quantity in addListener,
     * cutListener and confirmListener.
     */
    private int stockNumber = 0;

    private SlidingMenu slidingMenu;

    //产品规格参
    private ImageView ivProductImage;               //产品图片
    private TextView tvProductName;                 //产品名称
    private TextView tvProductPrice;                //产品总价
    private TextView tvProductStock;                //产品库存
    private TextView tvAgentNo;                     //代理工号
    private ImageButton ibCut;                      //减少产品数量按钮
    private ImageButton ibAdd;                      //增加产品数量按钮
    private EditText etNum;                         //产品数量
    private Button btnConfirm;                      //确认购买
    private MyListView mlvNormListView;             //产品规格列表
    private NormsAdapter normAdapter;               //商品规格adapter
    private View llAgent;                           //代理工号布局
    private TextView tvAgentPrice;                  //代理工号折后价
    private View llAgentPrice;                      //代理工号折后价布局

    private ProductService productService;
    private AttentionService attentionService;
    private AgentService agentService;
    private CartService cartService;
    private AddressService addressService;
    private OrderService orderService;

    /**
     * Set by whichever button opened the panel and read by confirmListener: 0 goes to addCart, any
     * other value to addBuy.
     */
    private int buyFlag = 0; //0表示购物车，1表示购买
    /**
     * Cache of agent numbers for random picks; replaced by the first non-empty getAgentNo
     * response.
     */
    private List<Integer> agents = new ArrayList<Integer>();

    private ProgressDialog progressDialog;

    /**
     * Runs before the views are bound; each service is a proxy built by CcmallClient and is only
     * called from the handlers below.
     */
    @AfterInject
    void afterInject() {
        productService = CcmallClient.createService(ProductService.class);
        attentionService = CcmallClient.createService(AttentionService.class);
        agentService = CcmallClient.createService(AgentService.class);
        cartService = CcmallClient.createService(CartService.class);
        addressService = CcmallClient.createService(AddressService.class);
        orderService = CcmallClient.createService(OrderService.class);
    }

    @AfterViews
    void afterViews() {
        // 设置viewpager的宽高比
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rl_vp.getLayoutParams();
        // Setting the height to the screen width makes the image pager square.
        params.height = Utils.getScreenWidth(this);
        rl_vp.setLayoutParams(params);
        format = NumberFormat.getInstance();
        progressDialog = new ProgressDialog(this);
        // setCompoundDrawables draws nothing for drawables without bounds, so the parameter toggle
        // icons get their minimum size once here.
        downIcon.setBounds(0, 0, downIcon.getMinimumWidth(), downIcon.getMinimumHeight());
        rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());
        parameterIcon.setBounds(0, 0, parameterIcon.getMinimumWidth(), parameterIcon.getMinimumHeight());

        // The panel is built on the UI thread while the detail request runs on a background
        // thread; the panel views are only filled by the rendering steps queued after the load
        // succeeds.
        initSlidingMenu();
        loadProductDetail();
    }

    /**
     * 初始化sliding menu
     */
    @UiThread
    void initSlidingMenu() {
        // The panel slides in from the right; with TOUCHMODE_NONE swipes over the content don't
        // open it, so showMenu from the cart and buy buttons opens it.
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setFadeDegree(0.25f);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        // The panel views below are looked up through the SlidingMenu, which holds the
        // fragment_norms layout set here.
        slidingMenu.setMenu(R.layout.fragment_norms);

        //按照规格选择购买，slidingmenu对应的布局
        ivProductImage = (ImageView) slidingMenu.findViewById(R.id.iv_norm_product_img);
        tvProductName = (TextView) slidingMenu.findViewById(R.id.iv_norm_product_name);
        tvProductPrice = (TextView) slidingMenu.findViewById(R.id.iv_norm_product_total_price);
        mlvNormListView = (MyListView) slidingMenu.findViewById(R.id.normList);
        tvProductStock = (TextView) slidingMenu.findViewById(R.id.tv_norm_product_stock);
        ibCut = (ImageButton) slidingMenu.findViewById(R.id.quantitySubtract);
        ibAdd = (ImageButton) slidingMenu.findViewById(R.id.quantityPlus);
        etNum = (EditText) slidingMenu.findViewById(R.id.quantityNum);
        llAgent = slidingMenu.findViewById(R.id.ll_norm_product_agent);
        tvAgentNo = (TextView) slidingMenu.findViewById(R.id.agentNO);
        llAgentPrice = slidingMenu.findViewById(R.id.agentPriceLayout);
        tvAgentPrice = (TextView) slidingMenu.findViewById(R.id.agentPrice);
        btnConfirm = (Button) slidingMenu.findViewById(R.id.confirmBtn);

        // The four panel controls share one dispatcher that switches on the view id.
        ibCut.setOnClickListener(viewClickListener());
        ibAdd.setOnClickListener(viewClickListener());
        btnConfirm.setOnClickListener(viewClickListener());
        tvAgentNo.setOnClickListener(viewClickListener());

        // bgView is an overlay shown while the panel is open and hidden when it closes; addCart
        // also hides it after a successful add.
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

    /**
     * Created on the main thread, so messages are handled there. It reads the stock from the
     * "number" key of the message bundle, where a missing key reads as 0, and passes it to
     * initNormByStock; the handler is handed to NormsAdapter in showSliding.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int number = msg.getData().getInt("number");
            initNormByStock(number);
        }
    };

    /**
     * 加载产品详情
     */
    @Background
    void loadProductDetail() {
        // The region of the member's default address goes with the query; it stays empty when
        // there is no member or no default address.
        String region = "";
        if (application.getMemberModel() != null && application.getMemberModel().getDefaultAddress() != null)
        {
            region = application.getMemberModel().getDefaultAddress().getRegion();
        }
        productService.getOnlineProductDetails(new QueryParameter(productId, region), new AbstractCallBack<DetailProductModel>() {
            @Override
            public void successful(DetailProductModel detailProductModel, Response response) {
                // A null body means the product does not exist: the user is told and the screen
                // finishes.
                if(detailProductModel == null){
                    UIHelper.ToastMessage(DetailsActivity.this, "商品不存在，可能已被删除！");
                    backListener();
                } else{
                    productModel = detailProductModel;
                    // Logged-in users get their attention state fetched; guests instead have the
                    // id recorded through Browsed.saveBrowsed.
                    if (application.getIsLogin()) isAttentive();
                    else Browsed.saveBrowsed(productId);
                    // These are @UiThread methods, so each is queued to the main thread and reads
                    // the productModel set just above.
                    showProductImages();
                    showProductDetail();
                    showProductParameter();
                    showSliding();
                }
            }

            @Override
            public void error(MyNetWorkError error) {
                // Any load failure shows the error text and closes the screen, since nothing can
                // be drawn without the model.
                UIHelper.ToastMessage(DetailsActivity.this, error.errorStr);
                backListener();
            }
        });
    }

    /**
     * 用户是否关注该商品
     */
    @Background
    void isAttentive() {
        // Errors are ignored, which leaves isAttentive false and the attention view as the layout
        // set it.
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

    /**
     * 显示用户是否关注该商品
     */
    @UiThread
    void showProductAttention() {
        Drawable drawable_top = null;
        // Attentive shows the selected icon with the cancel label; otherwise the plain icon with
        // the follow label.
        if (isAttentive) {
            drawable_top = getResources().getDrawable(R.drawable.concerns_icon_selected);
            tv_attention.setText(cancel_attention);
        } else {
            drawable_top = getResources().getDrawable(R.drawable.concerns_icon);
            tv_attention.setText(attention);
        }
        // 这一步必须要做,否则不会显示.
        drawable_top.setBounds(0, 0, drawable_top.getMinimumWidth(), drawable_top.getMinimumHeight());
        tv_attention.setCompoundDrawables(null, drawable_top, null, null);
    }

    /**
     * 显示商品照片
     */
    @UiThread
    void showProductImages() {
        String[] imageUris;
        // The main image comes first, then the secondary images in order; for example two
        // secondary URLs give an array of three, imageUrl first.
        if (productModel.getSecondaryImageUrls() != null) {
            imageUris = new String[productModel.getSecondaryImageUrls().length + 1];
            imageUris[0] = productModel.imageUrl;
            int length = productModel.getSecondaryImageUrls().length;

            for (int i = 1; i <= length; i++) {
                imageUris[i] = productModel.getSecondaryImageUrls()[i - 1];
            }
        } else {
            imageUris = new String[]{productModel.imageUrl};
        }

        // The adapter also gets the imageNumber view, and the indicator is bound to the pager
        // starting at page 0.
        photoView.setAdapter(new ImageViewPageAdapter(imageUris, imageNumber, this));
        viewPagerIndicator.setViewPager(photoView, 0);
    }

    /**
     * 显示商品信息
     */
    @UiThread
    void showProductDetail() {
        tv_name.setText(productModel.getName());
        tv_sale_num.setText(String.format(saleNumStr, productModel.getSaleNum()));
        tv_shop_name.setText(productModel.getShop().getName());
        // The price text is set only when a price exists; otherwise the layout's text stays.
        if(productModel.price != null)
        tv_price.setText(String.format(priceStr, productModel.price));
        if (productModel.getOriginalPrice() != null) {
            ll_product_detail_original_price.setVisibility(View.VISIBLE);
            tv_original_price.setText(String.format(priceStr, productModel.getOriginalPrice()));
            // OR-ing the strike-through flag into the existing paint flags crosses out the
            // original price and keeps the other flags.
            tv_original_price.getPaint().setFlags(tv_original_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        if (productModel.getActivityLogoUrl() != null) {
            activityLogo.setVisibility(View.VISIBLE);
            ImageUtil.loadImage(this, productModel.getActivityLogoUrl(),activityLogo);
        }
        // The delivery score is cut to an int by intValue before filling dayStr, so 2.7 shows as
        // 2; the two other scores use decimalOneStr.
        tv_product_score.setText(String.format(decimalOneStr, productModel.getEvaluationScore()));
        tv_attitude_score.setText(String.format(decimalOneStr, productModel.getShop().getAttitudeScore()));
        tv_shipping_speed.setText(String.format(dayStr, productModel.getShop().getDeliveryScore().intValue()));
        tv_evaluation.setText(String.format(evaluationStr, productModel.getEvaluationNum()));
        // The route text is the seller address alone, or the seller address followed by "至" and
        // the region name of the default address when the member has one.
        String logistics = productModel.getSellerAddress();
        if (application.getMemberModel() != null && application.getMemberModel().getDefaultAddress() != null) {
            logistics = logistics.concat("至").concat(application.getMemberModel().getDefaultAddress().getRegionName());
        }
        tv_address.setText(logistics);
        // BigDecimal.compareTo returns 1 only for amounts above zero, so a null, zero or negative
        // fee shows the product_detail_baoyou text instead of an amount.
        if (productModel.logisticsPrice != null && (productModel.logisticsPrice.compareTo(BigDecimal.ZERO) == 1)) {
            tv_logistics_price.setText(String.format(logisticsPriceStr, productModel.logisticsPrice));
        } else {
            tv_logistics_price.setText(R.string.product_detail_baoyou);
        }
    }

    /**
     * 显示提示购买框
     */
    @UiThread
    void showSliding(){
        //显示默认图片
        if (StringUtils.isBlank(productModel.getImageUrl())) {
            // A blank image URL falls back to the injected default image.
            ivProductImage.setImageDrawable(defaultImage);
        } else {
            ImageUtil.loadImage(this, productModel.getImageUrl(), ivProductImage);
        }

        tvProductName.setText(productModel.getName());
        tvProductPrice.setText(String.format(priceStr, productModel.getPrice()));

        // Stock and quantity start from the product-level number before any spec is chosen.
        initNormByStock(productModel.getNumber());

        // The adapter gets the panel image, the confirm button, mHandle and the spec data;
        // messages reaching mHandle feed initNormByStock.
        normAdapter = new NormsAdapter(this, ivProductImage, btnConfirm, mHandle, productModel.getNorms(),productModel.items);
        mlvNormListView.setAdapter(normAdapter);
        if (productModel.isHasAgent()) {
            llAgent.setVisibility(View.VISIBLE);
            // The hint shows the rate times ten with at most one decimal, so a rate of 0.85 gives
            // 8.5. Rates of 0, 1 or beyond that range leave the hint unset.
            if (productModel.getAgentDiscountRate().compareTo(BigDecimal.ONE) == -1 &&
                    productModel.getAgentDiscountRate().compareTo(BigDecimal.ZERO) == 1) { //验证折扣率为0-1，否则隐藏提示
                format.setMaximumFractionDigits(1);
                tvAgentNo.setHint(String.format(agentDisStr, format.format(productModel.getAgentDiscountRate().multiply(BigDecimal.TEN))));
            }
        } else {
            llAgent.setVisibility(View.GONE);
        }
    }

    /**
     * 点击参数
     */
    @Click(R.id.tv_product_detail_parameter)
    void parameterClickListener() {
        // Toggles the parameter list and swaps the trailing arrow: down while open, right while
        // closed.
        if (ll_product_detail_parameter.getVisibility() == View.GONE) {
            ll_product_detail_parameter.setVisibility(View.VISIBLE);
            tv_parameter.setCompoundDrawables(parameterIcon, null, downIcon, null);
        } else {
            ll_product_detail_parameter.setVisibility(View.GONE);
            tv_parameter.setCompoundDrawables(parameterIcon, null, rightIcon, null);
        }
    }

    /**
     * 显示产品参数
     */
    @UiThread
    void showProductParameter() {
        // One row per property, built from parameterStr with the key and the value;
        // setTextSize(12) is in sp.
        QuickAdapter<KeyValueModel> quickAdapter =
                new QuickAdapter<KeyValueModel>(this, R.layout.listview_item_simple, productModel.properties) {
                    @Override
                    protected void convert(BaseAdapterHelper baseAdapterHelper, KeyValueModel keyValueModel) {
                        TextView textView = (TextView) baseAdapterHelper.getView().findViewById(R.id.simple_value);
                        textView.setText(String.format(parameterStr, keyValueModel.getKey(), keyValueModel.getValue()));
                        textView.setTextSize(12);
                    }
                };
        mlv_parameter.setAdapter(quickAdapter);
    }

    /**
     * 根据库存，初始化规格
     *
     * @param number
     */
    @UiThread
    void initNormByStock(int number) {
        //显示产品库存
        tvProductStock.setText(String.format(stockStr, number));

        //验证产品数量
        if (StringUtils.isBlank(etNum.getText().toString())) {
            // A blank quantity is reset to 1 before parsing, so parseInt gets a number.
            etNum.setText("1");
        }
        int buyNum = Integer.parseInt(etNum.getText().toString());
        // The quantity is clamped to stock: with stock 3 and quantity 5 the field becomes 3 and
        // the plus button shows its limit icon; with stock 0 the field becomes 0.
        if (number <= buyNum) {
            etNum.setText("" + number);
            ibAdd.setImageDrawable(addedIcon);
        } else {
            ibAdd.setImageDrawable(addIcon);
        }
        // The minus icon here follows the stock, not the quantity: a stock of 0 or 1 shows the
        // limit icon.
        ibCut.setImageDrawable(number <= 1 ? cutedIcon : cutIcon);

        // The stock is stored before the price refresh, so the later quantity and confirm checks
        // use it.
        stockNumber = number;
        updateNormProductPrice();
    }

    /**
     * 点击加入购物车
     */
    @Click(R.id.btn_product_detail_cart)
    void cartClickListener() {
        // Adding to the cart needs a login before the panel opens; buying opens the panel at once
        // and leaves the login to addBuy.
        if (application.getIsLogin()) {
            slidingMenu.showMenu();
            buyFlag = 0;
        } else {
            UIHelper.showLogin(this);
        }
    }

    /**
     * 点击立即购买
     */
    @Click(R.id.btn_product_detail_pay)
    void buyClickListener() {
        slidingMenu.showMenu();
        buyFlag = 1;
    }

    /**
     * Returns a new listener on each call, dispatching by view id.
     */
    private View.OnClickListener viewClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.quantitySubtract: {
                        cutListener();
                        break;
                    }
                    case R.id.quantityPlus: {
                        addListener();
                        break;
                    }
                    case R.id.agentNO: {
                        editAgentNoListener();
                        break;
                    }
                    case R.id.confirmBtn: {
                        confirmListener();
                        break;
                    }
                    case R.id.randomBtn: {
                        randomListener(tvAgentNo);
                        break;
                    }
                }
            }
        };
    }

    /**
     * 确认购买事件
     */
    private void confirmListener() {
        // Builds the model from the panel's state at call time, so it also works when onBuyResult
        // calls it again after a login or address screen returns.
        CartProductModel model = new CartProductModel();
        String buyNum;
        // A blank field gives an empty buyNum, which is rejected only after the spec check passes.
        if (StringUtils.isBlank(etNum.getText().toString())) {
            buyNum = "";
        } else buyNum = etNum.getText().toString();

        //验证规格信息
        if (!normAdapter.validation()) {
            UIHelper.ToastMessage(this, R.string.product_norm_hint);
            return;
        } else if (StringUtils.isBlank(buyNum)) {
            UIHelper.ToastMessage(this, R.string.product_num_hint);
            return;
        } else if (stockNumber <= 0 || Integer.parseInt(buyNum) > stockNumber) {
            // Reached when stock is 0 or below, or when the quantity exceeds it; for example stock
            // 5 with quantity 6.
            UIHelper.ToastMessage(this, R.string.product_stock_cost);
            return;
        }

        //获取用户选择的规格信息
        List<String> itemList = normAdapter.getSelectItemValue();
        // A non-null list is read at indexes 0 to 2, so it has to hold at least three values.
        if (itemList != null) {
            model.norm0Item = itemList.get(0);
            model.norm1Item = itemList.get(1);
            model.norm2Item = itemList.get(2);
        }
        //组装参数
        model.productItemId = normAdapter.getSelectItem().id;
        model.productId = productId;
        model.productNo = productModel.productNo;
        model.number = Integer.parseInt(buyNum);
        // agentSymbol is the text of the panel's agent field, which showAgentNo sets to an empty
        // string when the number is cleared.
        model.agentSymbol = tvAgentNo.getText().toString();

        if (buyFlag == 0) addCart(model);
        else addBuy(model);
    }

    /**
     * 加入购物车
     */
    private void addCart(final CartProductModel cartProductModel) {
        // On success the panel closes, the overlay hides, and the adapter gets the bought quantity
        // through changeNumber.
        cartService.add(new QueryParameter(cartProductModel), new AbstractCallBack<Integer>() {
            @Override
            public void successful(Integer integer, Response response) {
                if (application.getIsLogin()) {
                    slidingMenu.showContent();
                    UIHelper.ToastMessage(DetailsActivity.this, R.string.add_success_hint);
                    normAdapter.changeNumber(cartProductModel.number);
                    bgView.setVisibility(View.GONE);
                } else UIHelper.showLogin(DetailsActivity.this);
            }

            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(DetailsActivity.this, error.errorStr);
            }
        });
    }

    /**
     * 加入购买
     *
     * @param cartProductModel
     */
    private void addBuy(final CartProductModel cartProductModel) {
        if (application.getIsLogin()) {
            // Checkout needs a default address. If there is none, addressDialog opens; otherwise
            // the single item is verified with toSubmit before the order screen starts.
            addressService.getDefaultAddress(new QueryParameter(), new AbstractCallBack<AddressModel>() {
                        @Override public void successful(final AddressModel model, Response response) {
                            if(model == null) addressDialog(getString(R.string.null_address_message));
                            else {

                                // Double-brace initialization makes an anonymous ArrayList
                                // subclass; it is still an ArrayList, so the cast when starting
                                // the order screen holds.
                                final List<CartProductModel> productModels = new ArrayList<CartProductModel>() {{
                                    this.add(cartProductModel);
                                }};
                                // verification
                                orderService.toSubmit(new QueryParameter(productModels), new AbstractCallBack<List<ShopModel>>() {
                                    @Override
                                    public void successful(List<ShopModel> shopModels, Response response) {
                                        // The returned shop list is not read; success alone leads
                                        // to the order screen with the item list and the address.
                                        PlaceOrderActivity_.intent(DetailsActivity.this).productModels((ArrayList<CartProductModel>) productModels).defaultAddress(model).start();
                                        normAdapter.changeNumber(cartProductModel.number);
                                    }

                                    @Override
                                    public void error(MyNetWorkError error) {
                                        UIHelper.ToastMessage(DetailsActivity.this, error.errorStr);
                                    }
                                });
                            }
                        }
                        @Override public void error(MyNetWorkError error) {
                            UIHelper.ToastMessage(DetailsActivity.this, error.errorStr);
                        }
                    });

        } else UIHelper.showLoginResult(this, REQUEST_CODE_PAY);
    }

    /**
     * After a login for checkout, or after adding an address from addressDialog, RESULT_OK re-runs
     * confirmListener with the panel's current values.
     */
    @OnActivityResult(REQUEST_CODE_PAY)
    void onBuyResult(int resultCode) {
        if (resultCode == RESULT_OK) confirmListener();
    }

    /**
     * 根据所选的规格,更新商品信息
     */
    @UiThread
    void updateNormProductPrice() {
        // Does nothing until the adapter exists and an item is selected.
        if (normAdapter != null) {
            ProductItemModel itemModel = normAdapter.getSelectItem();
            //商品规格数据
            if (itemModel != null) {
                tvProductPrice.setText(String.format(priceStr, itemModel.price));

                //代理工号折扣
                if (!StringUtils.isBlank(tvAgentNo.getText().toString()) && normAdapter.validation() &&
                        productModel.getAgentDiscountRate().compareTo(BigDecimal.ONE) == -1 && //验证折扣率为0-1，否则隐藏提示
                        productModel.getAgentDiscountRate().compareTo(BigDecimal.ZERO) == 1) {
                    // The agent price shows only with an agent number, a valid spec choice and a
                    // rate strictly between 0 and 1. It is price minus price times rate, so 200 at
                    // a rate of 0.2 gives 160. This method never hides it; showAgentNo does when
                    // the number is cleared.
                    llAgentPrice.setVisibility(View.VISIBLE);
                    tvAgentPrice.setText(String.format(priceStr, itemModel.price.subtract(itemModel.price.multiply(productModel.getAgentDiscountRate()))));
                }
            }
        }
    }

    @UiThread
    void showAgentNo(TextView textView, String agentNo) {
        // The target view may be the panel's agent field or the dialog's input. A blank number
        // clears it and hides the agent price; a non-blank number is shown and the price
        // recomputed.
        if (StringUtils.isBlank(agentNo)) {
            textView.setText("");
            llAgentPrice.setVisibility(View.GONE);
        } else {
            textView.setText(agentNo);
            updateNormProductPrice();
        }
    }

    private void addListener() {
        // A blank field counts as 0, and the count rises by one only while it is below stock; with
        // stock 3, a count of 2 becomes 3 and the plus button switches to its limit icon.
        int number = StringUtils.isBlank(etNum.getText().toString()) ? 0 : Integer.parseInt(etNum.getText().toString());
        if (number < stockNumber) {
            number += 1;
            etNum.setText("" + number);
        }
        if (number >= stockNumber) {
            ibAdd.setImageDrawable(addedIcon);
        }
        // Above 1 the minus button gets its active icon back.
        if (number > 1) {
            ibCut.setImageDrawable(cutIcon);
        }
    }

    private void cutListener() {
        // A blank field counts as 1, and the count falls by one only while it is above 1; a count
        // of 2 becomes 1 and the minus button switches to its limit icon.
        int number = StringUtils.isBlank(etNum.getText().toString()) ? 1 : Integer.parseInt(etNum.getText().toString());
        if (number > 1) {
            number -= 1;
            etNum.setText("" + number);
        }
        if (number <= 1) {
            ibCut.setImageDrawable(cutedIcon);
        }
        // Once the amount is below stock, the plus button shows its active icon again.
        if (number < stockNumber && number > 0) {
            // With stock 0, a count of 1 falls through to the else branch and keeps the limit
            // icon.
            ibAdd.setImageDrawable(addIcon);
        } else if (number >= stockNumber) {
            ibAdd.setImageDrawable(addedIcon);
        }
    }

    /**
     * 随机显示代理工号
     *
     * @param textView
     */
    private void randomListener(final TextView textView) {
        // The first call fetches the product's agent numbers; later calls pick from the cached
        // list without a request.
        if (agents.isEmpty())
            productService.getAgentNo(new QueryParameter(productId), new AbstractCallBack<List<Integer>>() {

                @Override
                public void successful(List<Integer> list, Response response) {
                    // An empty response shows nothing and leaves the cache empty, so the next call
                    // fetches again.
                    if (!list.isEmpty()) {
                        Random random1 = new Random();
                        // nextInt(size) yields an index from 0 to size-1, so a list of 4 picks one
                        // of indexes 0 to 3.
                        showAgentNo(textView, ""+String.valueOf(list.get(random1.nextInt(list.size()))));
                        agents = list;
                    }
                }

                @Override
                public void error(MyNetWorkError error) {

                }
            });
        else {
            Random random = new Random();
            showAgentNo(textView, ""+String.valueOf(agents.get(random.nextInt(agents.size()))));
        }
    }

    /**
     * 输入代理工号
     */
    private void editAgentNoListener() {
        // AlertDialog allows the soft keyboard only when its view can take text input, so a
        // throwaway EditText is set before show; setContentView then replaces the window content
        // with the real layout.
        final EditText inputServer = new EditText(this);
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.setView(inputServer);
        dlg.show();

        Window window = dlg.getWindow();
        window.setContentView(R.layout.write_agent_no_dialog);
        // ADJUST_RESIZE makes the dialog shrink instead of being covered when the keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        TextView titleTv = (TextView) window.findViewById(R.id.custom_dialog_title);
        final EditText agentNOEt = (EditText) window.findViewById(R.id.agent_NO_ET);
        ImageView random = (ImageView) window.findViewById(R.id.randomBtn);
        final TextView textView = (TextView) window.findViewById(R.id.errorAgent);
        Button ok = (Button) window.findViewById(R.id.btn_OK);
        Button cancel = (Button) window.findViewById(R.id.btn_Cancel);

        titleTv.setText(R.string.write_agent_no);
        // The dialog starts with the current agent number so it can be edited.
        agentNOEt.setText(tvAgentNo.getText());
        // Random fills the dialog's own input and hides the error label; the panel's field changes
        // only when OK is pressed.
        random.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView.setVisibility(View.INVISIBLE);
                randomListener(agentNOEt);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String no = agentNOEt.getText().toString();
                // An empty entry clears the agent number and closes the dialog without a server
                // check.
                if (StringUtils.isBlank(no)) {
                    showAgentNo(tvAgentNo, "");
                    dlg.dismiss();
                } else {
                    // A non-empty entry is checked with isAgentNo: true applies it and closes the
                    // dialog, false shows the error label, and a network error leaves the dialog
                    // open and unchanged.
                    productService.isAgentNo(new QueryParameter(no), new AbstractCallBack<Boolean>() {
                        @Override
                        public void error(MyNetWorkError error) {

                        }

                        @Override
                        public void successful(Boolean flag, Response response) {
                            if (flag) {
                                textView.setVisibility(View.INVISIBLE);
                                showAgentNo(tvAgentNo, no);
                                dlg.dismiss();
                            } else textView.setVisibility(View.VISIBLE);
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

    /**
     * 点击关注商品事件
     */
    @Click(R.id.tv_product_detail_concern)
    void attentionClickListener() {
        // The current state goes to reverse; on success the local flag is flipped rather than
        // fetched again, then the icon and a toast follow. Errors are ignored. A guest is sent to
        // login first.
        if (application.getIsLogin()) attentionService.reverse(new QueryParameter(productId, isAttentive), new AbstractCallBack<Boolean>() {
            @Override
            public void successful(Boolean o, Response response) {
                isAttentive = !isAttentive;
                showProductAttention();
                UIHelper.ToastMessage(DetailsActivity.this, isAttentive ? "关注商品成功！" : "取消关注商品成功！");
            }

            @Override
            public void error(MyNetWorkError error) {
            }
        });
        else UIHelper.showLoginResult(this, REQUEST_CODE_ATTENTION);
    }

    @OnActivityResult(REQUEST_CODE_ATTENTION)
    void onAttentionResult(int resultCode) {
        // After a successful login the toggle runs again.
        if (resultCode == RESULT_OK) attentionClickListener();
    }

    /**
     * 点击图文详情事件
     */
    @Click(R.id.ll_product_detail_graphic)
    void graphicClickListener() {
        // The detail, evaluation, shop and message screens open only after the product has loaded.
        if (productModel != null) ProductWebViewActivity_.intent(this).url(productModel.detailUrl).name(productModel.name).start();
    }

    @Click(R.id.ll_product_detail_evaluation)
    void evaluationClickListener() {
        if (productModel != null) EvaluationDetailActivity_.intent(this).productTitle(productModel.name).productId(productModel.id).start();
    }

    @Click(R.id.ll_detail_shop)
    void showShop() {
        if (productModel != null) UIHelper.showShop(this, productModel.getShop().id);
    }

    @Click(R.id.iv_product_detail_cart)
    void showCart() {
        // Opens the main screen on its cart tab with hasBack set to true.
        MainActivity_.intent(this).hasBack(true).currentTab("TAB_CART").start();
    }

    //组装product Model实体，便于返回
    private ProductModel formProductModel() {
        // Copies the id, name, image URL, price and original price into a plain ProductModel.
        ProductModel newProductMode = new ProductModel();
        newProductMode.setId(productModel.getId());
        newProductMode.setName(productModel.getName());
        newProductMode.setImageUrl(productModel.getImageUrl());
        newProductMode.setPrice(productModel.getPrice());
        newProductMode.setOriginalPrice(productModel.getOriginalPrice());
        return newProductMode;
    }

    @UiThread
    void showProductAgent(Map<String,Object> agentMap) {
        // Switches to the agent layout: the shop row, other row, buy footer, divider, agent label
        // and cart icon hide, and the agent panels show.
        ll_detail_shop.setVisibility(View.GONE);
        ll_detail_other.setVisibility(View.GONE);
        rl_footer_buy.setVisibility(View.GONE);
        iv_agent_line.setVisibility(View.GONE);
        tv_agent.setVisibility(View.GONE);
        iv_cart.setVisibility(View.GONE);
        ll_detail_agent.setVisibility(View.VISIBLE);
        rl_footer_agent.setVisibility(View.VISIBLE);
        // Map values are turned into BigDecimal through toString, so numbers and numeric strings
        // both work; discount and commissionRate have to be present.
        tv_discount.setText(String.format(discountStr,new BigDecimal(agentMap.get("discount").toString())));
        tv_commission_rate.setText(new BigDecimal(agentMap.get("commissionRate").toString())+"%");
        BigDecimal maxDiscount = null;
        BigDecimal maxCommission = null;
        if(agentMap.containsKey("discountMaxAmount"))
            maxDiscount = new BigDecimal(agentMap.get("discountMaxAmount").toString());
        if(agentMap.containsKey("commissionMaxAmount"))
            maxCommission = new BigDecimal(agentMap.get("commissionMaxAmount").toString());
        // Each range shows the minimum alone, or the minimum and maximum joined by a hyphen when
        // the max key exists, both formatted with priceStr.
        tv_range.setText(String.format(priceStr,agentMap.get("discountMinAmount"))+(maxDiscount == null ? "" : "-"+String.format(priceStr, maxDiscount)));
        tv_commission.setText(String.format(priceStr,agentMap.get("commissionMinAmount"))+(maxCommission == null ? "" : "-"+String.format(priceStr, maxCommission)));
    }

    @Click(R.id.ll_detail_back)
    void backListener() {
        finish();
    }

    /**
     * In agent mode (activityFlag 2) back restores the normal layout and resets the flag instead
     * of leaving; in any other mode it finishes through backListener.
     */
    @Override
    public void onBackPressed() {
        if (activityFlag == 2) {
            activityFlag = 1;
            ll_detail_shop.setVisibility(View.VISIBLE);
            ll_detail_other.setVisibility(View.VISIBLE);
            rl_footer_buy.setVisibility(View.VISIBLE);
            iv_agent_line.setVisibility(View.VISIBLE);
            tv_agent.setVisibility(View.VISIBLE);
            iv_cart.setVisibility(View.VISIBLE);
            ll_detail_agent.setVisibility(View.GONE);
            rl_footer_agent.setVisibility(View.GONE);
        }
        else backListener();
    }

    //发送消息
    @Click(R.id.ll_detail_message)
    void goToMessage() {
        // Messaging needs a login and a loaded product; the chat is tagged as coming from a
        // product and carries its shop, name, price and main image.
        if (application.getIsLogin()) {
            if (productModel == null) return;
            MessageParameterModel messageParameterModel = new MessageParameterModel();
            messageParameterModel.setShopId(productModel.getShop().getId());
            messageParameterModel.setShopName(productModel.getShop().getName());
            messageParameterModel.setChatSourceType(ChatSourceType.PRODUCT);
            messageParameterModel.setProductId(productId);
            messageParameterModel.setProductName(productModel.name);
            messageParameterModel.setProductPrice(productModel.price);
            messageParameterModel.setProductImageUrl(productModel.imageUrl);
            UIHelper.showMessageActivity(this, messageParameterModel);
        } else UIHelper.showLogin(this);
    }
    //客户分享
    @Click(R.id.iv_product_detail_share)
    void shareProduct() {

    }

    @UiThread
    void addressDialog( String message) {
        cdf = CustomDialogFragment_.builder()
                .title(getString(R.string.dialog_title))
                .message(message)
                .build();
        // Declining closes the dialog and the whole detail screen.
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
                // The address screen is started with REQUEST_CODE_PAY, so a RESULT_OK return goes
                // through onBuyResult and retries checkout.
                AddAddressActivity_.intent(DetailsActivity.this).activityCode(1).isFirst(true).startForResult(REQUEST_CODE_PAY);
                cdf.getDialog().dismiss();
            }
        });

        // Shown through the support fragment manager with no tag.
        cdf.show(getSupportFragmentManager(), null);
    }
}
