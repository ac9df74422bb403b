/*
 * Shows the shopping cart as shops that each hold purchase lines, loading it from the server when
 * logged in or from locally stored Cart records, which the server groups, when logged out. Each
 * load replaces cartModels, and initData hands that list to CartAdapter. The adapter reports taps
 * through mHandle, which opens CartDialogFragment for quantity, delete or agent-code edits; the
 * dialog answers through deleteListener, updateListener and agentListener, and these write to the
 * server or local store and then reload or redraw. A header toggle switches between checkout mode,
 * where the footer button submits selected lines, and edit mode, where the same button deletes
 * them. Checkout goes through login and a default-address check, with REQUEST_CODE results
 * re-running paymentClick.
 */
package com.eltatix.szapp.ui.cart;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.CartAdapter;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.AddressModel;
import com.eltatix.szapp.model.AgentSymbolWay;
import com.eltatix.szapp.model.Cart;
import com.eltatix.szapp.model.FriendAgents;
import com.eltatix.szapp.model.ShopModel;
import com.eltatix.szapp.model.ViewPurchaseModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AddressService;
import com.eltatix.szapp.service.AgentService;
import com.eltatix.szapp.service.CartService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.ShareService;
import com.eltatix.szapp.ui.MainActivity_;
import com.eltatix.szapp.ui.base.BaseFragment;
import com.eltatix.szapp.ui.common.SelectAgentActivity_;
import com.eltatix.szapp.ui.common.ShareOutPopWindow;
import com.eltatix.szapp.ui.my.AddAddressActivity_;
import com.eltatix.szapp.ui.my.LoginActivity_;
import com.eltatix.szapp.ui.order.PlaceOrderActivity_;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.CustomDialog;
import com.eltatix.szapp.view.CustomDialogFragment;
import com.eltatix.szapp.view.CustomDialogFragment_;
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
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

@EActivity(R.layout.activity_cart)
@WindowFeature({Window.FEATURE_NO_TITLE})
public class CartActivity extends BaseFragment implements CartDialogFragment.PositiveClickListener {

    @ViewById(R.id.main_header_name)
    TextView title;

    @ViewById(R.id.tv_cart_tip)
    TextView tv_cart_tip;

    @ViewById(R.id.cart_footer)
    LinearLayout foot_layout;

    @ViewById(R.id.cart_function)
    LinearLayout notLogin_layout;

    @ViewById(R.id.cart_no_data)
    LinearLayout noData_layout;

    @ViewById(R.id.cart_account_total)
    TextView totalAccount;

    @ViewById(R.id.tv_cart_favorable_price)
    TextView tvFavorablePrice;

    @ViewById(R.id.cart_account_payoff)
    Button btnConfirm;

    @ViewById(R.id.cb_cart_check_all)
    public CheckBox chkAll;

    @ViewById(R.id.btn_cart_gostroll)
    Button btn_cart_gostroll;

    @ViewById(R.id.tv_main_header_left)
    //头部左边按钮
    TextView btnTitleLeft;

    @ViewById(R.id.btn_main_header_right)
    //头部右边按钮
    Button btnTitleRight;

    @ViewById(R.id.ll_cart_total_price)
    View llCartTotalPrice;

    @ViewById(R.id.btn_cart_clear_valid)
    Button btnClearValid;

    @StringRes(R.string.RMB)
    String RMBStr;
    @StringRes(R.string.cart_pay_account)
    String payStr;
    @StringRes(R.string.cart_favorable_price)
    String favorableStr;

    @App
    BaseApplication appContext;

    CartAdapter cartAdapter;
    PullToRefreshListView cartListView;

    //不同页面跳转过来，返回堆栈
    @Extra
    boolean hasBack;

