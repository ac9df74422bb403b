/*
 * Shows one ordered product with its earlier evaluation and sends a follow-up comment for that
 * evaluation. The product and the evaluation both arrive as intent extras. afterInject builds the
 * evaluation service. afterViews then sets the title, creates the progress dialog and calls init,
 * which fills the product header, the score, the time and the first comment, the image grid and,
 * when present, the seller's explanation. Tapping submit checks the typed text, shows the dialog
 * and passes the text to add on a background thread. On success, add opens the product's
 * evaluation detail page and closes this screen.
 */
package com.eltatix.szapp.ui.order;

import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.OrderProductModel;
import com.eltatix.szapp.model.ProductEvaluationModel;
import com.eltatix.szapp.progress.ProgressDialog;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.EvaluationService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.ui.product.EvaluationDetailActivity_;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;
import com.eltatix.szapp.view.MyGridView;

import java.util.Arrays;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

/**
 * 访问后台接口，对商品进行追评
 */

@EActivity(R.layout.activity_evaluation2)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class Evaluation2Activity extends BaseActivity {

    //标题
    @ViewById(R.id.header_title)
    TextView title;

    //当前商品图片
    @ViewById(R.id.productImg)
    ImageView productImg;
    //当前商品标题
    @ViewById(R.id.productTitle)
    TextView productTitle;
    //当前商品规格信息
    @ViewById(R.id.productNorms)
    TextView productNorms;


    //评论时间
    @ViewById(R.id.tv_create_time)
    TextView tvTime;
    //评论内容
    @ViewById(R.id.comment1)
    TextView comment1;
    //评分
    @ViewById(R.id.productRat)
    RatingBar productRat;
    //图片集合
    @ViewById(R.id.gv_evaluation_image)
    MyGridView gv_image;

    //评价对应的商品模型
    @Extra
    OrderProductModel productModel;
    //评价模型
    @Extra
    ProductEvaluationModel productEvaluation;


    //追加评论说明部分
    @ViewById(R.id.ll_explanation)
    View ll_explanation;
    @ViewById(R.id.tv_explanation_time)
    TextView tvExplanTime;
    @ViewById(R.id.tv_explanation_content)
    TextView tvExplanContent;

    //追加评论
    @ViewById(R.id.comment2)
    EditText comment2;

    /**
     * Built in afterInject, which runs before afterViews, so it exists before any submit click can
     * reach add.
     */
    private EvaluationService evaluationService;

    /**
     * Shown by submit just before add is called, and hidden again in both of add's callbacks.
     */
    private ProgressDialog progressDialog;


    @AfterInject
    void afterInject() {
        evaluationService = CcmallClient.createService(EvaluationService.class);
    }

    @AfterViews
    void afterViews() {
        title.setText(R.string.order_evaluation2);
        progressDialog = new ProgressDialog(this);
        init();
    }

    /**
     * 初始化界面元素的内容
     */
    @UiThread
    void init() {
        // A missing extra leaves the matching views as the layout defines them.
        if (productModel != null) {
            if (StringUtils.isBlank(productModel.getImageUrl())) {
                productImg.setImageResource(R.drawable.default_image);
            } else {
                ImageUtil.loadImage(this, productModel.getImageUrl(), productImg);
            }
            productTitle.setText(productModel.getName());
            if (!StringUtils.isBlank(productModel.getNormItems())) {
                productNorms.setText(productModel.getNormItems());
            }
        }
        if (productEvaluation != null) {
            productRat.setRating(productEvaluation.getScore());
            tvTime.setText(productEvaluation.getCreateTime());
            comment1.setText(productEvaluation.getComment1());
            // The grid is shown whenever the image array is non-null, so an empty array shows a
            // grid with no cells.
            if (productEvaluation.getImageUrls() != null) {
                initImageView();
                gv_image.setVisibility(View.VISIBLE);
            } else {
                gv_image.setVisibility(View.GONE);
            }
            // The explanation block is made visible only when an explanation time is present. Its
            // content is set without a blank check of its own.
            if (!StringUtils.isBlank(productEvaluation.getExplan1Time())) {
                ll_explanation.setVisibility(View.VISIBLE);
                tvExplanTime.setText(productEvaluation.getExplan1Time());
                tvExplanContent.setText(productEvaluation.getExplanation1());
            }
        }
    }

    /**
     * 初始化商品图片列表
     */
    @UiThread
    void initImageView() {
        // Computed once and used as both the width and the height of every cell, so all thumbnails
        // are squares of the same size.
        final int finalDimens = Utils.getScreenDimens(this, 60);

        QuickAdapter<String> imageAdapter = new QuickAdapter<String>(this, R.layout.gridview_image_item, Arrays.asList(productEvaluation.getImageUrls())) {
            @Override
            protected void convert(final BaseAdapterHelper helper, final String s) {
                ImageView imageView = (ImageView) helper.getView().findViewById(R.id.gridview_image_iv);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(finalDimens, finalDimens));

                ImageUtil.loadImage(Evaluation2Activity.this, s, imageView);
            }
        };
        gv_image.setAdapter(imageAdapter);
        gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pager gets the tapped position and the full URL array, so it can open on the
                // tapped image and page through the rest.
                UIHelper.showImagePager(Evaluation2Activity.this, position, productEvaluation.getImageUrls());
            }
        });
    }

    /**
     * 提交追加评论事件
     */
    @Click(R.id.submit)
    void submit() {
        String comment = comment2.getText().toString();
        // Blank text only shows a toast. The dialog is shown only when a request is actually made.
        if (StringUtils.isBlank(comment)) {
            UIHelper.ToastMessage(this, "评论不能为空");
        } else {
            progressDialog.show();
            add(comment);
        }

    }

    /**
     * 访问接口进行商品追加评价
     */
    @Background
    void add(String comment) {
        // The request carries the evaluation id and the new text, so productEvaluation must have
        // been passed as an extra before submit is used.
        evaluationService.add(new QueryParameter(productEvaluation.getId(), comment), new AbstractCallBack<Integer>() {
            @Override
            public void error(MyNetWorkError error) {
                progressDialog.hide();
                Log.e("ERROR", error.toString());
                UIHelper.ToastMessage(Evaluation2Activity.this, "追加评价失败");
            }

            @Override
            public void successful(Integer integer, Response response) {
                UIHelper.ToastMessage(Evaluation2Activity.this, "追加评价成功");
                // The detail page is keyed by the product's name and productId fields, so
                // productModel must be set when the request succeeds.
                EvaluationDetailActivity_
                        .intent(Evaluation2Activity.this)
                        .productTitle(productModel.name)
                        .productId(productModel.productId)
                        .start();
                // back only calls finish, so the dialog is hidden after this activity has already
                // been asked to close.
                back();
                progressDialog.hide();
            }
        });
    }

    /**
     * 返回事件
     */
    @Click(R.id.back_btn)
    void back() {
        finish();
    }
}
