/*
 * Sets up FilterActivity with its layout, intent extras and thread hops. onCreate runs init_
 * between swapping in a private notifier and restoring the old one. init_ loads resources, reads
 * extras, requests the no-title feature and calls afterInject. The later setContentView fires
 * onViewChanged, which binds views and click handlers and then calls afterViews. IntentBuilder_
 * writes extras under the same keys injectExtras_ reads back, initFilters, initNorms and initItems
 * are reposted to the main thread, and loadFilterList runs on BackgroundExecutor.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication_;
import com.eltatix.szapp.param.OnlineProductQueryParameter;
import com.eltatix.szapp.view.MyListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FilterActivity_
    extends FilterActivity
    implements HasViews, OnViewChangedListener
{

    public final static String KEYWORD_EXTRA = "keyword";
    public final static String CATALOG_ID_EXTRA = "catalogId";
    public final static String QUERY_PARAMETER_EXTRA = "queryParameter";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier is installed around init_ and super.onCreate so the registration in
        // init_ attaches this activity to it; the previous notifier is put back afterwards so code
        // outside this activity keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the overridden setContentView notifies the
        // private notifier, which calls onViewChanged once the layout's views exist.
        setContentView(R.layout.product_filter_view);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        catalogStr = resources_.getString(R.string.catalog);
        brandStr = resources_.getString(R.string.brand);
        fontPinkColor = resources_.getColor(R.color.font_pink_color);
        application = BaseApplication_.getInstance();
        // Extras are read before afterInject so that method already sees keyword, catalogId and
        // queryParameter.
        injectExtras_();
        // The window feature has to be requested before any content view is set, which holds
        // because init_ runs ahead of the setContentView below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so view fields are rebound whichever overload is
        // used.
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

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * Non-null only when the builder was made from a support fragment; startForResult then
         * starts through the fragment so the result comes back to that fragment rather than to its
         * activity.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FilterActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FilterActivity_.class);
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
         * The extra keys match those read in injectExtras_, so values set here arrive in the
         * matching fields.
         */
        public FilterActivity_.IntentBuilder_ keyword(String keyword) {
            return super.extra(KEYWORD_EXTRA, keyword);
        }

        /**
         * The Integer is stored as a Serializable and read back with getSerializable in
         * injectExtras_.
         */
        public FilterActivity_.IntentBuilder_ catalogId(Integer catalogId) {
            return super.extra(CATALOG_ID_EXTRA, catalogId);
        }

        public FilterActivity_.IntentBuilder_ queryParameter(OnlineProductQueryParameter queryParameter) {
            return super.extra(QUERY_PARAMETER_EXTRA, queryParameter);
        }

    }

    public static FilterActivity_.IntentBuilder_ intent(Context context) {
        return new FilterActivity_.IntentBuilder_(context);
    }

    public static FilterActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new FilterActivity_.IntentBuilder_(supportFragment);
    }

    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout lacks the id; click listeners below are attached
        // only to views that were found.
        tv_title = ((TextView) hasViews.findViewById(R.id.header_title));
        rl_age = hasViews.findViewById(R.id.rl_product_filter_age);
        mlv_norms = ((MyListView) hasViews.findViewById(R.id.mlv_product_filter_norms));
        minPriceEt = ((EditText) hasViews.findViewById(R.id.min_price));
        mlv_items = ((MyListView) hasViews.findViewById(R.id.mlv_product_filter_items));
        ll_norm_attr = hasViews.findViewById(R.id.ll_product_filter_norm_attr);
        tv_brand = ((TextView) hasViews.findViewById(R.id.tv_product_filter_brand));
        rl_brand = hasViews.findViewById(R.id.rl_product_filter_brand);
        rl_sex = hasViews.findViewById(R.id.rl_product_filter_sex);
        maxPriceEt = ((EditText) hasViews.findViewById(R.id.max_price));
        btnFinish = ((Button) hasViews.findViewById(R.id.btn_title_right));
        rl_catalog = hasViews.findViewById(R.id.rl_product_filter_catalog);
        tv_location = ((TextView) hasViews.findViewById(R.id.tv_product_filter_location));
        tv_catalog = ((TextView) hasViews.findViewById(R.id.tv_product_filter_catalog));
        if (rl_brand!= null) {
            rl_brand.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    brandClickListener();
                }

            });
        }
        if (btnFinish!= null) {
            btnFinish.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    finishClick();
                }

            });
        }
        if (tv_title!= null) {
            tv_title.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    backClickListener();
                }

            });
        }
        if (rl_catalog!= null) {
            rl_catalog.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    catalogClickListener();
                }

            });
        }
        // The location row is not kept in a field; only its click handler is attached.
        View view_rl_location = hasViews.findViewById(R.id.rl_product_filter_location);
        if (view_rl_location!= null) {
            view_rl_location.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    regionClickListener();
                }

            });
        }
        // Runs last so that every view field above is assigned before afterViews uses it.
        afterViews();
    }

    private void injectExtras_() {
        // With no extras bundle nothing changes, and each key is checked on its own, so an absent
        // key leaves its field at the previous value.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(KEYWORD_EXTRA)) {
                keyword = ((String) extras_.getString(KEYWORD_EXTRA));
            }
            if (extras_.containsKey(CATALOG_ID_EXTRA)) {
                catalogId = ((Integer) extras_.getSerializable(CATALOG_ID_EXTRA));
            }
            if (extras_.containsKey(QUERY_PARAMETER_EXTRA)) {
                queryParameter = ((OnlineProductQueryParameter) extras_.getSerializable(QUERY_PARAMETER_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras whenever a new intent is set; keys present in the new intent
        // overwrite the fields, absent ones keep their old values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 goes to onAddressResult and 2 to onFilterResult; any other code is
        // handled only by the superclass.
        switch (requestCode) {
            case  1 :
                onAddressResult(resultCode, ((Intent) data));
                break;
            case  2 :
                onFilterResult(resultCode, ((Intent) data));
                break;
        }
    }

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread calls the
     * methods below.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public void initFilters() {
        // The call is queued even when made on the main thread, so the superclass method runs
        // later rather than before this method returns.
        handler_.post(new Runnable() {
            public void run() {
                FilterActivity_.super.initFilters();
            }
        });
    }

    public void initNorms() {
        handler_.post(new Runnable() {
            public void run() {
                FilterActivity_.super.initNorms();
            }
        });
    }

    public void initItems() {
        handler_.post(new Runnable() {
            public void run() {
                FilterActivity_.super.initItems();
            }
        });
    }

    public void loadFilterList() {
        // Runs the superclass loader off the calling thread; any Throwable is handed to the
        // default uncaught-exception handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    FilterActivity_.super.loadFilterList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
