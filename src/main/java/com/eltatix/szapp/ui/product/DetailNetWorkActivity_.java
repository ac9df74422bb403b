/*
 * Extends DetailNetWorkActivity: onCreate loads string and drawable resources and intent extras
 * into inherited fields, then sets the layout, which binds views and click listeners and calls
 * afterViews. Many inherited methods are overridden so that calling them only schedules the
 * parent's version. UI-updating methods are posted to a main-thread Handler. Loading, cart and
 * share methods run on BackgroundExecutor, and their exceptions go to the default uncaught
 * handler. onActivityResult routes request codes to the parent's result methods, and the nested
 * IntentBuilder_ writes the same extra keys that injectExtras_ reads.
 */
package com.eltatix.szapp.ui.product;

import android.annotation.SuppressLint;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication_;
import com.eltatix.szapp.model.CartProductModel;
import com.eltatix.szapp.model.FriendAgents;
import com.viewpagerindicator.LinePageIndicator;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("SetJavaScriptEnabled")
public final class DetailNetWorkActivity_
    extends DetailNetWorkActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are written by IntentBuilder_ and read by injectExtras_; changing one side alone
     * makes the extra be ignored.
     */
    public final static String PRODUCT_ID_EXTRA = "productId";
    public final static String ACTIVITY_FLAG_EXTRA = "activityFlag";
    public final static String AGENT_NO_EXTRA = "agentNo";
    /**
     * Collects listeners registered while it is the current notifier; notifyViewChanged later
     * calls onViewChanged on this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
     * the wrapper methods below.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made current for init_ and super.onCreate so that
        // registerOnViewChangedListener lands here, then the previous notifier is restored so that
        // other objects are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after the notifier is restored; the overridden setContentView fires
        // onViewChanged, which binds the views and runs afterViews.
        setContentView(R.layout.detail_network_view);
    }

    /**
     * The order matters: resources, the application and extras are all set before afterInject
     * runs, so afterInject can rely on them.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        this.agentDisStr = resources_.getString(R.string.agent_dis);
        this.stockStr = resources_.getString(R.string.product_detail_stock);
        this.attention = resources_.getString(R.string.product_care);
        this.cancel_attention = resources_.getString(R.string.cancel_care);
        this.shareStr = resources_.getString(R.string.product_detail_share_price);
        this.priceStr = resources_.getString(R.string.RMB);
        this.cutIcon = resources_.getDrawable(R.drawable.minus_icon);
        this.defaultImage = resources_.getDrawable(R.drawable.default_image);
        this.addedIcon = resources_.getDrawable(R.drawable.maximum_icon);
        this.cutedIcon = resources_.getDrawable(R.drawable.minusend_icon);
        this.addIcon = resources_.getDrawable(R.drawable.plussign_icon);
        this.application = BaseApplication_.getInstance();
        injectExtras_();
        // Window features must be requested before any content is set, which is why this precedes
        // the setContentView call in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        afterInject();
    }

    /**
     * Each setContentView overload notifies, so view fields and listeners are rebound whenever the
     * content is replaced.
     */
    @Override
    public void setContentView(int layoutResID) {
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
     * These are entry points for launching this screen; the Fragment variant lets results be
     * delivered back to that fragment.
     */
    public static DetailNetWorkActivity_.IntentBuilder_ intent(Context context) {
        return new DetailNetWorkActivity_.IntentBuilder_(context);
    }

    public static DetailNetWorkActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new DetailNetWorkActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK versions below 5, a first, non-repeated back press calls onBackPressed directly.
        if ((((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK))&&(event.getRepeatCount() == 0))) {
            onBackPressed();
        }
        // The key event still reaches super, so the base class handling continues even after
        // onBackPressed.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up by id and may be null if the layout lacks them; the fields are
        // assigned regardless, and listeners are attached only to views that were found.
        this.viewPagerIndicator = ((LinePageIndicator) hasViews.findViewById(R.id.viewPagerIndicator));
        this.wv_product_detail = ((WebView) hasViews.findViewById(R.id.wv_product_detail));
        this.photoView = ((ViewPager) hasViews.findViewById(R.id.photoView));
        this.bgView = hasViews.findViewById(R.id.product_detail_bg);
        this.btn_pay = ((Button) hasViews.findViewById(R.id.btn_product_detail_pay));
        this.btn_cart = ((Button) hasViews.findViewById(R.id.btn_product_detail_cart));
        this.tv_attention = ((TextView) hasViews.findViewById(R.id.tv_product_detail_concern));
        this.imageNumber = ((TextView) hasViews.findViewById(R.id.imageNumber));
        this.rl_vp = ((RelativeLayout) hasViews.findViewById(R.id.rl_vp));
        if (btn_cart != null) {
            btn_cart.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    DetailNetWorkActivity_.this.addCart();
                }

            });
        }
        if (btn_pay != null) {
            btn_pay.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    DetailNetWorkActivity_.this.buyClickListener();
                }

            });
        }
        {
            View view = hasViews.findViewById(R.id.iv_product_detail_cart);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        DetailNetWorkActivity_.this.showCart();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.tv_product_detail_share);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        DetailNetWorkActivity_.this.shareProduct();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_product_detail_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        DetailNetWorkActivity_.this.backListener();
                    }

                });
            }
        }
        if (tv_attention!= null) {
            tv_attention.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    DetailNetWorkActivity_.this.attentionClickListener();
                }

            });
        }
        // afterViews runs last, so every view field and click listener above is already set when
        // it executes.
        afterViews();
    }

    private void injectExtras_() {
        Intent intent_ = getIntent();
        // Extras are null when the screen is started without any, and the fields then keep their
        // defaults.
        Bundle extras_ = intent_.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(AGENT_NO_EXTRA)) {
                this.agentNo = extras_.getString(AGENT_NO_EXTRA);
            }
            if (extras_.containsKey(ACTIVITY_FLAG_EXTRA)) {
                this.activityFlag = extras_.getInt(ACTIVITY_FLAG_EXTRA);
            }
            if (extras_.containsKey(PRODUCT_ID_EXTRA)) {
                // The builder stores productId as a long; a value of another type under this key
                // yields Bundle's default of 0.
                this.productId = extras_.getLong(PRODUCT_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-injecting makes the fields follow a replacement intent, but only keys present in it
        // overwrite them; absent keys leave the old values.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed by request code to the parent's handlers; any other code is ignored
        // after the super call.
        switch (requestCode) {
            case 1:
                this.onBuyResult(resultCode);
                break;
            case  2:
                this.onAttentionResult(resultCode);
                break;
            case  3:
                this.onAgentResult(resultCode, data);
                break;
            case  8:
                this.onBuyToLoginResult(resultCode);
                break;
            case  9:
                this.toPushHi(resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void updateFriendAgentUI(final FriendAgents friendAgents) {
        // The caller returns at once, and the parent's method runs on a later main-loop turn with
        // the captured argument, so work that follows the call cannot assume the UI update has
        // happened.
        handler_.post(new Runnable() {

            public void run() {
                DetailNetWorkActivity_.super.updateFriendAgentUI(friendAgents);
            }

        });
    }

    @Override
    public void initSlidingMenu() {
        handler_.post(new Runnable() {

            public void run() {
                DetailNetWorkActivity_.super.initSlidingMenu();
            }

        });
    }

    @Override
    public void init() {
        handler_.post(new Runnable() {

            public void run() {
                DetailNetWorkActivity_.super.init();
            }

        });
    }

    @Override
    public void addressDialog(final String url) {
        handler_.post(new Runnable() {

            public void run() {
                DetailNetWorkActivity_.super.addressDialog(url);
            }

        });
    }

    @Override
    public void initNormByStock(final int stock) {
        // The stock value is captured when the call is made, not when the posted runnable runs.
        handler_.post(new Runnable() {

            public void run() {
                DetailNetWorkActivity_.super.initNormByStock(stock);
            }

        });
    }

    @Override
    public void updateNormProductPrice() {
        handler_.post(new Runnable() {

            public void run() {
                DetailNetWorkActivity_.super.updateNormProductPrice();
            }

        });
    }

    @Override
    public void showProductAttention() {
        handler_.post(new Runnable() {

            public void run() {
                DetailNetWorkActivity_.super.showProductAttention();
            }

        });
    }

    @Override
    public void selectfriends() {
        handler_.post(new Runnable() {

            public void run() {
                DetailNetWorkActivity_.super.selectfriends();
            }

        });
    }

    @Override
    public void showSliding() {
        handler_.post(new Runnable() {

            public void run() {
                DetailNetWorkActivity_.super.showSliding();
            }

        });
    }

    @Override
    public void share() {
        handler_.post(new Runnable() {

            public void run() {
                DetailNetWorkActivity_.super.share();
            }

        });
    }

    @Override
    public void showAgentNo(final TextView tv_product_agent_no, final String agentNo) {
        handler_.post(new Runnable() {

            public void run() {
                DetailNetWorkActivity_.super.showAgentNo(tv_product_agent_no, agentNo);
            }

        });
    }

    @Override
    public void showProductImages() {
        handler_.post(new Runnable() {

            public void run() {
                DetailNetWorkActivity_.super.showProductImages();
            }

        });
    }

    @Override
    public void addBuy(final CartProductModel cartProductModel) {
        // The parent's method runs on a background executor thread, so it must not touch views
        // directly; UI changes go through the posted wrappers above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    DetailNetWorkActivity_.super.addBuy(cartProductModel);
                } catch (Throwable e) {
                    // Any throwable is handed to the default uncaught handler rather than dropped,
                    // so failures behave like an uncaught exception on this thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void shareToHi(final long pId, final Long chanceId, final boolean shareHi) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    DetailNetWorkActivity_.super.shareToHi(pId, chanceId, shareHi);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void loadProductShared() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    DetailNetWorkActivity_.super.loadProductShared();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void isAttentive() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    DetailNetWorkActivity_.super.isAttentive();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void loadProduct() {
        // Product loading runs off the main thread; this call returns before the product is
        // fetched.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    DetailNetWorkActivity_.super.loadProduct();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void addCart(final CartProductModel cartProductModel) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    DetailNetWorkActivity_.super.addCart(cartProductModel);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DetailNetWorkActivity_.IntentBuilder_>
    {

        /**
         * This is set only by the Fragment constructor; it decides where startForResult sends the
         * request.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DetailNetWorkActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the Context for building the intent.
            super(fragment.getActivity(), DetailNetWorkActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // When built from a fragment, the fragment starts the activity, so onActivityResult
            // reaches the fragment rather than its activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        /**
         * These setters store values under the same keys that injectExtras_ reads, with the
         * matching types: String, int and long.
         */
        public DetailNetWorkActivity_.IntentBuilder_ agentNo(String agentNo) {
            return super.extra(AGENT_NO_EXTRA, agentNo);
        }

        public DetailNetWorkActivity_.IntentBuilder_ activityFlag(int activityFlag) {
            return super.extra(ACTIVITY_FLAG_EXTRA, activityFlag);
        }

        public DetailNetWorkActivity_.IntentBuilder_ productId(long productId) {
            return super.extra(PRODUCT_ID_EXTRA, productId);
        }

    }

}
