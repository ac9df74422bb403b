/*
 * Sets up the product-parameter screen with AndroidAnnotations support classes. onCreate first
 * runs init_, which loads resources, reads the intent extras, requests a window feature and calls
 * afterInject. It then sets the layout, and that layout change triggers onViewChanged, which finds
 * the views, attaches click handlers and calls afterViews. Loading, sharing and buying overrides
 * run the superclass body on BackgroundExecutor threads, while the show* overrides post theirs to
 * a main-looper Handler. IntentBuilder_ writes the agentNo, buyFlag and productId extras that
 * injectExtras_ reads back, and a result with request code 1 goes to onBuyResult.
 */
package com.eltatix.szapp.ui.product;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication_;
import com.eltatix.szapp.model.AgentSymbolWay;
import com.eltatix.szapp.model.CartProductModel;
import com.eltatix.szapp.model.ProductItemModel;
import com.eltatix.szapp.view.CustomDialog;
import com.eltatix.szapp.view.MyListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailParameterActivity_
        extends DetailParameterActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * These three keys are shared by IntentBuilder_, which writes them, and injectExtras_, which
     * reads them, so renaming one side breaks the other.
     */
    public final static String AGENT_NO_EXTRA = "agentNo";

    public final static String BUY_FLAG_EXTRA = "buyFlag";

    public final static String PRODUCT_ID_EXTRA = "productId";

    /**
     * Each activity instance owns this notifier, and every setContentView overload fires it to
     * start the view lookup.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The handler is bound to the main looper, so posted runnables run on the UI thread whichever
     * thread posts them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current global notifier is swapped in so that the registration inside init_ lands in
        // this instance's notifier. It is restored after super.onCreate so that later
        // registrations elsewhere are not captured here.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ has to run before super.onCreate and before any content is set, because it
        // requests a window feature and fills fields that later steps read.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The notifier is restored first, then the layout is set; this call reaches the override
        // below and so runs onViewChanged. View fields are usable only from this point on.
        setContentView(R.layout.detail_parameter_activity);
    }

    private void init_(Bundle savedInstanceState) {
        // Registration goes to whichever notifier is installed, which during onCreate is
        // onViewChangedNotifier_ because of the swap.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getResources();
        stockStr = resources_.getString(R.string.product_detail_stock);
        priceStr = resources_.getString(R.string.RMB);
        addIcon = resources_.getDrawable(R.drawable.plussign_icon);
        addedIcon = resources_.getDrawable(R.drawable.maximum_icon);
        cutIcon = resources_.getDrawable(R.drawable.minus_icon);
        cutedIcon = resources_.getDrawable(R.drawable.minusend_icon);
        right_icon = resources_.getDrawable(R.drawable.btn_next_icon);
        application = BaseApplication_.getInstance();
        // Extras are injected before afterInject, so that method sees agentNo, buyFlag and
        // productId. A key that is absent leaves its field at the default.
        this.injectExtras_();
        // A window feature must be requested before content is set, which is why this happens here
        // rather than after setContentView.
        this.requestWindowFeature(1);
        this.afterInject();
    }

    /**
     * All three overloads notify, so onViewChanged runs whichever one is used. Calling
     * setContentView again would look up the views again, reattach the listeners and call
     * afterViews a second time.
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
     * Example: intent(ctx).productId(42L).start() launches this activity, and its injectExtras_
     * then sets productId to 42.
     */
    public static DetailParameterActivity_.IntentBuilder_ intent(Context context) {
        return new DetailParameterActivity_.IntentBuilder_(context);
    }

    /**
     * The Fragment variant keeps the fragment so that startForResult returns the result to that
     * fragment.
     */
    public static DetailParameterActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new DetailParameterActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * A layout without one of these ids leaves that field null, and a listener is attached only
     * when its view was found.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        btn_confirm = ((Button) hasViews.findViewById(R.id.btn_confirm));
        iv_subtract = ((ImageView) hasViews.findViewById(R.id.iv_subtract));
        mlv_norm = ((MyListView) hasViews.findViewById(R.id.mlv_norm));
        iv_plus = ((ImageView) hasViews.findViewById(R.id.iv_plus));
        iv_product = ((ImageView) hasViews.findViewById(R.id.iv_norm_product_img));
        tv_price = ((TextView) hasViews.findViewById(R.id.tv_norm_product_total_price));
        tv_product_name = ((TextView) hasViews.findViewById(R.id.tv_norm_product_name));
        tv_stock_num = ((TextView) hasViews.findViewById(R.id.tv_norm_product_stock));
        iv_cart = ((ImageView) hasViews.findViewById(R.id.header_right_icon));
        ll_agent = hasViews.findViewById(R.id.ll_agent);
        tv_title = ((TextView) hasViews.findViewById(R.id.header_title));
        et_num = ((EditText) hasViews.findViewById(R.id.et_quantity_num));
        btn_agent = ((Button) hasViews.findViewById(R.id.btn_agent));
        tv_size_diff = ((TextView) hasViews.findViewById(R.id.tv_size_diff_str));
        tv_agent_price = ((TextView) hasViews.findViewById(R.id.tv_agent_price));
        iv_customer = ((ImageView) hasViews.findViewById(R.id.header_right_customer));
        // Each listener only delegates to a method of the parent class, so click behaviour lives
        // there.
        if (iv_plus != null) {
            iv_plus.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailParameterActivity_.this.plusNum();
                }
            });
        }
        if (btn_confirm != null) {
            btn_confirm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailParameterActivity_.this.confirmClick();
                }
            });
        }
        if (iv_cart != null) {
            iv_cart.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailParameterActivity_.this.toCart();
                }
            });
        }
        if (iv_subtract != null) {
            iv_subtract.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailParameterActivity_.this.subtractNum();
                }
            });
        }
        if (iv_customer != null) {
            iv_customer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailParameterActivity_.this.toCustomer();
                }
            });
        }
        if (btn_agent != null) {
            btn_agent.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailParameterActivity_.this.agentClick();
                }
            });
        }
        // A tap on the header title acts as the back action.
        if (tv_title != null) {
            tv_title.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailParameterActivity_.this.backClick();
                }
            });
        }
        // afterViews is called last, so every view field and listener is already in place when it
        // runs.
        this.afterViews();
    }

    private void injectExtras_() {
        // getExtras can return null when the intent carries no extras, which is why the null check
        // follows.
        Bundle extras_ = this.getIntent().getExtras();
        // Fields are overwritten only for keys that are present. With setIntent, a key missing
        // from the new intent keeps its value from the earlier one.
        if (extras_ != null) {
            if (extras_.containsKey(AGENT_NO_EXTRA)) {
                this.agentNo = extras_.getString(AGENT_NO_EXTRA);
            }
            if (extras_.containsKey(BUY_FLAG_EXTRA)) {
                this.buyFlag = extras_.getInt(BUY_FLAG_EXTRA);
            }
            if (extras_.containsKey(PRODUCT_ID_EXTRA)) {
                this.productId = extras_.getLong(PRODUCT_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The extras are read again so the fields follow the replacement intent, but afterInject
        // is not called again.
        super.setIntent(newIntent);
        this.injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is routed, passing its result code to onBuyResult; any other code is
        // handled by the superclass alone.
        switch (requestCode) {
            case 1:
                onBuyResult(resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void showAgent(final boolean isNullNorm, final ProductItemModel itemModel) {
        // This returns at once, and the superclass body runs later on the UI thread in post order.
        // The parameters are final because the runnable captures them.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                DetailParameterActivity_.super.showAgent(isNullNorm, itemModel);
            }
        });
    }

    @Override
    public void showFriendAdapter(final ListView listView, final CustomDialog dialog) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                DetailParameterActivity_.super.showFriendAdapter(listView, dialog);
            }
        });
    }

    @Override
    public void showBtnAgent(final String nickname, final String agentNo, final AgentSymbolWay agentSymbolWay) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                DetailParameterActivity_.super.showBtnAgent(nickname, agentNo, agentSymbolWay);
            }
        });
    }

    @Override
    public void showUI() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                DetailParameterActivity_.super.showUI();
            }
        });
    }

    /**
     * This returns at once and the superclass body runs on an executor thread. The show* overrides
     * post to the main thread, so that body can call them safely for UI work.
     */
    @Override
    public void loadValidAgent() {
        // loadValidAgent, productShared, buyCart and loadProduct all use this same task setup, so
        // they share its scheduling.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DetailParameterActivity_.super.loadValidAgent();
                } catch (Throwable e) {
                    // A Throwable thrown by the body is passed to the default uncaught-exception
                    // handler instead of ending silently in this catch.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void productShared() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DetailParameterActivity_.super.productShared();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void buyCart(final CartProductModel model) {
        // model is captured by the task and read when it runs, so a change the caller makes to it
        // afterwards may be seen by buyCart.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DetailParameterActivity_.super.buyCart(model);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadProduct() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DetailParameterActivity_.super.loadProduct();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The builder collects the target class and the extras, then starts the activity from either a
     * Context or a support Fragment.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<DetailParameterActivity_.IntentBuilder_> {

        /**
         * Only the Fragment constructor sets this field; null means the builder was created from a
         * Context.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DetailParameterActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is used as the Context, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), DetailParameterActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Starting through the fragment makes the result arrive in the fragment's
            // onActivityResult rather than the host activity's.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        /**
         * Each setter stores one extra under its shared key and returns the builder for chaining.
         */
        public DetailParameterActivity_.IntentBuilder_ agentNo(String agentNo) {
            return super.extra(AGENT_NO_EXTRA, agentNo);
        }

        public DetailParameterActivity_.IntentBuilder_ buyFlag(int buyFlag) {
            return super.extra(BUY_FLAG_EXTRA, buyFlag);
        }

        public DetailParameterActivity_.IntentBuilder_ productId(long productId) {
            return super.extra(PRODUCT_ID_EXTRA, productId);
        }

    }

}
