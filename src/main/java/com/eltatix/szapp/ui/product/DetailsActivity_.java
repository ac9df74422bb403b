/*
 * Fills in a product details screen's fields from resources, intent extras and the inflated
 * layout, attaches click handlers, and reroutes selected inherited methods onto the main thread or
 * a background executor. onCreate installs this instance's notifier while init_ loads resources
 * and extras and calls afterInject. It then sets the layout, which triggers onViewChanged to bind
 * views and listeners and finally call afterViews. IntentBuilder_ writes the same two extras that
 * injectExtras_ reads back, so the extra keys and their value types must stay in step.
 */
package com.eltatix.szapp.ui.product;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication_;
import com.eltatix.szapp.view.MyListView;
import com.viewpagerindicator.LinePageIndicator;

import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Combines the screen logic inherited from DetailsActivity with AndroidAnnotations view-binding
 * callbacks; the class is final, so the overrides below are the last layer before the parent's
 * methods run.
 */
public final class DetailsActivity_
    extends DetailsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key shared by IntentBuilder_.activityFlag and injectExtras_; the value is written and
     * read as an int.
     */
    public final static String ACTIVITY_FLAG_EXTRA = "activityFlag";
    /**
     * Extra key for the product identifier, written with a long and read with getLong, so both
     * sides must keep the long type.
     */
    public final static String PRODUCT_ID_EXTRA = "productId";
    /**
     * Owned by this instance; listeners registered while it is the current notifier are told when
     * a layout is set here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted through it always run on the UI thread,
     * whatever thread calls the wrapper methods below.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the previously installed notifier, which is restored once
        // super.onCreate returns, so only registrations made during init_ and the parent's
        // onCreate go into this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so parent code in onCreate runs before any view
        // field is bound; this call triggers onViewChanged through the overridden setContentView.
        setContentView(R.layout.product_detail_view);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier swapped in by onCreate, not with any global one, so
        // onViewChanged fires only for this activity's layouts.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        priceStr = resources_.getString(R.string.RMB);
        parameterStr = resources_.getString(R.string.product_detail_parameter);
        saleNumStr = resources_.getString(R.string.product_detail_sale_num);
        discountStr = resources_.getString(R.string.discount);
        cancel_attention = resources_.getString(R.string.cancel_care);
        evaluationStr = resources_.getString(R.string.product_evaluation);
        originalPriceStr = resources_.getString(R.string.product_detail_original_price);
        attention = resources_.getString(R.string.product_care);
        dayStr = resources_.getString(R.string.product_detail_day);
        stockStr = resources_.getString(R.string.product_detail_stock);
        agentDisStr = resources_.getString(R.string.agent_dis);
        decimalOneStr = resources_.getString(R.string.decimal_one);
        logisticsPriceStr = resources_.getString(R.string.product_detail_logistics_price);
        // Drawables and strings are loaded once per creation, before views exist, so afterInject
        // and afterViews can both use them.
        downIcon = resources_.getDrawable(R.drawable.bottom_icon);
        cutedIcon = resources_.getDrawable(R.drawable.minusend_icon);
        defaultImage = resources_.getDrawable(R.drawable.default_image);
        addIcon = resources_.getDrawable(R.drawable.plussign_icon);
        cutIcon = resources_.getDrawable(R.drawable.minus_icon);
        parameterIcon = resources_.getDrawable(R.drawable.detail_parameter_icon);
        addedIcon = resources_.getDrawable(R.drawable.maximum_icon);
        rightIcon = resources_.getDrawable(R.drawable.right_icon);
        greyColor = resources_.getColor(R.color.font_grey_color);
        // Shared application object taken from BaseApplication_ rather than from getApplication.
        application = BaseApplication_.getInstance();
        // Extras are read before afterInject so that productId and activityFlag are already set
        // when it runs.
        injectExtras_();
        // Android requires window features to be requested before content is set; this runs inside
        // init_, ahead of setContentView in onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs before the layout is inflated, so every view field is still unset at this point.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is attached first so that the notifier's listeners can find the new views.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for launching this screen from any Context; chain activityFlag and productId on
     * the returned builder before starting.
     */
    public static DetailsActivity_.IntentBuilder_ intent(Context context) {
        return new DetailsActivity_.IntentBuilder_(context);
    }

    /**
     * Variant for a support Fragment, so that startForResult delivers the result back to that
     * fragment.
     */
    public static DetailsActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new DetailsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on platforms below SDK 5, and only on the first key-down of a back press (repeat
        // count 0), so holding the key calls onBackPressed once; the event is still passed to
        // super afterwards.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the current layout lacks that id, leaving the field null;
        // the listener setup below checks for this before use.
        tv_logistics_price = ((TextView) hasViews.findViewById(R.id.tv_product_detail_logistics_price));
        btn_pay = ((Button) hasViews.findViewById(R.id.btn_product_detail_pay));
        imageNumber = ((TextView) hasViews.findViewById(R.id.imageNumber));
        tv_range = ((TextView) hasViews.findViewById(R.id.tv_agent_range));
        tv_attention = ((TextView) hasViews.findViewById(R.id.tv_product_detail_concern));
        tv_discount = ((TextView) hasViews.findViewById(R.id.tv_agent_discount));
        rl_footer_buy = hasViews.findViewById(R.id.rl_product_detail_footer_buy);
        ll_product_detail_original_price = ((LinearLayout) hasViews.findViewById(R.id.ll_product_detail_original_price));
        iv_agent_line = ((ImageView) hasViews.findViewById(R.id.product_detail_line));
        tv_address = ((TextView) hasViews.findViewById(R.id.tv_product_detail_address));
        activityLogo = ((ImageView) hasViews.findViewById(R.id.activity_logo));
        tv_commission = ((TextView) hasViews.findViewById(R.id.tv_agent_commission));
        iv_cart = ((ImageView) hasViews.findViewById(R.id.iv_product_detail_cart));
        tv_parameter = ((TextView) hasViews.findViewById(R.id.tv_product_detail_parameter));
        tv_shop_name = ((TextView) hasViews.findViewById(R.id.tv_product_detail_shop_name));
        ll_detail_other = hasViews.findViewById(R.id.ll_detail_other);
        tv_name = ((TextView) hasViews.findViewById(R.id.tv_product_detail_name));
        bgView = hasViews.findViewById(R.id.product_detail_bg);
        ll_detail_agent = hasViews.findViewById(R.id.ll_detail_agent);
        tv_commission_rate = ((TextView) hasViews.findViewById(R.id.tv_agent_commission_rate));
        rl_vp = ((RelativeLayout) hasViews.findViewById(R.id.rl_vp));
        ll_product_detail_parameter = ((FrameLayout) hasViews.findViewById(R.id.ll_product_detail_parameter));
        btn_cart = ((Button) hasViews.findViewById(R.id.btn_product_detail_cart));
        tv_attitude_score = ((TextView) hasViews.findViewById(R.id.product_detail_attitude_score));
        rl_footer_agent = hasViews.findViewById(R.id.rl_product_detail_footer_agent);
        tv_price = ((TextView) hasViews.findViewById(R.id.tv_product_detail_price));
        tv_product_score = ((TextView) hasViews.findViewById(R.id.product_detail_product_score));
        tv_original_price = ((TextView) hasViews.findViewById(R.id.tv_product_detail_original_price));
        photoView = ((ViewPager) hasViews.findViewById(R.id.photoView));
        ll_detail_shop = hasViews.findViewById(R.id.ll_detail_shop);
        tv_evaluation = ((TextView) hasViews.findViewById(R.id.tv_product_detail_evaluation));
        mlv_parameter = ((MyListView) hasViews.findViewById(R.id.mlv_product_detail_parameter));
        tv_shipping_speed = ((TextView) hasViews.findViewById(R.id.product_detail_average_shipping_speed));
        tv_agent = ((TextView) hasViews.findViewById(R.id.tv_product_detail_agent));
        tv_sale_num = ((TextView) hasViews.findViewById(R.id.tv_product_detail_sale_num));
        viewPagerIndicator = ((LinePageIndicator) hasViews.findViewById(R.id.viewPagerIndicator));
        // The back button is only needed for its listener, so it is held in a reused local instead
        // of a field.
        View view = hasViews.findViewById(R.id.iv_product_detail_back);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsActivity_.this.backListener();
                }

            }
            );
        }
        // A null check guards each listener, so a layout missing a view just skips that handler
        // instead of failing.
        if (tv_attention!= null) {
            tv_attention.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsActivity_.this.attentionClickListener();
                }

            }
            );
        }
        // The same local is reused for views that carry only a click handler.
        view = hasViews.findViewById(R.id.tv_product_detail_call_merchant);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsActivity_.this.goToMessage();
                }

            }
            );
        }
        view = hasViews.findViewById(R.id.tv_product_detail_graphic);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsActivity_.this.graphicClickListener();
                }

            }
            );
        }
        view = hasViews.findViewById(R.id.tv_product_detail_share);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsActivity_.this.shareProduct();
                }

            }
            );
        }
        if (tv_evaluation!= null) {
            tv_evaluation.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsActivity_.this.evaluationClickListener();
                }

            }
            );
        }
        if (btn_cart!= null) {
            btn_cart.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsActivity_.this.cartClickListener();
                }

            }
            );
        }
        if (iv_cart!= null) {
            iv_cart.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsActivity_.this.showCart();
                }

            }
            );
        }
        if (btn_pay!= null) {
            btn_pay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsActivity_.this.buyClickListener();
                }

            }
            );
        }
        if (tv_shop_name!= null) {
            tv_shop_name.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsActivity_.this.showShop();
                }

            }
            );
        }
        if (tv_parameter!= null) {
            tv_parameter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsActivity_.this.parameterClickListener();
                }

            }
            );
        }
        // Called last, after every field above is bound and every listener attached, so afterViews
        // can rely on both.
        afterViews();
    }

    private void injectExtras_() {
        // getExtras returns null for an intent with no extras; a missing key leaves the field at
        // its previous value instead of resetting it.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ACTIVITY_FLAG_EXTRA)) {
                activityFlag = extras_.getInt(ACTIVITY_FLAG_EXTRA);
            }
            if (extras_.containsKey(PRODUCT_ID_EXTRA)) {
                productId = extras_.getLong(PRODUCT_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras makes a replacement intent update activityFlag and productId; keys
        // the new intent lacks keep their old values.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first; then request code 1 goes to onBuyResult and code 2 to
        // onAttentionResult, passing only resultCode, and any other code is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  1:
                onBuyResult(resultCode);
                break;
            case  2:
                onAttentionResult(resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void showProductImages() {
        // Posting defers the parent's work to a later turn of the main loop even when the caller
        // is already on the UI thread, so this method returns before the images are shown.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                DetailsActivity_.super.showProductImages();
            }

        }
        );
    }

    @Override
    public void showSliding() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                DetailsActivity_.super.showSliding();
            }

        }
        );
    }

    @Override
    public void showAgentNo(final TextView textView, final String agentNo) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                DetailsActivity_.super.showAgentNo(textView, agentNo);
            }

        }
        );
    }

    @Override
    public void addressDialog(final String message) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                DetailsActivity_.super.addressDialog(message);
            }

        }
        );
    }

    @Override
    public void showProductAgent(final Map<String, Object> agentMap) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                DetailsActivity_.super.showProductAgent(agentMap);
            }

        }
        );
    }

    @Override
    public void showProductParameter() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                DetailsActivity_.super.showProductParameter();
            }

        }
        );
    }

    @Override
    public void initNormByStock(final int num) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                DetailsActivity_.super.initNormByStock(num);
            }

        }
        );
    }

    @Override
    public void showProductAttention() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                DetailsActivity_.super.showProductAttention();
            }

        }
        );
    }

    @Override
    public void showProductDetail() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                DetailsActivity_.super.showProductDetail();
            }

        }
        );
    }

    @Override
    public void updateNormProductPrice() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                DetailsActivity_.super.updateNormProductPrice();
            }

        }
        );
    }

    @Override
    public void initSlidingMenu() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                DetailsActivity_.super.initSlidingMenu();
            }

        }
        );
    }

    @Override
    public void loadProductDetail() {
        // Runs the parent's loading on a BackgroundExecutor thread, so it must not touch views
        // directly; the UI wrappers above exist to post results back.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DetailsActivity_.super.loadProductDetail();
                } catch (Throwable e) {
                    // Errors are handed to the thread's default uncaught-exception handler instead
                    // of escaping into the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void isAttentive() {
        // Same background pattern as loadProductDetail; the parent's attention check runs off the
        // UI thread and this call returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DetailsActivity_.super.isAttentive();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder for the launch intent, returning itself from each setter so extras can be chained
     * before start or startForResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<DetailsActivity_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; its presence decides how startForResult launches.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, com.eltatix.szapp.ui.product.DetailsActivity_.class);
        }

        /**
         * The fragment's activity serves as the Context, so the fragment must already be attached
         * when the builder is created.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), com.eltatix.szapp.ui.product.DetailsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // When built from a fragment, launching through it sends onActivityResult to the
            // fragment rather than to its host activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        public DetailsActivity_.IntentBuilder_ activityFlag(int activityFlag) {
            // Stored as an int, matching the getInt in injectExtras_.
            return super.extra(ACTIVITY_FLAG_EXTRA, activityFlag);
        }

        public DetailsActivity_.IntentBuilder_ productId(long productId) {
            // Stored as a long; injectExtras_ reads it back with getLong under the same key.
            return super.extra(PRODUCT_ID_EXTRA, productId);
        }

    }

}
