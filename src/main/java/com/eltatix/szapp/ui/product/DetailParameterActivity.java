/*
 * Drives a product option-picking screen: it fetches one product in the background, shows its
 * name, image, size note, price, stock and agent price, and lets the user choose option values and
 * a quantity before adding to the cart or moving on to order placement. Everything after loading
 * reads the shared productModel. NormAdapter receives myHandler, whose messages reach
 * updateNormByStock, which sets stockNumber, the price and the confirm button state. An agent code
 * can come from the agentNo extra, typed input, a friend list or a share; showBtnAgent records the
 * chosen one in agentSymbol and agentSymbolWay, and confirmClick copies them into the cart model.
 */
package com.eltatix.szapp.ui.product;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.NormAdapter;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.ChatSourceType;
import com.eltatix.szapp.model.AddressModel;
import com.eltatix.szapp.model.AgentSymbolWay;
import com.eltatix.szapp.model.CartProductModel;
import com.eltatix.szapp.model.DetailProductModel;
import com.eltatix.szapp.model.FriendAgents;
import com.eltatix.szapp.model.MessageParameterModel;
import com.eltatix.szapp.model.ProductItemModel;
import com.eltatix.szapp.model.ShopModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AddressService;
import com.eltatix.szapp.service.AgentService;
import com.eltatix.szapp.service.CartService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.OrderService;
import com.eltatix.szapp.service.ProductService;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.ShareService;
import com.eltatix.szapp.ui.MainActivity_;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.ui.common.ShareOutPopWindow;
import com.eltatix.szapp.ui.my.AddAddressActivity_;
import com.eltatix.szapp.ui.order.PlaceOrderActivity_;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.CustomDialog;
import com.eltatix.szapp.view.MyListView;
import com.eltatix.szapp.wxapi.ShareContentWebPage;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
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

/**
 * AndroidAnnotations binds the views, resources, extras and app object declared below, then calls
 * afterInject and, once the layout is set, afterViews.
 */