    // Request code shared by the login screen and the add-address screen, so a RESULT_OK from
    // either one re-runs paymentClick through onResult.
    private static final int REQUEST_CODE = 0x01;
    // Holds the value UIHelper.Exit returned on the last back press, and is fed into the next
    // call.
    private long mExitTime = 0;
    // Request code for SelectAgentActivity_, handled by onSelectAgentResult.
    private static final int SELECT_AGENT_RESULT_CODE = 9;
    private static final String ALERT_DIALOG_TAG = "ALERT_DIALOG_TAG";
    // Replaced as a whole by each load rather than modified in place, which is why initData
    // reassigns the adapter's list.
    private List<ShopModel> cartModels = new ArrayList<ShopModel>();
    //是否为编辑状态
    private boolean isEdit = false;
    // Purchase line picked by the last SELECT_AGENT_CLICK; showGetAgent, toSeekAgent, networkTask,
    // productShared and onSelectAgentResult all read or update it.
    private ViewPurchaseModel purchaseModel;
    // Written by networkTask on its own thread and read by sendWxFriend once imageHandler delivers
    // the message; stays as before if the download fails.
    private Bitmap bitmap;

    private CartService cartService;
    private AddressService addressService;
    private AgentService agentService;
    private ShareService shareService;

    // Both are created only in the share click of showGetAgent, before the download thread starts,
    // so they are set by the time sendWxFriend runs.
    private ShareOutPopWindow shareOutPopWindow;
    private ShareContentWebPage webPage;

    private final Handler imageHandler = new ImageHandler(this);

    // Static and holding the activity only weakly, so a queued message does not keep a closed
    // activity alive; if the activity has been collected the message is dropped.
    private static class ImageHandler extends Handler {
        private final WeakReference<CartActivity> imageWeakReference;

        public ImageHandler(CartActivity activity) {
            imageWeakReference = new WeakReference<CartActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (imageWeakReference.get() != null) {
                imageWeakReference.get().sendWxFriend(msg);
            }
        }
    }

    // Runs on every return to the screen, so the cart is reloaded each time; the edit-mode label
    // is set after isLogin because isLogin resets it to the non-edit text when logged in.
    @Override
    protected void onResume() {
        super.onResume();
        isLogin();
        btnTitleRight.setText(isEdit ? "完成" : "编辑");
        // Select-all always starts unchecked, whatever the reloaded line selections are.
        chkAll.setChecked(false);
        if (hasBack) {
            btnTitleLeft.setVisibility(View.VISIBLE);
        } else {
            btnTitleLeft.setVisibility(View.GONE);
        }
    }

