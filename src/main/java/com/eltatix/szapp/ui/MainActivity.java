/*
 * Main shop screen hosting home, catalog, cart and "my" tabs in a TabHost driven by four radio
 * buttons, plus a letter button. onCreate registers the activity, starts the push SDK and stores
 * its client id under "clientNo", triggers auto login, and for an ACTION_VIEW launch with a URI
 * opens a product or shop screen from its query parameters. Once views are bound the tabs are
 * added and the starting one comes from the currentTab extra. The cart tab and the letter screen
 * need a login: without one a login screen is opened with request code 8 or 9, and the matching
 * result handlers switch tabs or open the letter screen.
 */
package com.eltatix.szapp.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.ui.cart.CartActivity_;
import com.eltatix.szapp.ui.home.HomeActivity_;
import com.eltatix.szapp.ui.my.MyActivity_;
import com.eltatix.szapp.ui.shop.ShopNetworkActivity_;
import com.eltatix.szapp.ui.viscidityproduct.ProductDetails_;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.UIHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 主页
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {


    private static final String TAG = "MainActivity";
    @App
    BaseApplication application;

    @ViewById(android.R.id.tabhost)
    TabHost tabHost;

    @Extra
    String currentTab;

    @Extra
    boolean hasBack;

    @ViewById(R.id.btn_home)
    RadioButton home;
    @ViewById(R.id.btn_catalog)
    RadioButton catalog;
    @ViewById(R.id.btn_cart)
    RadioButton cart;
    @ViewById(R.id.btn_my)
    RadioButton user;
    @ViewById(R.id.btn_letter)
    ImageView letter;
    @ViewById(R.id.tab_letter_icon)
    ImageView letterIcon;
    @ViewById(R.id.tab_cart_number)
    TextView tab_cart_number;

    private RadioButton lastChecked;
    @ViewById(R.id.rl_main)
    public RelativeLayout rl_main;

    private boolean isBrowserSource = false;      //判断是不是从网页打开的
    private String type;
    private String id;
    private String agentNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        application.getAppManager().addActivity(this);
        PushManager.getInstance().initialize(this.getApplicationContext());
        SharedPrefsUtil.putStringValue(getBaseContext(), "clientNo", PushManager.getInstance().getClientid(this));
        application.autoLogin();
        Intent i_getvalue = getIntent();
        String action = i_getvalue.getAction();
        // Deep link: type "product" needs a long id and type "shop" an int id. A missing or
        // non-numeric id makes the parse throw NumberFormatException, which is caught and logged.
        // Any other type only logs.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = i_getvalue.getData();
            if (uri != null) {
                isBrowserSource = true;
                // Absent parameters come back as null; the equals checks are written with the
                // literal first, so a null type matches neither branch. For type=product&id=42 the
                // product screen gets productId 42.
                type = uri.getQueryParameter("type");
                id = uri.getQueryParameter("id");
                agentNo = uri.getQueryParameter("agentNo");
                try {
                    if ("product".equals(type)) {
                        ProductDetails_.intent(this).productId(Long.parseLong(id)).agentNo(agentNo).start();
                    }
                    if ("shop".equals(type)) {
                        ShopNetworkActivity_.intent(this).shopId(Integer.parseInt(id)).start();
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "invalid id=" + id, e);
                }
                // Logged for every URI, whatever its type.
                Log.e("", "type=" + type + "--id=" + id + "--agentNo=" + agentNo);
            }
        }
    }

    @AfterViews
    void atferViews() {
        initTabView();
    }


    private void initTabView() {
        Intent homeIntent = HomeActivity_.intent(this).get();
        Intent catalogIntent = CatalogActivity_.intent(this).get();
        // The hasBack extra is passed on to the cart tab only.
        Intent cartIntent = CartActivity_.intent(this).hasBack(hasBack).get();
        Intent userIntent = MyActivity_.intent(this).get();
        tabHost.addTab(tabHost.newTabSpec("TAB_HOME").setIndicator("TAB_HOME").setContent(homeIntent));
        tabHost.addTab(tabHost.newTabSpec("TAB_CATELOG").setIndicator("TAB_CATELOG").setContent(catalogIntent));
        tabHost.addTab(tabHost.newTabSpec("TAB_CART").setIndicator("TAB_CART").setContent(cartIntent));
        tabHost.addTab(tabHost.newTabSpec("TAB_MY").setIndicator("TAB_MY").setContent(userIntent));
        // An unknown tag matches no branch, so no button is checked and the TabHost stays on its
        // first added tab.
        if (currentTab == null) {
            updateTabHost(home);
        } else if (currentTab.equals("TAB_HOME")) {
            updateTabHost(home);
        } else if (currentTab.equals("TAB_CATELOG")) {
            updateTabHost(catalog);
        } else if (currentTab.equals("TAB_CART")) {
            updateTabHost(cart);
        } else if (currentTab.equals("TAB_MY")) {
            updateTabHost(user);
        }
        // Listeners are attached after the starting tab is chosen, so those setChecked calls do
        // not re-enter updateTabHost.
        home.setOnCheckedChangeListener(this);
        catalog.setOnCheckedChangeListener(this);
        cart.setOnCheckedChangeListener(this);
        user.setOnCheckedChangeListener(this);


    }

    @Click(R.id.btn_letter)
    void letterClick() {
        if (application.getIsLogin()) {
            UIHelper.showLetter(this);
        } else {
            // Request code 9 routes the login result to onLoginHiResult.
            UIHelper.showLoginResult(this, 9);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateTabHost((RadioButton) buttonView);
    }

    /**
     * Re-entered through onCheckedChanged when setChecked fires; lastChecked changes only after
     * the old button is unchecked, so the nested call for the old button does nothing.
     */
    private void updateTabHost(RadioButton button) {
        if (null == lastChecked) {
            lastChecked = button;
            lastChecked.setChecked(true);
        } else if (lastChecked.getId() != button.getId()) {
            lastChecked.setChecked(false);
            lastChecked = button;
            lastChecked.setChecked(true);
        }
        if (button.isChecked()) {
            switch (button.getId()) {
                case R.id.btn_catalog:
                    tabHost.setCurrentTabByTag("TAB_CATELOG");
                    break;
                case R.id.btn_cart:
                    if (application.getIsLogin()) {
                        tabHost.setCurrentTabByTag("TAB_CART");
                    } else {
                        // Here the cart button stays checked and lastChecked points to it while
                        // the previous tab is still shown; onLoginResult settles this.
                        UIHelper.showLoginResult(this, 8);
                    }
                    break;
                case R.id.btn_my:
                    tabHost.setCurrentTabByTag("TAB_MY");
                    break;
                default:
                    tabHost.setCurrentTabByTag("TAB_HOME");
            }
        }

    }

    @OnActivityResult(8)
    void onLoginResult(int resultCode) {
        // A cancelled login selects home again; on success the cart button is already lastChecked,
        // so only the tab switch runs, and if getIsLogin is still false the login screen opens
        // again. Other result codes change nothing.
        if (resultCode == Activity.RESULT_CANCELED)
            updateTabHost(home);
        if (resultCode == Activity.RESULT_OK) {
            updateTabHost(cart);
        }
    }

    @OnActivityResult(9)
    void onLoginHiResult(int resultCode) {
        // The letter screen opens only on a successful login.
        if (resultCode == Activity.RESULT_OK) {
            UIHelper.showLetter(this);
        }
    }

    /**
     * cart中产品数量
     */
    @UiThread
    public void showCartProductNum(int number) {
        // Zero hides the badge; 1 to 99 show as they are and larger counts show 99, so 150
        // displays as 99.
        if (number == 0) {
            tab_cart_number.setVisibility(View.GONE);
        } else {
            tab_cart_number.setVisibility(View.VISIBLE);
            if (number > 99) {
                tab_cart_number.setText(99 + "");
            } else {
                tab_cart_number.setText(number + "");
            }
        }


    }
}
