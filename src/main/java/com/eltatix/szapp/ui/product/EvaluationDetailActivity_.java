/*
 * Lets the user browse a product's evaluations by extending EvaluationDetailActivity and filling
 * in its string, color and drawable resources, intent extras and views before handing control to
 * the parent's afterInject and afterViews hooks. onCreate installs this instance's notifier while
 * init_ and super.onCreate run, so the activity registers itself as a view listener on it;
 * setContentView then fires notifyViewChanged, which lands in onViewChanged to bind views and call
 * afterViews. UI-updating overrides re-post the parent's work to the main looper through handler_,
 * while loadEvaluations and loadScore run the parent's work through BackgroundExecutor.
 * IntentBuilder_ builds the launching Intent with the same two extra keys that injectExtras_ reads
 * back.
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
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication_;
import com.eltatix.szapp.model.ProductEvaluationModel;
import com.eltatix.szapp.view.MyGridView;

import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EvaluationDetailActivity_
    extends EvaluationDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Same key values as the literals used in injectExtras_ and IntentBuilder_; changing one
     * without the others breaks extra passing.
     */
    public final static String PRODUCT_ID_EXTRA = "productId";
    public final static String PRODUCT_TITLE_EXTRA = "productTitle";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the listener registration inside init_ attaches to
        // onViewChangedNotifier_; the previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after afterInject, and through the override below it triggers onViewChanged, so
        // afterViews sees both injected values and bound views.
        setContentView(R.layout.activity_evaluation_detail);
    }

    /**
     * requestWindowFeature must come before any content is set, which holds because setContentView
     * is only called after init_ returns; extras are injected before afterInject so the parent can
     * read productId and productTitle there.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        evaluationAddOnStr = resources_.getString(R.string.evaluation_add_on);
        evaluationRevertStr = resources_.getString(R.string.evaluation_revert);
        decimalOneStr = resources_.getString(R.string.decimal_one);
        otherStr = resources_.getString(R.string.other_evaluation);
        goodStr = resources_.getString(R.string.good_evaluation);
        allStr = resources_.getString(R.string.all_evaluation);
        veryGoodStr = resources_.getString(R.string.very_good_evaluation);
        optionBar = resources_.getDrawable(R.drawable.options_bar);
        pinkColor = resources_.getColor(R.color.font_pink_color);
        greyColor = resources_.getColor(R.color.font_grey_color);
        application = BaseApplication_.getInstance();
        injectExtras_();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so view fields are rebound and afterViews runs again whenever
        // the content view is replaced.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById yields null for an id absent from the layout, so any of these fields can be
        // null.
        filterRadioGroup = ((RadioGroup) hasViews.findViewById(R.id.filterRadioGroup));
        pb_other = ((ProgressBar) hasViews.findViewById(R.id.pb_other));
        pb_good = ((ProgressBar) hasViews.findViewById(R.id.pb_good));
        title = ((TextView) hasViews.findViewById(R.id.header_title));
        other = ((TextView) hasViews.findViewById(R.id.other));
        veryGoodEvaluation = ((RadioButton) hasViews.findViewById(R.id.veryGoodEvaluation));
        goodEvaluation = ((RadioButton) hasViews.findViewById(R.id.goodEvaluation));
        lv_evaluation = ((ListView) hasViews.findViewById(R.id.lv_product_evaluation));
        pb_very_good = ((ProgressBar) hasViews.findViewById(R.id.pb_very_good));
        veryGood = ((TextView) hasViews.findViewById(R.id.veryGood));
        tv_empty = ((TextView) hasViews.findViewById(R.id.tv_product_evaluation_empty));
        evaluateScore = ((TextView) hasViews.findViewById(R.id.evaluateScore));
        good = ((TextView) hasViews.findViewById(R.id.good));
        otherEvaluation = ((RadioButton) hasViews.findViewById(R.id.otherEvaluation));
        allEvaluation = ((RadioButton) hasViews.findViewById(R.id.allEvaluation));
        // Tapping the header title navigates back; the listener is skipped when the layout has no
        // title view.
        if (title!= null) {
            title.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EvaluationDetailActivity_ .this.back();
                }
            }
            );
        }
        // Called only after every view field is assigned, so the parent's afterViews can use them.
        afterViews();
    }

    private void injectExtras_() {
        // With no extras, or a missing key, productId and productTitle keep their current values.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("productId")) {
                productId = extras_.getLong("productId");
            }
            if (extras_.containsKey("productTitle")) {
                productTitle = extras_.getString("productTitle");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras so a replacing intent updates productId and productTitle; keys absent
        // from the new intent leave old values in place.
        injectExtras_();
    }

    @Override
    public void initImageView(final String[] imageUrls, final MyGridView gridView) {
        // Returns immediately; the parent's method runs later on the main thread, even when called
        // from the main thread itself.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                EvaluationDetailActivity_.super.initImageView(imageUrls, gridView);
            }
        });
    }

    @Override
    public void showProgress(final Map<String, String> map) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                EvaluationDetailActivity_.super.showProgress(map);
            }
        });
    }

    @Override
    public void updateAdapter(final List<ProductEvaluationModel> productEvaluation) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                EvaluationDetailActivity_.super.updateAdapter(productEvaluation);
            }
        });
    }

    @Override
    public void initEvaluateAdapter() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                EvaluationDetailActivity_.super.initEvaluateAdapter();
            }
        });
    }

    @Override
    public void loadEvaluations() {
        // Returns at once and runs the parent's load off the calling thread; any Throwable is
        // passed to the default uncaught exception handler instead of being lost inside the
        // executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EvaluationDetailActivity_.super.loadEvaluations();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadScore() {
        // Same background pattern as loadEvaluations, for the parent's score load.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EvaluationDetailActivity_.super.loadScore();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        /**
         * Builds an Intent targeting this activity; extras are added through the chained setters
         * below.
         */
        public IntentBuilder_(Context context) {
            super(context, EvaluationDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as context, so the fragment must be attached when
            // this runs.
            super(fragment.getActivity(), EvaluationDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // When built from a fragment, launching through the fragment sends the result to the
            // fragment's onActivityResult rather than the activity's.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        public IntentBuilder_ productId(long productId) {
            // Written under the key injectExtras_ reads, so the started activity sees it as
            // productId.
            return super.extra("productId", productId);
        }

        public IntentBuilder_ productTitle(String productTitle) {
            return super.extra("productTitle", productTitle);
        }

    }

}