    /**
     * 设置accity= FLAG_ACTIVITY_CLEAR_TOP (0x04000000)
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A CLEAR_TOP intent is treated as a back press, so it either finishes the screen or goes
        // through the exit handling, depending on hasBack.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            onBackPressed();
        }
    }

    // Runs before the views are bound, so all four service clients exist before onResume can start
    // a load.
    @AfterInject
    void afterInject() {
        cartService = CcmallClient.createService(CartService.class);
        addressService = CcmallClient.createService(AddressService.class);
        agentService = CcmallClient.createService(AgentService.class);
        shareService = CcmallClient.createService(ShareService.class);
    }

    @AfterViews
    void afterView() {
        // tabCartNumber is looked up in the parent activity's views, not in this layout.
        cartListView = (PullToRefreshListView) findViewById(R.id.cart_listview);
        tabCartNumber = (TextView) getParent().findViewById(R.id.tab_cart_number);
        this.initListView();
    }


    // Logged in: the member cart is loaded. Logged out: the local cart is loaded and the login
    // layout is shown.
    void isLogin() {
        title.setText(R.string.cart);
        if (appContext.getIsLogin()) {
            this.loadMemberCartData();
            notLogin_layout.setVisibility(View.GONE);
            foot_layout.setVisibility(View.VISIBLE);
            btn_cart_gostroll.setText("去逛逛");
            btnTitleRight.setText("编辑");
            btnTitleRight.setVisibility(View.VISIBLE);
        } else {
            this.loadAppCartData();
            notLogin_layout.setVisibility(View.VISIBLE);
        }
    }


    // Only message 1 is acted on. The bitmap may still be null if the download failed; the
    // SHARECARTAGENT preference is written before the share popup sends.
    public void sendWxFriend(Message msg) {
        if (msg.what == 1) {
            webPage.setBitmap(bitmap);
            SharedPrefsUtil.putStringValue(this, "SHARECARTAGENT", "SHARECARTAGENT");
            shareOutPopWindow.sendWxFriend();
        }
    }

    // Asks the server for an agent number for the chosen product; a non-null map stores it as a
    // SHARE-type agent symbol and pushes it through agentListener. The SHAREPRODUCTDEDETAIL
    // preference is cleared right after the request is queued, without waiting for the reply.
    @Background
    public void productShared() {
        shareService.productSharedByProductDetail(new QueryParameter(purchaseModel.getProductId(), false),
                new AbstractCallBack<Map<String, Object>>() {
                    @Override
                    public void error(MyNetWorkError error) {

                    }

                    @Override
                    public void successful(Map<String, Object> map, Response response) {
                        if (map != null) {
                            purchaseModel.setAgentSymbolWay(AgentSymbolWay.SHARE);
                            purchaseModel.setAgentSymbol(String.valueOf(map.get("agentNo")));
                            agentListener(purchaseModel);
                        }
                    }
                });
        SharedPrefsUtil.putStringValue(this, "SHAREPRODUCTDEDETAIL", "");
    }

    // Pull is allowed only from the top; the pull-up handler does nothing.
    @UiThread
    void initListView() {
        cartAdapter = new CartAdapter(this, cartModels, R.layout.cart_listview_item, mHandle);
        ListView myListView = cartListView.getRefreshableView();
        myListView.setAdapter(cartAdapter);
        myListView.setEmptyView(noData_layout);
        cartListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        //listview 刷新数据
        cartListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A logged-out pull reloads nothing; it only ends the refresh animation.
                if (appContext.getIsLogin()) {
                    loadMemberCartData();
                }
                // loadMemberCartData is a background call that returns at once, so the refresh
                // indicator stops before the new data arrives; initData redraws the list later.
                cartListView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    // Network callbacks reach this through the UI-thread annotation. The adapter is handed the
    // current list because each load assigns a new list object to cartModels, and the adapter
    // would otherwise keep drawing the old one.
    @UiThread
    void initData() {
        if (cartModels.isEmpty()) {
            foot_layout.setVisibility(View.GONE);
        } else {
            foot_layout.setVisibility(View.VISIBLE);
        }
        cartAdapter.listItems = cartModels;
        cartAdapter.notifyDataSetChanged();
    }

    @Background
    void loadMemberCartData() {
        // A failed load shows the error text and leaves the current list on screen.
        cartService.getCartProduct(new QueryParameter(), new AbstractCallBack<List<ShopModel>>() {
            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(CartActivity.this, error.errorStr);
            }

            @Override
            public void successful(List<ShopModel> result, Response response) {
                cartModels = result;
                initData();
            }
        });
    }

    // Local Cart rows are sent to the server, which returns them grouped into shops. With no local
    // rows the server is not called, and an empty list clears the screen and hides the footer. A
    // failed server call leaves the list as it was.
    @Background
    void loadAppCartData() {
        List<Cart> appCartList = Cart.findAll();
        if (appCartList != null && !appCartList.isEmpty()) {
            cartService.groupAlteringPurchases(new QueryParameter(appCartList),
                    new AbstractCallBack<List<ShopModel>>() {
                        @Override
                        public void error(MyNetWorkError error) {

                        }

                        @Override
                        public void successful(List<ShopModel> result, Response response) {
                            cartModels = result;
                            initData();
                        }
                    });
        } else {
            cartModels = new ArrayList<ShopModel>();
            initData();
        }
    }

    // Runs on the plain Thread started from the share button, never on the UI thread. It downloads
    // the product image into bitmap, then posts what=1 so sendWxFriend runs through imageHandler.
    // On an IOException what=1 is posted as well, so the share goes out without the image.
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(purchaseModel.getProductImageUrl());
                InputStream is = url.openStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageHandler.sendEmptyMessage(1);
        }
    };

    // Shown when the chosen line has no friend agents. Share starts the image download and WeChat
    // share; the write-code link opens toSeekAgent instead.
    private void showGetAgent() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("获取代言人优惠");
        View v = LayoutInflater.from(this).inflate(R.layout.get_agent_no_dialog, null);
        builder.setContentView(v);
        final CustomDialog dialog = builder.create();
        dialog.show();

        v.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOutPopWindow = new ShareOutPopWindow(CartActivity.this);
                webPage = shareOutPopWindow.getWebPage();

                // The share link is the product-detail base URL with the product id appended; the
                // popup is sent only after networkTask finishes and posts message 1.
                webPage.setUrl(UIHelper.getProductDetailUrl(CartActivity.this) + purchaseModel.getProductId());
                webPage.setTitle(purchaseModel.getProductName());
                webPage.setContent("");

                new Thread(CartActivity.this.networkTask).start();
                dialog.dismiss();
            }
        });

        v.findViewById(R.id.tv_write_agent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSeekAgent();
                dialog.dismiss();
            }
        });
    }

    // The code is checked against the chosen product on the server. dismiss is called only when
    // the reply is a non-blank nickname, and then the code is stored as an INPUT-type agent
    // symbol. A blank entry only shows a toast, and a network error is only logged.
    private void toSeekAgent() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("寻找代言人");
        View v = LayoutInflater.from(this).inflate(R.layout.seek_agent_no_dialog, null);
        final EditText etAgentNo = (EditText) v.findViewById(R.id.et_agent_no);

        builder.setContentView(v);
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                final String tmpAgentNo = etAgentNo.getText().toString().trim();
                if (StringUtils.isBlank(tmpAgentNo)) {
                    etAgentNo.setFocusable(true);
                    UIHelper.ToastMessage(CartActivity.this, "请输入代号");
                } else {
                    agentService.getValidNickname(new QueryParameter(tmpAgentNo, purchaseModel.getProductId()), new AbstractCallBack<String>() {
                        @Override
                        public void successful(String s, Response response) {
                            if (StringUtils.isBlank(s)) {
                                UIHelper.ToastMessage(CartActivity.this, "代号无效");
                            } else {
                                purchaseModel.setAgentSymbol(tmpAgentNo);
                                purchaseModel.setAgentSymbolWay(AgentSymbolWay.INPUT);
                                agentListener(purchaseModel);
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
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    // Every message carries the tapped line under the "model" key; REFRESH_CLICK ignores it and
    // only recomputes the totals. All three dialog cases use the same fragment tag and differ only
    // in title and operation code.
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ViewPurchaseModel model = (ViewPurchaseModel) msg.getData().getSerializable("model");
            switch (msg.what) {
                case CartAdapter.UPDATE_CLICK:
                    CartDialogFragment cdf = CartDialogFragment_.builder().title(getString(R.string.cart_dialog_update_title)).operation_code(CartDialogFragment.UPDATE_CODE).model(model).build();
                    cdf.show(getSupportFragmentManager().beginTransaction(), ALERT_DIALOG_TAG);
                    break;
                case CartAdapter.DELETE_CLICK:
                    CartDialogFragment cdf2 = CartDialogFragment_.builder().title(getString(R.string.cart_dialog_del_title)).operation_code(CartDialogFragment.DELETE_CODE).model(model).build();
                    cdf2.show(getSupportFragmentManager().beginTransaction(), ALERT_DIALOG_TAG);
                    break;
                case CartAdapter.REFRESH_CLICK:
                    collectSelectedNumAndPrice();
                    break;
                case CartAdapter.AGENT_CLICK:
                    CartDialogFragment cdf3 = CartDialogFragment_.builder().title(getString(R.string.write_agent_no)).operation_code(CartDialogFragment.AGENT_CODE).model(model).build();
                    cdf3.show(getSupportFragmentManager().beginTransaction(), ALERT_DIALOG_TAG);
                    break;
                case CartAdapter.SELECT_AGENT_CLICK:
                    // Kept in purchaseModel so the agent dialogs, the share flow and the
                    // SelectAgentActivity_ result apply to this line. A null or empty friend list
                    // leads to showGetAgent; otherwise the list goes to the picker.
                    purchaseModel = model;
                    if (model.getFriendAgents() == null || model.getFriendAgents().isEmpty()) {
                        showGetAgent();
                    } else {
                        SelectAgentActivity_.intent(CartActivity.this).friendAgents((ArrayList<FriendAgents>) model.getFriendAgents()).startForResult(SELECT_AGENT_RESULT_CODE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // When logged in, the server row is deleted by cart-product id. When logged out, the local row
    // is found by product id; with no local row nothing is deleted or reloaded.
    @Override
    public void deleteListener(ViewPurchaseModel model) {
        if (appContext.getIsLogin()) {
            this.batchDelete(new long[]{model.getCartProductId()});
        } else {
            Cart cart = Cart.findByProductId(model.productId);
            if (cart != null) {
                cart.delete();
                this.loadAppCartData();
            }
        }
    }

    // On success the whole member cart is reloaded from the server and a toast confirms it; on
    // failure the list stays as it was.
    @Background
    void batchDelete(long[] ids) {
        // The id array is wrapped as the single element of an Object array before it goes into the
        // query parameter.
        cartService.delete(new QueryParameter(new Object[]{ids}), new AbstractCallBack<Object>() {
            @Override
            public void successful(Object obj, Response response) {
                loadMemberCartData();
                UIHelper.ToastMessage(CartActivity.this, R.string.cart_opear_msg);
            }

            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(CartActivity.this, error.errorStr);
            }
        });
    }

    // When logged in and the server update succeeds, the screen is redrawn from the current list
    // without a reload; a failure shows the error and reloads to show the server's count again.
    // When logged out, the local row's number is saved and redrawn, and nothing happens if no row
    // matches the product id.
    @Override
    public void updateListener(ViewPurchaseModel model) {
        if (appContext.getIsLogin()) {
            cartService.updateProductNumber(new QueryParameter(model.getCartProductId(), model.getNumber()),
                    new AbstractCallBack<Integer>() {

                        @Override
                        public void error(MyNetWorkError error) {
                            UIHelper.ToastMessage(CartActivity.this, error.errorStr);
                            loadMemberCartData();
                        }

                        @Override
                        public void successful(Integer integer, Response response) {
                            initData();
                            collectSelectedNumAndPrice();
                        }
                    });
        } else {
            Cart cart = Cart.findByProductId(model.productId);
            if (cart != null) {
                cart.number = model.number;
                cart.save();
                initData();
                collectSelectedNumAndPrice();
            }
        }
    }

    // Only logged-in carts are sent; when logged out this does nothing. A successful update
    // reloads the cart so the lines show the server's values, and the returned amount itself is
    // not used.
    @Override
    public void agentListener(ViewPurchaseModel model) {
        if (appContext.getIsLogin()) {
            //更新服务器
            cartService.updateAgentSymbol(new QueryParameter(model.getCartProductId(), model.getAgentSymbol(), model.getAgentSymbolWay()),
                    new AbstractCallBack<BigDecimal>() {

                        @Override
                        public void successful(BigDecimal bigDecimal, Response response) {
                            loadMemberCartData();
                        }

                        @Override
                        public void error(MyNetWorkError error) {
                            UIHelper.ToastMessage(CartActivity.this, error.errorStr);
                        }
                    });
        }
    }

    @Click(R.id.btn_main_header_left)
    void back() {
        finish();
    }

    // Applies the checkbox state to every shop and to every valid line; invalid lines keep their
    // own selection.
    @Click(R.id.cb_cart_check_all)
    void checkAll() {
        for (ShopModel shopModel : cartModels) {
            shopModel.setSelected(chkAll.isChecked());
            for (ViewPurchaseModel purchaseModel : shopModel.cartProducts) {
                if (purchaseModel.valid) {
                    purchaseModel.isSelected = chkAll.isChecked();
                }
            }
        }
        cartAdapter.notifyDataSetChanged();
    }

    // Skipped in edit mode so the footer button keeps its delete label. total adds up quantities,
    // not lines. A selected valid line with an agent symbol, agent price 10.00, favorable price
    // 2.00 and quantity 3 adds 30.00 to account and 6.00 to favorable. Without a symbol, a price
    // of 12.00 adds 36.00 to account and nothing to favorable.
    @UiThread
    void collectSelectedNumAndPrice() {
        if (!isEdit) {
            int total = 0;
            BigDecimal account = BigDecimal.ZERO;
            BigDecimal favorable = BigDecimal.ZERO;
            for (ShopModel shopModel : cartModels) {
                for (ViewPurchaseModel purchaseModel : shopModel.getCartProducts()) {
                    if (purchaseModel.valid && purchaseModel.isSelected) {
                        total += purchaseModel.getNumber();
                        if (!StringUtils.isBlank(purchaseModel.getAgentSymbol())) {
                            account = account.add(purchaseModel.getAgentPrice().multiply(new BigDecimal(purchaseModel.getNumber())));
                            favorable = favorable.add(purchaseModel.getAgentFavorablePrice().multiply(new BigDecimal(purchaseModel.getNumber())));
                        } else {
                            account = account.add(purchaseModel.getPrice().multiply(new BigDecimal(purchaseModel.getNumber())));
                        }
                    }
                }
            }
            totalAccount.setText(String.format(RMBStr, account));
            btnConfirm.setText(String.format(payStr, total));
            tvFavorablePrice.setText(String.format(favorableStr, favorable));
        }
    }

    TextView tabCartNumber;

    // Counts valid lines, not quantities, and caps the badge: 120 valid lines show "99", and zero
    // hides the badge.
    @UiThread
    void collectTabNum() {
        int total = 0;
        for (ShopModel shopModel : cartModels) {
            for (ViewPurchaseModel purchaseModel : shopModel.cartProducts) {
                if (purchaseModel.valid) {
                    total++;
                }
            }
        }
        if (total == 0) {
            tabCartNumber.setVisibility(View.GONE);
        } else {
            tabCartNumber.setVisibility(View.VISIBLE);
            if (total > 99) {
                tabCartNumber.setText("99");
            } else {
                tabCartNumber.setText(total + "");
            }
        }
    }

    // Only lines that are both selected and valid are used. An empty pick shows the delete or pay
    // hint for the current mode. In edit mode the lines are deleted, on the server by cart-product
    // id or locally by product id with one reload at the end. In checkout mode a logged-out user
    // is sent to login first.
    @Click(R.id.cart_account_payoff)
    void paymentClick() {
        List<ViewPurchaseModel> purchaseModels = new ArrayList<ViewPurchaseModel>();
        for (ShopModel shopModel : cartModels) {
            for (ViewPurchaseModel purchaseModel : shopModel.cartProducts) {
                if (purchaseModel.isSelected && purchaseModel.valid) {
                    purchaseModels.add(purchaseModel);
                }
            }
        }
        if (purchaseModels.isEmpty()) {
            UIHelper.ToastMessage(this, isEdit ? R.string.cart_delete_msg : R.string.cart_pay_msg);
        } else if (isEdit) {
            if (appContext.getIsLogin()) {
                int size = purchaseModels.size();
                long[] ids = new long[size];
                for (int i = 0; i < size; i++) {
                    ids[i] = purchaseModels.get(i).getCartProductId();
                }
                batchDelete(ids);
            } else {
                for (ViewPurchaseModel model : purchaseModels) {
                    Cart cart = Cart.findByProductId(model.productId);
                    if (cart != null) {
                        cart.delete();
                    }
                }
                this.loadAppCartData();
            }
        } else {
            //去结算
            if (!appContext.getIsLogin()) {
                //去登录
                LoginActivity_.intent(this).startForResult(REQUEST_CODE);
            } else {
                //检查地址是否为空
                toSubmit(purchaseModels);
            }
        }
    }

    // A failed address lookup does nothing. With no default address, a dialog offers the
    // add-address screen, and its REQUEST_CODE result runs paymentClick again, which checks the
    // address once more. Otherwise the selected lines and address go to the order screen; the cast
    // holds because paymentClick builds an ArrayList.
    @Background
    void toSubmit(final List<ViewPurchaseModel> productModels) {
        addressService.getDefaultAddress(new QueryParameter(), new AbstractCallBack<AddressModel>() {
            @Override
            public void error(MyNetWorkError error) {
            }

            @Override
            public void successful(AddressModel model, Response response) {
                if (model == null) {
                    final CustomDialogFragment cdf = CustomDialogFragment_.builder().
                            title(getString(R.string.add_address)).
                            message(getString(R.string.null_address_message)).build();
                    cdf.setNegativeBtn(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cdf.getDialog().dismiss();
                        }
                    });

                    cdf.setPositiveBtn(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cdf.getDialog().dismiss();
                            AddAddressActivity_.intent(CartActivity.this).isFirst(true).startForResult(REQUEST_CODE);
                        }
                    });
                    cdf.show(getSupportFragmentManager(), null);
                } else {
                    //跳地址确认页
                    PlaceOrderActivity_.intent(CartActivity.this).cartList((ArrayList<ViewPurchaseModel>) productModels).defaultAddress(model).start();
                }
            }
        });
    }

    // Collects the cart-product id of each invalid line and sends them in one server delete
    // whether or not the user is logged in; with no invalid lines an empty array is sent.
    @Click(R.id.btn_cart_clear_valid)
    void clearValidProduct() {
        List<Long> ids = new ArrayList<Long>();
        for (ShopModel shopModel : cartModels) {
            for (ViewPurchaseModel purchaseModel : shopModel.cartProducts) {
                if (!purchaseModel.isValid()) {
                    ids.add(purchaseModel.getCartProductId());
                }
            }
        }
        int size = ids.size();
        long[] arr = new long[size];
        for (int i = 0; i < size; i++) {
            arr[i] = ids.get(i);
        }
        batchDelete(arr);
    }

    @OnActivityResult(REQUEST_CODE)
    void onResult(int resultCode) {
        // 登录成功
        if (resultCode == RESULT_OK) {
            paymentClick();
        }
    }

    // The picked FriendAgents comes back under the "friendAgents" extra. It is applied as a
    // SELECT-type symbol to the line stored by SELECT_AGENT_CLICK and pushed through
    // agentListener.
    @OnActivityResult(SELECT_AGENT_RESULT_CODE)
    void onSelectAgentResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            FriendAgents friendAgents = (FriendAgents) data.getSerializableExtra("friendAgents");
            if (purchaseModel != null) {
                purchaseModel.setAgentSymbol(friendAgents.getAgentNo());
                purchaseModel.setAgentSymbolWay(AgentSymbolWay.SELECT);
                agentListener(purchaseModel);
            }
        }
    }

    // The branch tests the mode being left, and isEdit flips only afterwards. Entering edit mode
    // relabels the footer button as delete and shows the clear-invalid button; leaving restores
    // the total area, and the button's pay label comes back at the next totals recompute.
    @Click(R.id.btn_main_header_right)
    void rightClickListener() {
        if (isEdit) {
            btnTitleRight.setText("编辑");
            cartAdapter.setEdit(false);
            llCartTotalPrice.setVisibility(View.VISIBLE);
            btnClearValid.setVisibility(View.GONE);
        } else {
            btnTitleRight.setText("完成");
            btnConfirm.setText("删除");
            llCartTotalPrice.setVisibility(View.GONE);
            btnClearValid.setVisibility(View.VISIBLE);
            cartAdapter.setEdit(true);
        }
        isEdit = !isEdit;
        cartAdapter.notifyDataSetChanged();
    }

    // When logged in, the home tab of the main screen is opened in a new task; otherwise the login
    // screen is shown.
    @Click(R.id.btn_cart_gostroll)
    void goStroll() {
        if (appContext.getIsLogin()) {
            MainActivity_.intent(this).currentTab("TAB_HOME").flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        } else {
            //去登录
            UIHelper.showLogin(this);
        }
    }

    @Click(R.id.btn_title_login)
    void loginClick() {
        //去登录
        UIHelper.showLogin(this);
    }

    /**
     * 监控/拦截/屏蔽返回键
     */
    @Override
    public void onBackPressed() {
        // When opened from another screen, back closes this one; as a top-level tab, back goes to
        // the app's exit handling.
        if (hasBack) {
            finish();
        } else {
            mExitTime = UIHelper.Exit(this, mExitTime);
        }
    }
}
