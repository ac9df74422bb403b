/*
 * Wires OrderDetailsActivity at runtime. It loads the string resources, the application object and
 * the model extra, then binds every view and click listener once the layout is set, and finally
 * calls afterViews. initView and initListView are re-routed to the main thread through a Handler,
 * and the four order actions are re-routed to BackgroundExecutor. IntentBuilder_ builds the
 * launching intent and stores the order under the same key that injectExtras_ reads.
 */
package com.eltatix.szapp.ui.order;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication_;
import com.eltatix.szapp.model.OrderModel;
import com.eltatix.szapp.model.OrderProductModel;
import com.eltatix.szapp.view.MyListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderDetailsActivity_ extends OrderDetailsActivity implements HasViews, OnViewChangedListener {

    /**
     * Key shared by IntentBuilder_.model and injectExtras_; both must use the same string.
     */
    public final static String MODEL_EXTRA = "model";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Posts to the main looper, so UI work runs there no matter which thread calls it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the listener registration in init_ lands on it; the
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate and before setContentView, because requestWindowFeature
        // must come before any content is set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, which calls onViewChanged and, from there,
        // afterViews.
        setContentView(R.layout.activity_order_details);
    }

    /**
     * Strings, the application object and the extras are all loaded before afterInject runs, and
     * everything here happens before any view exists.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        priceStr = resources_.getString(R.string.RMB);
        productCount = resources_.getString(R.string.order_count_product);
        statusStr = resources_.getString(R.string.order_status);
        timeStr = resources_.getString(R.string.order_time);
        freightPriceStr = resources_.getString(R.string.order_freight);
        memberMsgStr = resources_.getString(R.string.order_member_message);
        recipientAddressStr = resources_.getString(R.string.order_recipient_address);
        orderNoStr = resources_.getString(R.string.order_no);
        recipientNameStr = resources_.getString(R.string.order_recipient_name);
        notPaymentStr = resources_.getString(R.string.order_not_payment);
        baseApplication = BaseApplication_.getInstance();
        injectExtras_();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        afterInject();
    }

    /**
     * Every setContentView overload notifies listeners, so views are rebound whichever overload is
     * used.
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

    public static OrderDetailsActivity_.IntentBuilder_ intent(Context context) {
        return new OrderDetailsActivity_.IntentBuilder_(context);
    }

    /**
     * Fragment variant; when started for a result, the result is delivered to that fragment.
     */
    public static OrderDetailsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new OrderDetailsActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Looks up every view field, attaches the click listeners, then calls afterViews; a view
     * missing from the layout is left null and its listener is skipped.
     */
    public void onViewChanged(HasViews hasViews) {
        orderFreight = ((TextView) hasViews.findViewById(R.id.tv_order_logistics_price));
        btn_footer_view = hasViews.findViewById(R.id.order_detail_footer);
        btnPink = ((Button) hasViews.findViewById(R.id.btn_order_detail_pink));
        title = ((TextView) hasViews.findViewById(R.id.header_title));
        orderRecipientTel = ((TextView) hasViews.findViewById(R.id.order_detail_address_tel));
        orderProductCount = ((TextView) hasViews.findViewById(R.id.tv_order_product_number));
        orderNo = ((TextView) hasViews.findViewById(R.id.order_detail_no));
        orderTransactionNo = ((TextView) hasViews.findViewById(R.id.order_detail_payment_no));
        tv_order_status = ((TextView) hasViews.findViewById(R.id.tv_order_detail_status));
        orderMessage = ((TextView) hasViews.findViewById(R.id.tv_order_message));
        orderProductListView = ((MyListView) hasViews.findViewById(R.id.order_detail_product_listview));
        orderRecipientName = ((TextView) hasViews.findViewById(R.id.order_detail_address_name));
        btnBlack = ((Button) hasViews.findViewById(R.id.btn_order_detail_black));
        orderDate = ((TextView) hasViews.findViewById(R.id.order_detail_time));
        shopName = ((TextView) hasViews.findViewById(R.id.order_detail_shop_name));
        orderAccount = ((TextView) hasViews.findViewById(R.id.tv_order_price));
        orderAddress = ((TextView) hasViews.findViewById(R.id.order_detail_address));
        if (title!= null) {
            title.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    OrderDetailsActivity_.this.back();
                }

            }
            );
        }
        if (shopName!= null) {
            shopName.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    OrderDetailsActivity_.this.toShop();
                }

            }
            );
        }
        View view_btn_chat = hasViews.findViewById(R.id.btn_chat);
        if (view_btn_chat!= null) {
            view_btn_chat.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    OrderDetailsActivity_.this.toChat();
                }

            }
            );
        }
        if (orderProductListView!= null) {
            orderProductListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @SuppressWarnings("unchecked")
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes the adapter's item at the tapped position, which is an
                    // OrderProductModel from initListView's adapter.
                    OrderDetailsActivity_.this.itemClick(((OrderProductModel) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        // Called last so afterViews sees every field bound.
        afterViews();
    }

    /**
     * Leaves model unchanged when the intent has no extras or no model key; on first launch it
     * then stays null, and initView would fail on it.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(MODEL_EXTRA)) {
                model = ((OrderModel) extras_.getSerializable(MODEL_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void initListView() {
        // Posted even when already on the main thread, so the body runs after the current message,
        // for example after onCreate returns; initView is queued before initListView and therefore
        // runs first.
        handler_.post(new Runnable() {
            public void run() {
                OrderDetailsActivity_.super.initListView();
            }
        }
        );
    }

    @Override
    public void initView() {
        handler_.post(new Runnable() {
            public void run() {
                OrderDetailsActivity_.super.initView();
            }
        }
        );
    }

    @Override
    public void deleteOrder() {
        // Runs the delete off the main thread; any throwable goes to the default
        // uncaught-exception handler instead of being lost.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    OrderDetailsActivity_.super.deleteOrder();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void confirmOrder() {
        // Same background wrapping as deleteOrder, here for the confirm-receipt request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    OrderDetailsActivity_.super.confirmOrder();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void cancelOrder() {
        // Same background wrapping, here for the cancel request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    OrderDetailsActivity_.super.cancelOrder();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void backOrder() {
        // Same background wrapping, here for the refund request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    OrderDetailsActivity_.super.backOrder();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<OrderDetailsActivity_.IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor; decides whether the fragment or the context starts
         * the activity for a result.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OrderDetailsActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // Uses the fragment's host activity as the context, so the fragment must be attached.
            super(fragment.getActivity(), OrderDetailsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        /**
         * Stores the order under MODEL_EXTRA, which injectExtras_ reads back with getSerializable.
         */
        public OrderDetailsActivity_.IntentBuilder_ model(OrderModel model) {
            return super.extra(MODEL_EXTRA, model);
        }

    }

}
