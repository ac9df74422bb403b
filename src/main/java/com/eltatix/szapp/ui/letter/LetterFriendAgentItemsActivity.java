/*
 * Shows a friend member's agent items (products, shops and brands) in one list, and colours each
 * literal match of `keyword` inside item names. `afterInject` creates the service. `afterViews`
 * then fixes `friendId`, builds the adapter through `initView` and starts `loadData` on a
 * background thread. The response is handed to `updateView` on the UI thread, which appends rows
 * and hides the spinner. Each row carries product, shop and brand sections, and `convert` shows
 * only the one matching the item's type. `onResume` also sends a visitor who is not logged in to
 * the login screen.
 */
package com.eltatix.szapp.ui.letter;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.FriendOwnedAgentItemModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.letter_frient_agent)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LetterFriendAgentItemsActivity extends BaseActivity {

    /**
     * When non-blank, every literal occurrence of this text in an item name is coloured; when
     * blank, names are shown plain.
     */
    @Extra
    String keyword;

    /**
     * Member whose items are listed; it goes into the query, is compared with the logged-in member
     * id and is passed to the contact screen.
     */
    @Extra
    int friendId;

    @App
    BaseApplication application;

    @ViewById(R.id.letter_header_title)
    TextView tv_title;

    @ViewById(R.id.letter_header_right_more)
    ImageView iv_more;

    @ViewById(R.id.custom_progress)
    View progress;

    @ViewById(R.id.letter_listView)
    PullToRefreshListView listView;

    private QuickAdapter<FriendOwnedAgentItemModel> quickAdapter;

    private AgentService agentService;


    @Override
    protected void onResume() {
        super.onResume();
        // Login is shown only when the app is not logged in and the "autoLogin" preference is
        // false (false when unset); with autoLogin on, the screen stays as it is.
        if (!application.getIsLogin() && !SharedPrefsUtil.getBooleanValue(this, "autoLogin", false)) {
            UIHelper.showLogin(this);
        }
    }

    @AfterInject
    void afterInject() {
        // Created before views are bound, so `loadData` finds the service ready.
        agentService = CcmallClient.createService(AgentService.class);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText("代理清单");
        // On one's own item list the contacts button is hidden, since it would open one's own
        // info.
        if(application.getMemberId() == friendId) {
            iv_more.setVisibility(View.GONE);
        } else {
            iv_more.setVisibility(View.VISIBLE);
        }
        // The spinner stays up until `updateView` hides it, which happens on both the success and
        // the error path.
        progress.setVisibility(View.VISIBLE);
        // Overwrites `friendId` from the intent extras, with 0 if the key is absent (the
        // `Bundle.getInt` default); `loadData` and `moreClick` use the value left here.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            friendId = bundle.getInt("friendId");
        }
        // `initView` is queued on the UI thread before the background load starts, so the adapter
        // exists when `updateView`, also queued on the UI thread, adds rows.
        initView();
        loadData();
    }

    @UiThread
    void initView() {
        // Starts with no data; rows arrive only through `addAll` in `updateView`. `tv_name` ends
        // up pointing at the name view of whichever section the item's type selects.
        quickAdapter = new QuickAdapter<FriendOwnedAgentItemModel>(this, R.layout.letter_friend_agent_item, null) {
            @Override
            protected void convert(BaseAdapterHelper helper, final FriendOwnedAgentItemModel item) {
                TextView tv_name = null;
                switch (item.getType()) {
                    // The product section shows the agent price formatted through the RMB string
                    // resource, the two scores, and the delivery value with a " 天" suffix.
                    case PRODUCT: {
                        tv_name = (TextView) helper.getView().findViewById(R.id.agent_item_product_name);
                        helper.setVisible(R.id.agent_item_product_layout, true)
                                .setVisible(R.id.agent_item_shop_layout, false)
                                .setVisible(R.id.agent_item_brand_layout, false)
                                .setText(R.id.agent_item_product_price, getResources().getString(R.string.RMB, item.getAgentPrice()))
                                .setText(R.id.agent_item_product_score, item.getProductScore().toString())
                                .setText(R.id.agent_item_service_score, item.getShopScore().toString())
                                .setText(R.id.agent_item_product_delivery, item.getDeliveryMillis().toString().concat(" 天"));
                        // A blank image URL hides the image view instead of starting a load.
                        if (StringUtils.isBlank(item.getImageUrl())) {
                            helper.setVisible(R.id.agent_item_product_image, false);
                        } else {
                            helper.setVisible(R.id.agent_item_product_image, true);
                            ImageUtil.loadImage(LetterFriendAgentItemsActivity.this, item.getImageUrl(), (ImageView) helper.getView().findViewById(R.id.agent_item_product_image));
                        }

                        // For `BigDecimal`, `compareTo` gives 1 only when the original price is
                        // above zero; for example 0.00 hides the original-price block, while 59.90
                        // shows it with a strike-through.
                        if (item.getOriginalPrice().compareTo(BigDecimal.ZERO) == 1) {
                            helper.setVisible(R.id.agent_item_product_tv2, true)
                                    .setText(R.id.agent_item_product_originalPrice, getResources().getString(R.string.RMB, item.getOriginalPrice()));
                            TextView tv = (TextView) helper.getView().findViewById(R.id.agent_item_product_originalPrice);
                            // OR-ing in the strike-through flag keeps the paint's existing flags,
                            // such as anti-aliasing.
                            tv.getPaint().setFlags(tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            helper.setVisible(R.id.agent_item_product_tv2, false);
                        }
                        // The listener is set again on every bind, so a recycled row's button
                        // opens the item currently bound to it.
                        helper.getView().findViewById(R.id.agent_item_product_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIHelper.showProductDetail(LetterFriendAgentItemsActivity.this, item.getId());
                            }
                        });
                        break;
                    }
                    case SHOP: {
                        // The shop section uses the product image, a separate logo and the
                        // category list.
                        tv_name = (TextView) helper.getView().findViewById(R.id.agent_item_shop_name);
                        helper.setVisible(R.id.agent_item_shop_layout, true)
                                .setVisible(R.id.agent_item_brand_layout, false)
                                .setVisible(R.id.agent_item_product_layout, false)
                                .setText(R.id.agent_item_shop_product_score, item.getProductScore().toString())
                                .setText(R.id.agent_item_shop_service_score, item.getShopScore().toString())
                                .setText(R.id.agent_item_shop_delivery, item.getDeliveryMillis().toString().concat(" 天"));
                        if (StringUtils.isBlank(item.getImageUrl())) {
                            helper.setVisible(R.id.agent_item_shop_image, false);
                        } else {
                            helper.setVisible(R.id.agent_item_shop_image, true);
                            ImageUtil.loadImage(LetterFriendAgentItemsActivity.this, item.getImageUrl(), (ImageView) helper.getView().findViewById(R.id.agent_item_shop_image));
                        }
                        if (StringUtils.isBlank(item.getLogoUrl())) {
                            helper.setVisible(R.id.agent_item_shop_logo, false);
                        } else {
                            helper.setVisible(R.id.agent_item_shop_logo, true);
                            ImageUtil.loadImage(LetterFriendAgentItemsActivity.this, item.getLogoUrl(), (ImageView) helper.getView().findViewById(R.id.agent_item_shop_logo));
                        }
                        // Joins the categories with trailing commas; for example ["服装","鞋"]
                        // becomes "服装,鞋,".
                        String categories = "";
                        for (String s : item.getProductCategories()) {
                            categories += s.concat(",");
                        }
                        // Drops the final comma, giving "服装,鞋"; an empty category list leaves the
                        // joined string blank, so only the label is shown.
                        helper.setText(R.id.agent_item_shop_Categories, "经营分类：" + (StringUtils.isBlank(categories) ? "" : categories.substring(0, categories.length() - 1)));
                        helper.getView().findViewById(R.id.agent_item_shop_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The shop screen takes an int id, so the item's id is narrowed
                                // here.
                                UIHelper.showShop(LetterFriendAgentItemsActivity.this, (int) item.getId());
                            }
                        });
                        break;
                    }
                    case BRAND: {
                        tv_name = (TextView) helper.getView().findViewById(R.id.agent_item_brand_name);
                        helper.setVisible(R.id.agent_item_brand_layout, true)
                                .setVisible(R.id.agent_item_product_layout, false)
                                .setVisible(R.id.agent_item_shop_layout, false);
                        // Brand rows show the logo URL in their image slot; blank hides it.
                        if (StringUtils.isBlank(item.getLogoUrl())) {
                            helper.setVisible(R.id.agent_item_brand_image, false);
                        } else {
                            helper.setVisible(R.id.agent_item_brand_image, true);
                            ImageUtil.loadImage(LetterFriendAgentItemsActivity.this, item.getLogoUrl(), (ImageView) helper.getView().findViewById(R.id.agent_item_brand_image));
                        }

                        String categories = "";
                        for (String s : item.getProductCategories()) {
                            categories += s.concat(",");
                        }
                        Log.e(TAG, "经营分类：" + categories);
                        helper.setText(R.id.agent_item_brand_Categories, "经营分类：" + (StringUtils.isBlank(categories) ? "" : categories.substring(0, categories.length() - 1)));
                        helper.getView().findViewById(R.id.agent_item_brand_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Searches products by the part of the brand name before the first
                                // "/"; for example "Nike/耐克" searches "Nike", and a name without
                                // "/" is used whole.
                                UIHelper.showProductList(LetterFriendAgentItemsActivity.this, item.getName().split("/")[0]);
                            }
                        });
                        break;
                    }
                }
                // Runs after the switch because all three sections share this name handling
                // through `tv_name`.
                if (StringUtils.isBlank(keyword)) {
                    tv_name.setText(item.getName());
                } else {
                    SpannableString spanStr = new SpannableString(item.getName());
                    // `Pattern.quote` makes the keyword literal, so "a.b" matches only the text
                    // "a.b" and not "axb".
                    Pattern p = Pattern.compile(Pattern.quote(keyword));
                    Matcher m = p.matcher(spanStr);
                    // Each non-overlapping match gets its own span; for example the name "红色红色"
                    // with keyword "红色" is coloured at 0–2 and 2–4.
                    while (m.find()) {
                        spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(com.eltatix.szapp.R.color.letter_tab_selected_color)), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//需要变色的地方
                    }
                    tv_name.setText(spanStr);
                }
            }
        };
        // Pull-to-refresh is disabled, so the list is filled once per screen by `loadData`.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.getRefreshableView().setAdapter(quickAdapter);
    }

    @UiThread
    void updateView(List<FriendOwnedAgentItemModel> result) {
        // A null list (error path) or an empty result adds nothing, but the spinner is still
        // hidden.
        if (result != null && !result.isEmpty()) {
            quickAdapter.addAll(result);
        }
        progress.setVisibility(View.GONE);
    }


    @Background
    void loadData() {
        // The error path passes null to `updateView` to stop the spinner, then toasts the error
        // text; success hands the list over as received.
        agentService.findFriendOwnedAgentItems(new QueryParameter(friendId), new AbstractCallBack<List<FriendOwnedAgentItemModel>>() {
            @Override
            public void error(MyNetWorkError error) {
                updateView(null);
                UIHelper.ToastMessage(LetterFriendAgentItemsActivity.this, error.errorStr);
            }

            @Override
            public void successful(List<FriendOwnedAgentItemModel> result, Response response) {
                updateView(result);
            }
        });
    }

    @Click(R.id.letter_header_right_more)
    void moreClick() {
        // The contact screen takes the member id as a decimal string.
        UIHelper.showContactsInfo(this, Integer.toString(friendId));
    }

    @Click(R.id.letter_header_back_img)
    void backClick() {
        finish();
    }

}