@EActivity(R.layout.detail_parameter_activity)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class DetailParameterActivity extends BaseActivity {
    /**
     * Used both as the activityCode extra and as the request code when opening the add-address
     * screen; onBuyResult listens on the same value to retry the purchase.
     */
    private static final int REQUEST_CODE_PAY = 1;
    @ViewById(R.id.iv_norm_product_img)
    ImageView iv_product;
    @ViewById(R.id.tv_norm_product_name)
    TextView tv_product_name;
    @ViewById(R.id.tv_size_diff_str)
    TextView tv_size_diff;
    @ViewById(R.id.tv_norm_product_total_price)
    TextView tv_price;
    @ViewById(R.id.tv_norm_product_stock)
    TextView tv_stock_num;
    /**
     * Quantity text. Each reader parses it differently when blank: subtractNum and
     * updateNormByStock treat blank as 1, plusNum treats it as 0, and confirmClick refuses it with
     * a hint.
     */
    @ViewById(R.id.et_quantity_num)
    EditText et_num;
    @ViewById(R.id.iv_plus)
    ImageView iv_plus;
    @ViewById(R.id.iv_subtract)
    ImageView iv_subtract;
    @ViewById(R.id.mlv_norm)
    MyListView mlv_norm;
    @ViewById(R.id.btn_confirm)
    Button btn_confirm;
    @ViewById(R.id.tv_agent_price)
    TextView tv_agent_price;
    @ViewById(R.id.btn_agent)
    Button btn_agent;
    @ViewById(R.id.header_title)
    TextView tv_title;
    @ViewById(R.id.header_right_icon)
    ImageView iv_cart;
    @ViewById(R.id.header_right_customer)
    ImageView iv_customer;
    @ViewById(R.id.ll_agent)
    View ll_agent;

    /**
     * setCompoundDrawables draws using the drawable's own bounds, so showBtnAgent sets them before
     * attaching this icon.
     */
    @DrawableRes(R.drawable.btn_next_icon)
    Drawable right_icon;
    /**
     * Both this and stockStr are String.format patterns that take exactly one argument, a price or
     * a stock count.
     */
    @StringRes(R.string.RMB)
    String priceStr;
    @StringRes(R.string.product_detail_stock)
    String stockStr;
    /**
     * The four icons pair up: addIcon and cutIcon are the normal plus and minus looks, while
     * addedIcon and cutedIcon mark the upper (stock) and lower (one) limits.
     */
    @DrawableRes(R.drawable.plussign_icon)
    Drawable addIcon;
    @DrawableRes(R.drawable.minus_icon)
    Drawable cutIcon;
    @DrawableRes(R.drawable.maximum_icon)
    Drawable addedIcon;
    @DrawableRes(R.drawable.minusend_icon)
    Drawable cutedIcon;

    @Extra
    long productId;
    /**
     * 0 sends the confirmed selection to the cart and 1 to order placement; with any other value
     * confirmClick builds the model and then does nothing with it.
     */
    @Extra
    int buyFlag;
    /**
     * When non-blank and the product has agents, this code is checked by loadValidAgent before it
     * can be used.
     */
    @Extra
    String agentNo;

    @App
    BaseApplication application;
    private ShareOutPopWindow shareOutPopWindow;
    private DetailProductModel productModel;
    private NormAdapter normAdapter;
    private ProductService productService;
    private AgentService agentService;
    private CartService cartService;
    private AddressService addressService;
    private OrderService orderService;
    private ShareService shareService;
    /**
     * Starts at 0, so confirmClick refuses every purchase until a single-item product or a chosen
     * option combination supplies a stock count.
     */
    private int stockNumber = 0;
    /**
     * Written only by showBtnAgent when it receives a non-blank nickname; confirmClick attaches
     * this code and its source to the cart model only when it is non-blank.
     */
    private String agentSymbol;
    private AgentSymbolWay agentSymbolWay;
    /**
     * Decides whether the agent button stays clickable (and gets an arrow) after a choice: true
     * for typed, picked or validated-extra codes, false after a share result or a blank validation
     * result.
     */
    private boolean isUpdateAgentNo = false;
    private final Handler myHandler = new MyHandler(DetailParameterActivity.this);
    /**
     * Shared between the share click on the UI thread and networkTask's worker thread: the click
     * fills webPage, the thread writes bitmap, and sendWxFriend reads both after the handler
     * message.
     */
    private ShareContentWebPage webPage;
    private Bitmap bitmap;

    @AfterInject
    void afterInject() {
        // One service proxy per backend area; all of them exist before afterViews starts loading.
        productService = CcmallClient.createService(ProductService.class);
        agentService = CcmallClient.createService(AgentService.class);
        cartService = CcmallClient.createService(CartService.class);
        addressService = CcmallClient.createService(AddressService.class);
        orderService = CcmallClient.createService(OrderService.class);
        shareService = CcmallClient.createService(ShareService.class);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText("选择参数");
        iv_customer.setVisibility(View.VISIBLE);
        iv_cart.setVisibility(View.VISIBLE);
        iv_cart.setImageResource(R.drawable.detail_shoppingcart_icon);
        iv_customer.setImageResource(R.drawable.detail_livechat_icon);
        // Called last so every view is bound before the result reaches showUI.
        loadProduct();
    }

    @Background
    void loadProduct() {
        // The query pairs the product id extra with the member's region; a null result leaves the
        // screen unfilled and a network error is only logged.
        productService.getOnlineProduct(new QueryParameter(productId, application.getMemberRegion()), new AbstractCallBack<DetailProductModel>() {
            @Override
            public void successful(DetailProductModel results, Response response) {
                if (results != null) {
                    productModel = results;
                    // showUI is marked @UiThread, so calling it from this callback still updates
                    // views on the main thread.
                    showUI();
                }
            }

            @Override
            public void error(MyNetWorkError error) {
                Log.e("DetailParameterActivity", error.toString());
            }
        });
    }

    @UiThread
    void showUI() {
        tv_product_name.setText(productModel.getName());
        if (StringUtils.isBlank(productModel.getImageUrl())) {
            iv_product.setImageResource(R.drawable.default_image);
        } else {
            ImageUtil.loadImage(this, productModel.getImageUrl(), iv_product);
        }
        if (StringUtils.isBlank(productModel.getSizeDiffStr())) {
            tv_size_diff.setVisibility(View.GONE);
        } else {
            tv_size_diff.setVisibility(View.VISIBLE);
            tv_size_diff.setText(productModel.getSizeDiffStr());
        }
        // With no option groups the product is treated as a single item: the first entry in items
        // supplies price, stock and agent price. The confirm button is enabled only when stock is
        // at least 1; with stock 0 it keeps its layout look and the stock line reads 0.
        if (productModel.getNorms() == null) {
            //无参数
            ProductItemModel itemModel = productModel.items.iterator().next();
            tv_price.setText(String.format(priceStr, itemModel.getPrice()));
            stockNumber = itemModel.getNumber();
            if (stockNumber >= 1) {
                btn_confirm.setBackgroundResource(R.drawable.corners_bg);
                btn_confirm.setEnabled(true);
            }
            tv_stock_num.setText(String.format(stockStr, stockNumber));
            showAgent(true, itemModel);
        } else {
            //有参数
            tv_price.setText(String.format(priceStr, productModel.getMinPrice()));
            showAgent(false, null);
            normAdapter = new NormAdapter(DetailParameterActivity.this, productModel.getNorms(), productModel.items, myHandler);
            mlv_norm.setAdapter(normAdapter);
        }
    }

    /**
     * isNullNorm selects between the single item's agent price and the product-wide discount
     * range; itemModel is read only when isNullNorm is true.
     */
    @UiThread
    void showAgent(boolean isNullNorm, ProductItemModel itemModel) {
        if (productModel.isHasAgent()) {
            ll_agent.setVisibility(View.VISIBLE);
            if (isNullNorm) {
                tv_agent_price.setText(String.format(priceStr, itemModel.getAgentPrice()));
            } else {
                String sharePriceStr;
                // compareTo returning 1 means strictly above zero; a zero or negative minimum is
                // shown as 0.00.
                if (productModel.getAgentDiscountMinPrice().compareTo(BigDecimal.ZERO) == 1) {
                    sharePriceStr = "￥" + productModel.getAgentDiscountMinPrice();
                } else {
                    sharePriceStr = "￥" + "0.00";
                }

                // The upper bound is appended only when it is positive and above the minimum.
                // Example: min 5, max 8 shows "￥5 - ￥8"; min 5, max 5 shows just "￥5".
                if ((productModel.getAgentDiscountMaxPrice().compareTo(BigDecimal.ZERO) == 1) && (productModel.getAgentDiscountMaxPrice().compareTo(productModel.getAgentDiscountMinPrice()) == 1)) {
                    sharePriceStr += " - " + "￥" + productModel.getAgentDiscountMaxPrice();
                }
                tv_agent_price.setText(sharePriceStr);
            }
            // With no code passed in, the button only shows a prompt; otherwise the code must pass
            // the server check before it is selected.
            if (StringUtils.isBlank(agentNo)) {
                //此代号为空
                showBtnAgent("", "", null);
            } else {
                //此代号有值
                loadValidAgent();
            }
        } else {
            ll_agent.setVisibility(View.GONE);
        }
    }

    @UiThread
    void showBtnAgent(String nickname, String agentNo, AgentSymbolWay agentSymbolWay) {
        // A blank nickname changes only the prompt text, which depends on whether the product
        // already lists friend agents; agentSymbol and agentSymbolWay are left as they were.
        if (StringUtils.isBlank(nickname)) {
            //代言人显示为空
            if (productModel.getFriendAgents() == null || productModel.getFriendAgents().isEmpty()) {
                btn_agent.setText("花式获取代言人  Go>>");
            } else {
                btn_agent.setText("召唤代言此店的小伙伴  Go>>");
            }
        } else {
            //代言人显示有值
            if (isUpdateAgentNo) {
                right_icon.setBounds(0, 0, right_icon.getMinimumWidth(), right_icon.getMinimumHeight());
                btn_agent.setCompoundDrawables(null, null, right_icon, null);
            }
            btn_agent.setText("已选中：" + nickname + "(" + agentNo + ")");
            // When isUpdateAgentNo is false the selection is locked, because the button that
            // reopens the agent dialogs is disabled.
            btn_agent.setEnabled(isUpdateAgentNo);
            //已有代号
            agentSymbol = agentNo;
            this.agentSymbolWay = agentSymbolWay;
        }
    }

    @Background
    void loadValidAgent() {
        // The server returns a nickname for a code valid for this product; a blank answer leaves
        // the code unselected and shows the prompt, a non-blank one selects it as TRANSMITTED with
        // the button kept enabled.
        agentService.getValidNickname(new QueryParameter(agentNo, productId), new AbstractCallBack<String>() {
            @Override
            public void successful(String results, Response response) {
                isUpdateAgentNo = !StringUtils.isBlank(results);
                showBtnAgent(results, agentNo, AgentSymbolWay.TRANSMITTED);
            }

            @Override
            public void error(MyNetWorkError error) {
                Log.e("DetailParameterActivity", error.toString());
            }
        });
    }

    /**
     * Checks option choices and quantity, builds a CartProductModel, then routes it by buyFlag.
     * Also re-run by onBuyResult after an address is added.
     */
    @Click(R.id.btn_confirm)
    void confirmClick() {
        CartProductModel model = new CartProductModel();
        String buyNum = StringUtils.isBlank(et_num.getText().toString()) ? "" : et_num.getText().toString();
        // normAdapter exists only for products with options, so single-item products skip the
        // option check.
        if (normAdapter != null) {
            if (!normAdapter.isValid()) {
                UIHelper.ToastMessage(this, R.string.product_norm_hint);
                return;
            }
            List<String> list = normAdapter.getSelectedItems();
            if (list != null) {
                // Up to three selected values are copied by position into norm0Item, norm1Item and
                // norm2Item; any fourth or later value is not copied. Example: a list of two fills
                // norm0Item and norm1Item only.
                for (int i = 0; i < list.size(); i++) {
                    switch (i) {
                        case 0:
                            model.norm0Item = list.get(0);
                            break;
                        case 1:
                            model.norm1Item = list.get(1);
                            break;
                        case 2:
                            model.norm2Item = list.get(2);
                            break;
                    }
                }
            }
        }

        if (StringUtils.isBlank(buyNum)) {
            UIHelper.ToastMessage(this, R.string.product_num_hint);
        } else {
            // Example: stock 3 and quantity 5 resets the field to 3 and submits nothing; stock 0
            // resets it to 0.
            if (stockNumber <= 0 || Integer.parseInt(buyNum) > stockNumber) {
                et_num.setText(String.valueOf(stockNumber));
                UIHelper.ToastMessage(this, R.string.product_stock_cost);
            } else {
                model.productId = productId;
                model.productNo = productModel.productNo;
                model.number = Integer.parseInt(buyNum);
                if (!StringUtils.isBlank(agentSymbol)) {
                    model.agentSymbol = agentSymbol;
                    model.agentSymbolWay = agentSymbolWay;
                }
                if (buyFlag == 0) {
                    buyCart(model);
                } else if (buyFlag == 1) {
                    buyOrder(model);
                }
            }
        }
    }

    /**
     * Runs on a background thread; on success a logged-in user gets a confirmation toast and a
     * guest is sent to login, and failures show the server's error text.
     */
    @Background
    void buyCart(CartProductModel model) {
        cartService.add(new QueryParameter(model), new AbstractCallBack<Integer>() {
            @Override
            public void successful(Integer results, Response response) {
                if (application.getIsLogin()) {
                    UIHelper.ToastMessage(DetailParameterActivity.this, R.string.add_success_hint);
                } else {
                    UIHelper.showLogin(DetailParameterActivity.this);
                }
            }

            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(DetailParameterActivity.this, error.errorStr);
            }
        });
    }

    /**
     * First fetches the default address; without one the user is offered the add-address screen.
     * With one, the single item is submitted as a one-element list and, on success, that same list
     * and the address open order placement.
     */
    void buyOrder(final CartProductModel cartProductModel) {
        addressService.getDefaultAddress(new QueryParameter(), new AbstractCallBack<AddressModel>() {
            @Override
            public void successful(final AddressModel model, Response response) {
                if (model == null) {
                    addressDialog();
                } else {
                    // The double-brace form creates an anonymous ArrayList subclass, which is why
                    // the later cast to ArrayList succeeds.
                    final List<CartProductModel> productModels = new ArrayList<CartProductModel>() {{
                        add(cartProductModel);
                    }};
                    orderService.toSubmit(new QueryParameter(productModels), new AbstractCallBack<List<ShopModel>>() {
                        @Override
                        public void successful(List<ShopModel> shopModels, Response response) {
                            PlaceOrderActivity_.intent(DetailParameterActivity.this).productModels((ArrayList<CartProductModel>) productModels).defaultAddress(model).start();
                        }

                        @Override
                        public void error(MyNetWorkError error) {
                            UIHelper.ToastMessage(DetailParameterActivity.this, error.errorStr);
                        }
                    });
                }
            }

            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(DetailParameterActivity.this, error.errorStr);
            }
        });
    }

    @Click(R.id.btn_agent)
    void agentClick() {
        // With no friend agents the user is offered sharing or typing a code; otherwise they pick
        // from the friend list.
        if (productModel.getFriendAgents() == null || productModel.getFriendAgents().isEmpty()) {
            //弹出=》花样分享
            showGetAgent();
        } else {
            //弹出=》朋友代号
            selectAgent();
        }
    }

    /**
     * Offers two routes to an agent code: sharing the product, or opening the code entry dialog.
     * Each button closes this dialog after starting its route.
     */
    private void showGetAgent() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("获取代言人优惠");
        final View v = LayoutInflater.from(this).inflate(R.layout.get_agent_no_dialog, null);
        builder.setContentView(v);
        final CustomDialog dialog = builder.create();
        dialog.show();

        //分享商品
        v.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new share window is built on every tap; the page URL is the product detail
                // base URL plus the product id, and the image is fetched on a separate thread
                // before sending.
                shareOutPopWindow = new ShareOutPopWindow(DetailParameterActivity.this);
                webPage = shareOutPopWindow.getWebPage();
                webPage.setUrl(UIHelper.getProductDetailUrl(DetailParameterActivity.this) + productModel.getId());
                webPage.setTitle(productModel.getName());
                webPage.setContent("");
                new Thread(networkTask).start();
                dialog.dismiss();
            }
        });

        //寻找代名人
        v.findViewById(R.id.tv_write_agent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSeekAgent();
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks the server for an agent tied to sharing this product; a non-null answer is added to the
     * product's friend list and selected as SHARE with the button locked. The preference key is
     * cleared right after the request is issued, and errors are ignored.
     */
    @Background
    public void productShared() {
        shareService.productSharedByProductDetail(new QueryParameter(productId, false), new AbstractCallBack<Map<String, Object>>() {
            @Override
            public void successful(Map<String, Object> results, Response response) {
                if (results != null) {
                    // String.valueOf turns a missing key into the text "null" rather than failing.
                    FriendAgents friendAgent = new FriendAgents(String.valueOf(results.get("agentNo")), String.valueOf(results.get("nickname")));
                    productModel.addFriendAgents(friendAgent);
                    isUpdateAgentNo = false;
                    showBtnAgent(friendAgent.getNickname(), friendAgent.getAgentNo(), AgentSymbolWay.SHARE);
                }
            }

            @Override
            public void error(MyNetWorkError error) {

            }
        });
        SharedPrefsUtil.putStringValue(this, "SHAREPRODUCTDEDETAIL", "");
    }

    /**
     * Runs off the main thread. decodeStream can yield null, and message 1 is still sent. On an
     * IOException message 1 is sent as well, so the share goes out without a fetched image.
     */
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(productModel.getImageUrl());
                InputStream is = url.openStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageHandler.sendEmptyMessage(1);
        }
    };

    /**
     * Constructed along with the activity on the main thread, so the worker thread's message is
     * handled on the main thread.
     */
    private final Handler imageHandler = new ImageHandler(DetailParameterActivity.this);

    /**
     * Holds the activity weakly so a queued message does not keep a finished activity alive; if it
     * is gone, the message is dropped.
     */
    private static class ImageHandler extends Handler {
        private final WeakReference<DetailParameterActivity> imageWeakReference;

        public ImageHandler(DetailParameterActivity activity) {
            imageWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (imageWeakReference.get() != null) {
                imageWeakReference.get().sendWxFriend(msg);
            }
        }
    }

    /**
     * Acts only on message 1: it attaches the fetched bitmap to the page, sets the share
     * preference flag, and then sends through the share window built by the click.
     */
    public void sendWxFriend(Message msg) {
        if (msg.what == 1) {
            webPage.setBitmap(bitmap);
            SharedPrefsUtil.putStringValue(this, "SHAREPRODUCTDEDETAIL", "SHAREPRODUCTDEDETAIL");
            shareOutPopWindow.sendWxFriend();
        }
    }

    /**
     * A dialog for typing an agent code. A blank entry shows a hint, and a code the server rejects
     * shows an invalid notice; in both cases, and on a network error (only logged), the dialog
     * stays open. A valid code is selected as INPUT with the button kept enabled, and only then is
     * the dialog closed.
     */
    private void toSeekAgent() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("寻找代言人");
        final View v = LayoutInflater.from(this).inflate(R.layout.seek_agent_no_dialog, null);
        final EditText etAgentNo = (EditText) v.findViewById(R.id.et_agent_no);
        builder.setContentView(v);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                final String tmpAgentNo = etAgentNo.getText().toString().trim();
                if (StringUtils.isBlank(tmpAgentNo)) {
                    etAgentNo.setFocusable(true);
                    UIHelper.ToastMessage(DetailParameterActivity.this, "请输入代号");
                } else {
                    //检测代号的有效性
                    agentService.getValidNickname(new QueryParameter(tmpAgentNo, productId), new AbstractCallBack<String>() {
                        @Override
                        public void successful(String results, Response response) {
                            if (StringUtils.isBlank(results)) {
                                UIHelper.ToastMessage(DetailParameterActivity.this, "代号无效");
                            } else {
                                isUpdateAgentNo = true;
                                showBtnAgent(results, tmpAgentNo, AgentSymbolWay.INPUT);
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void error(MyNetWorkError error) {
                            Log.e("DetailParameterActivity", error.toString());
                        }
                    });
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Builds the friend-agent dialog, fills its list through showFriendAdapter and then shows it.
     */
    private void selectAgent() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("召唤代言小伙伴");
        View v = LayoutInflater.from(this).inflate(R.layout.select_agent_no_dialog, null);
        builder.setContentView(v);
        ListView friendList = (ListView) v.findViewById(R.id.lv_friend_agent);
        final CustomDialog dialog = builder.create();
        showFriendAdapter(friendList, dialog);
        dialog.show();
    }

    @UiThread
    void showFriendAdapter(ListView listView, final CustomDialog dialog) {
        // The adapter uses the product's own friend list, so agents added by productShared also
        // appear here.
        final List<FriendAgents> friendAgents = productModel.getFriendAgents();
        QuickAdapter<FriendAgents> adapter = new QuickAdapter<FriendAgents>(this, R.layout.popupwindow_select_agent_item, friendAgents) {
            @Override
            protected void convert(BaseAdapterHelper helper, FriendAgents item) {
                helper.setText(R.id.tv_select_agent_name, item.getNickname());
                helper.setText(R.id.tv_select_agent_no, "(" + item.getAgentNo() + ")");
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter displays; picking selects that
                // agent as SELECT, keeps the button enabled and closes the dialog.
                FriendAgents model = friendAgents.get(position);
                //已有代号
                isUpdateAgentNo = true;
                showBtnAgent(model.getNickname(), model.getAgentNo(), AgentSymbolWay.SELECT);
                dialog.dismiss();
            }
        });
    }

    /**
     * Holds the activity weakly and forwards each message to updateNormByStock while the activity
     * still exists.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<DetailParameterActivity> detailParameterActivityWeakReference;

        public MyHandler(DetailParameterActivity activity) {
            detailParameterActivityWeakReference = new WeakReference<DetailParameterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (detailParameterActivityWeakReference.get() != null) {
                detailParameterActivityWeakReference.get().updateNormByStock(msg);
            }
        }
    }

    /**
     * Message 0 marks the chosen combination as out of stock and message 1 carries the chosen item
     * in its data bundle under "item"; other codes are ignored. For message 0 stockNumber keeps
     * its previous value, so only the disabled button blocks purchase.
     */
    public void updateNormByStock(Message msg) {
        switch (msg.what) {
            case 0:
                //库存不足
                btn_confirm.setBackgroundResource(R.drawable.corners_bg_grey);
                btn_confirm.setEnabled(false);
                tv_stock_num.setText(String.valueOf(""));
                break;
            case 1:
                //显示库存
                ProductItemModel itemModel = (ProductItemModel) msg.getData().get("item");
                if (itemModel != null) {
                    stockNumber = itemModel.getNumber();
                    tv_stock_num.setText(String.format(stockStr, stockNumber));
                    tv_price.setText(String.format(priceStr, itemModel.getPrice()));
                    // Example: stock 4 and quantity 6 clamps the field to 4 and enables confirm,
                    // since 6 and 4 are both positive; stock 0 leaves the field alone and greys
                    // the button.
                    int buyNum = StringUtils.isBlank(et_num.getText().toString()) ? 1 : Integer.parseInt(et_num.getText().toString());
                    if (buyNum > stockNumber && stockNumber > 0) {
                        et_num.setText(String.valueOf(stockNumber));
                    }
                    if (buyNum > 0 && stockNumber > 0) {
                        btn_confirm.setBackgroundResource(R.drawable.corners_bg);
                        btn_confirm.setEnabled(true);
                        return;
                    }
                    btn_confirm.setBackgroundResource(R.drawable.corners_bg_grey);
                    btn_confirm.setEnabled(false);
                }
                break;
        }
    }

    /**
     * Offers to open the add-address screen for a result; the request code brings control back to
     * onBuyResult.
     */
    private void addressDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.dialog_title);
        builder.setMessage(R.string.null_address_message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AddAddressActivity_.intent(DetailParameterActivity.this).activityCode(REQUEST_CODE_PAY).isFirst(true).startForResult(REQUEST_CODE_PAY);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @OnActivityResult(REQUEST_CODE_PAY)
    void onBuyResult(int resultCode) {
        // Only a successful address addition retries; confirmClick rebuilds the model from the
        // current screen and routes it by buyFlag again.
        if (resultCode == RESULT_OK) {
            confirmClick();
        }
    }

    /**
     * Blank counts as 1, and the value only drops while above 1. Example: stock 5 and field 5
     * gives 4, and since 3 <= 5 the plus icon returns to normal.
     */
    @Click(R.id.iv_subtract)
    void subtractNum() {
        int i = StringUtils.isBlank(et_num.getText().toString()) ? 1 : Integer.parseInt(et_num.getText().toString());
        if (i > 1) {
            i--;
            et_num.setText(String.valueOf(i));
        }
        if (i <= 1) {
            iv_subtract.setImageDrawable(cutedIcon);
        }
        if ((i - 1) <= stockNumber && i > 0) {
            iv_plus.setImageDrawable(addIcon);
        }
    }

    @Click(R.id.iv_plus)
    void plusNum() {
        // Blank counts as 0, and the value only rises while below stockNumber. Example: stock 3
        // and field 2 gives 3, the plus icon shows the limit and the minus icon turns normal; with
        // stock 0 nothing rises and the limit icon shows.
        int i = StringUtils.isBlank(et_num.getText().toString()) ? 0 : Integer.parseInt(et_num.getText().toString());
        if (i < stockNumber) {
            i++;
            et_num.setText(String.valueOf(i));
        }
        if (i >= stockNumber) {
            iv_plus.setImageDrawable(addedIcon);
        }
        if (i > 1) {
            iv_subtract.setImageDrawable(cutIcon);
        }
    }

    /**
     * Requires login; before the product has loaded the tap does nothing. Otherwise the shop and
     * product details are packed into a chat parameter model for the message screen.
     */
    @Click(R.id.header_right_customer)
    void toCustomer() {
        if (application.getIsLogin()) {
            if (productModel == null) {
                return;
            }
            MessageParameterModel messageParameterModel = new MessageParameterModel();
            messageParameterModel.setShopId(productModel.getShop().getId());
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

    /**
     * Opens the main screen on its cart tab with back navigation enabled.
     */
    @Click(R.id.header_right_icon)
    void toCart() {
        MainActivity_.intent(this).hasBack(true).currentTab("TAB_CART").start();
    }

    @Click(R.id.header_back)
    void backClick() {
        finish();
    }
}
