/*
 * Extends the product-details screen with its wiring. On create it fills string fields from
 * resources, reads the agent number and product id from the launching intent, and calls
 * afterInject. Setting a layout then binds view fields, attaches click handlers that forward to
 * the parent's action methods, and calls afterViews. The display and share methods are re-routed
 * onto the main thread, and shareToHi, loadProductDetail, addAgentNo and isAttentive are re-routed
 * onto BackgroundExecutor. IntentBuilder_ builds launch intents that carry the two extras that
 * injectExtras_ reads back.
 */
package com.eltatix.szapp.ui.viscidityproduct;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication_;
import com.viewpagerindicator.LinePageIndicator;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProductDetails_
    extends ProductDetails
    implements HasViews, OnViewChangedListener
{

    /**
     * IntentBuilder_ writes under these keys and injectExtras_ reads them, so both sides must keep
     * using the same constants for the extras to arrive.
     */
    public static final String AGENT_NO_EXTRA = "agentNo";
    public static final String PRODUCT_ID_EXTRA = "productId";
    /**
     * Holds this activity as its listener; each setContentView overload calls notifyViewChanged on
     * it, so onViewChanged runs after every layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is made current while init_ and super.onCreate run, so the registration in
        // init_ lands on this activity's notifier; the previous one is put back afterwards so the
        // shared static slot is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so resource strings, the application reference and the
        // extras are in place, and afterInject has run, before the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // View binding happens only here: this call leads through notifyViewChanged to
        // onViewChanged and afterViews.
        setContentView(R.layout.viscidity_product_details);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        this.attention = resources_.getString(R.string.product_care);
        this.logisticsPriceStr = resources_.getString(R.string.product_detail_logistics_price);
        this.priceStr = resources_.getString(R.string.RMB);
        this.originalPriceStr = resources_.getString(R.string.product_detail_original_price);
        this.saleNumStr = resources_.getString(R.string.product_detail_sale_num);
        this.cancel_attention = resources_.getString(R.string.cancel_care);
        this.application = BaseApplication_.getInstance();
        // Extras are injected before afterInject, so afterInject can already use agentNo and
        // productId.
        injectExtras_();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        // super comes first so the views exist before notifyViewChanged looks them up; a later
        // call rebinds every field and attaches listeners to the new views.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Typical use chains the setters, e.g. intent(ctx).productId(42L).agentNo(no), and then starts
     * the activity.
     */
    public static ProductDetails_.IntentBuilder_ intent(Context context) {
        return new ProductDetails_.IntentBuilder_(context);
    }

    /**
     * A builder made from a fragment sends startForResult through that fragment, so the result
     * comes back to it.
     */
    public static ProductDetails_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ProductDetails_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null when the layout lacks that id, and a view of another type makes the
        // cast throw ClassCastException. tv_attention is bound to the item_3 id.
        this.tv_attention = ((TextView) hasViews.findViewById(R.id.item_3));
        this.ll_product_detail_original_price = ((LinearLayout) hasViews.findViewById(R.id.ll_product_detail_original_price));
        this.tv_activity_icon = ((TextView) hasViews.findViewById(R.id.tv_activity_icon));
        this.tv_agent_icon = ((TextView) hasViews.findViewById(R.id.tv_agent_icon));
        this.off1 = ((TextView) hasViews.findViewById(R.id.off1));
        this.mFab = ((FloatingActionButton) hasViews.findViewById(R.id.fab));
        this.off2 = ((TextView) hasViews.findViewById(R.id.off2));
        this.tv_original_price = ((TextView) hasViews.findViewById(R.id.tv_product_detail_original_price));
        this.tv_price = ((TextView) hasViews.findViewById(R.id.tv_product_detail_price));
        this.item_2 = ((TextView) hasViews.findViewById(R.id.item_2));
        this.off3 = ((TextView) hasViews.findViewById(R.id.off3));
        this.tv_logistics_price = ((TextView) hasViews.findViewById(R.id.tv_product_detail_logistics_price));
        this.rlHasAgent = ((RelativeLayout) hasViews.findViewById(R.id.hasagent));
        this.tv_mobile_icon = ((TextView) hasViews.findViewById(R.id.tv_mobile_icon));
        this.photoView = ((ViewPager) hasViews.findViewById(R.id.photoView));
        this.imageNumber = ((TextView) hasViews.findViewById(R.id.imageNumber));
        this.shoppingCar = ((ImageView) hasViews.findViewById(R.id.header_right_icon));
        this.tv_sale_num = ((TextView) hasViews.findViewById(R.id.tv_product_detail_sale_num));
        this.tv_name = ((TextView) hasViews.findViewById(R.id.tv_product_detail_name));
        this.rl_vp = ((RelativeLayout) hasViews.findViewById(R.id.rl_vp));
        this.viewPagerIndicator = ((LinePageIndicator) hasViews.findViewById(R.id.viewPagerIndicator));
        this.liveChat = ((ImageView) hasViews.findViewById(R.id.header_right_customer));
        this.headerTitle = ((TextView) hasViews.findViewById(R.id.header_title));
        {
            // The pay button, the cart button and item_1 are not kept in fields; they are looked
            // up only to attach their listeners, and are skipped if absent.
            View view = hasViews.findViewById(R.id.btn_product_detail_pay);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProductDetails_.this.payBuy();
                    }

                }
                );
            }
        }
        // The null checks keep a layout without one of these views from failing; that view just
        // gets no handler.
        if (liveChat!= null) {
            liveChat.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductDetails_.this.goToMessage();
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.btn_product_detail_cart);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProductDetails_.this.joinCart();
                    }

                }
                );
            }
        }
        if (tv_attention!= null) {
            tv_attention.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductDetails_.this.attentionClickListener();
                }

            }
            );
        }
        if (headerTitle!= null) {
            headerTitle.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // A click on the header title calls blackClick.
                    ProductDetails_.this.blackClick();
                }

            }
            );
        }
        if (shoppingCar!= null) {
            shoppingCar.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductDetails_.this.showCart();
                }

            }
            );
        }
        if (item_2!= null) {
            item_2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductDetails_.this.shareProduct();
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.item_1);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProductDetails_.this.showShop();
                    }

                }
                );
            }
        }
        if (mFab!= null) {
            mFab.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductDetails_.this.fabClick();
                }

            }
            );
        }
        // Called last, so every field and listener is set by the time afterViews runs.
        afterViews();
    }

    /**
     * A missing bundle or key leaves agentNo or productId unchanged, so a later call only
     * overwrites the values the new intent actually carries.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(AGENT_NO_EXTRA)) {
                agentNo = extras_.getString(AGENT_NO_EXTRA);
            }
            if (extras_.containsKey(PRODUCT_ID_EXTRA)) {
                // The value must be stored as a long, as IntentBuilder_.productId does;
                // Bundle.getLong gives 0 for a value of another type.
                productId = extras_.getLong(PRODUCT_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras whenever the intent is replaced; afterInject is not run again, so
        // anything it derived from the old values stays as it was.
        injectExtras_();
    }

    @Override
    public void showProductDetail() {
        // Returns at once and runs the parent method later on the UI thread, so background code
        // can call it to update views. showProductImages, showProductAttention and share below
        // follow the same pattern.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProductDetails_.super.showProductDetail();
            }

        }
        );
    }

    @Override
    public void showProductImages() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProductDetails_.super.showProductImages();
            }

        }
        );
    }

    @Override
    public void showProductAttention() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProductDetails_.super.showProductAttention();
            }

        }
        );
    }

    @Override
    public void share() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ProductDetails_.super.share();
            }

        }
        );
    }

    @Override
    public void shareToHi(final long pId, final Long chanceId, final boolean shareHi) {
        // The parent method runs on a BackgroundExecutor thread and this call returns before it
        // finishes; the parameters are final so the task can capture them.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ProductDetails_.super.shareToHi(pId, chanceId, shareHi);
                } catch (Throwable e) {
                    // A failure is handed to the default uncaught-exception handler instead of
                    // being dropped inside the executor, so it surfaces as an uncaught error on
                    // that thread would.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void loadProductDetail() {
        // Like shareToHi, this only queues the parent method; addAgentNo and isAttentive below are
        // queued the same way.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ProductDetails_.super.loadProductDetail();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void addAgentNo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ProductDetails_.super.addAgentNo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void isAttentive() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ProductDetails_.super.isAttentive();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the intent that launches this activity, with typed setters for the two extras.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ProductDetails_.IntentBuilder_>
    {

        /**
         * Null when the builder was made from a Context; startForResult then uses the activity
         * path.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ProductDetails_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached so getActivity gives a non-null context for the
            // intent.
            super(fragment.getActivity(), ProductDetails_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // With a fragment, the fragment starts the activity so onActivityResult reaches it;
            // otherwise the base builder starts it from the context.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        public ProductDetails_.IntentBuilder_ agentNo(String agentNo) {
            return super.extra(AGENT_NO_EXTRA, agentNo);
        }

        public ProductDetails_.IntentBuilder_ productId(long productId) {
            // Stored as a long under PRODUCT_ID_EXTRA, which matches the getLong read in
            // injectExtras_.
            return super.extra(PRODUCT_ID_EXTRA, productId);
        }

    }

}
