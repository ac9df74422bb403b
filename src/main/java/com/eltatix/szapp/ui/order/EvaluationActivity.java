/*
 * Collects an order's evaluation: one list row per product from the products extra, each with a
 * star score, a comment, an anonymous box and a photo grid, plus one merchant-service rating. Rows
 * write their values into maps keyed by product id and read them back on each binding, so a
 * recycled row shows its own product's state. In a photo grid, a blank last entry is the add slot,
 * which opens the picker. onSelectPhotoResult and delImage rewrite imagesMap and rebind the grid.
 * Submit needs a merchant rating; uploadImages then posts each product's photos, keeps the
 * returned URLs and calls evaluate, which sends every map.
 */
package com.eltatix.szapp.ui.order;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.AddingOrderEvaluation;
import com.eltatix.szapp.model.FormFile;
import com.eltatix.szapp.model.OrderProductModel;
import com.eltatix.szapp.progress.ProgressDialog;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.EvaluationService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.SocketHttpRequester;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;
import com.eltatix.szapp.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.DrawableRes;

import retrofit.client.Response;

/**
 * 订单评价
 * 参数（订单编号、商品）
 */
@EActivity(R.layout.activity_evaluation)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class EvaluationActivity extends BaseActivity {
    private static final String TAG = "EvaluationActivity";

    /**
     * Request codes: SELECT_PHOTO is matched by onSelectPhotoResult, and VIEW_PHOTO is passed to
     * the image pager opened from a grid.
     */
    private static final int SELECT_PHOTO = 1;
    private static final int VIEW_PHOTO = 2;

    /**
     * Most photos per product. Below this count a grid keeps a trailing add slot, and uploadImages
     * sends at most this many files per product.
     */
    private static final int PHOTO_NUM = 5;

    @App
    BaseApplication application;
    //标题
    @ViewById(R.id.header_title)
    TextView title;
    @ViewById(R.id.productList)
    ListView productList;

    @Extra
    ArrayList<OrderProductModel> products;

    @Extra
    long orderId;

    @ViewById(R.id.merchantServeRat)
    RatingBar merchantServeRat;

    /**
     * Shown in the add slot of every photo grid.
     */
    @DrawableRes(R.drawable.addphoto_icon)
    Drawable addPhotoIcon;

    private ProgressDialog progressDialog;
    private EvaluationService evaluationService;

    //封装每件商品评分信息
    private Map<Long, Integer> scoreMap = new HashMap<Long, Integer>();
    //封装每件商品评论信息
    private Map<Long, String> commentMap = new HashMap<Long, String>();
    //封装是否匿名信息
    private Map<Long, Boolean> anonymousMap = new HashMap<Long, Boolean>();
    //封装每件商品的图片信息
    private Map<Long, String[]> imagesMap = new HashMap<Long, String[]>();
    //封装图片上传成功后返回的url
    private Map<Long, String[]> imagesResultMap = new HashMap<Long, String[]>();

    /**
     * Set when an add slot is tapped, because the picker result carries no product.
     * onSelectPhotoResult uses these fields to know which product's images to merge and which grid
     * to rebind.
     */
    private Long imageProductId;
    private MyGridView imageGridView;


    @AfterInject
    void afterInject() {
        evaluationService = CcmallClient.createService(EvaluationService.class);
    }

    @AfterViews
    void afterViews() {
        title.setText(R.string.order_evaluation_title);
        progressDialog = new ProgressDialog(this);
        setAdapter();

    }

    @UiThread
    void setAdapter() {
        // Each product row is bound by convert. The listeners it adds write to the activity's
        // maps, so the maps, not the views, hold the entered values.
        QuickAdapter<OrderProductModel> quickAdapter = new QuickAdapter<OrderProductModel>(this, R.layout.activity_evaluation_list, products) {
            @Override
            protected void convert(BaseAdapterHelper helper, final OrderProductModel product) {
                View view = helper.getView();


                ImageView imageView = (ImageView) view.findViewById(R.id.productImg);
                ImageUtil.loadImage(getBaseContext(), product.imageUrl, imageView);

                RatingBar ratingBar = (RatingBar) view.findViewById(R.id.describeRat);

                MyGridView gv_image = (MyGridView) view.findViewById(R.id.gv_evaluate_image);

                //封装商品名字、规格信息
                helper.setText(R.id.productName, product.name).setText(R.id.productNorms, product.normItems);

                //初始化得分为5分
                ratingBar.setTag(product.id);
                // The default is written when the product has no score yet, so a product whose stars
                // are never touched is sent as 5. A recycled row shows the product's own score.
                if (!scoreMap.containsKey(product.id)) {
                    scoreMap.put(product.id, 5);
                }
                ratingBar.setRating(scoreMap.get(product.id));
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // The id is read from the tag rather than taken from product. The float is
                        // truncated, so 3.5 stars is stored as 3.
                        Long id = Long.valueOf(ratingBar.getTag().toString());
                        int ratInt = (int) rating;
                        scoreMap.put(id, ratInt);
                    }
                });

                final EditText editText = (EditText) view.findViewById(R.id.comment1);
                editText.setLines(3);
                // The tag is set before setText, so any watcher left on this field from an earlier
                // binding stores the text under this product's id.
                editText.setTag(product.id);
                // A recycled field shows this product's own comment. The watchers store it under the
                // tag, so an untouched product is left without an entry.
                String comment = commentMap.get(product.id);
                editText.setText(comment);
                // setText(null) shows an empty field, and watchers from earlier bindings then
                // store an empty string under this id. Removing the entry undoes that for a
                // product with no comment.
                if (comment == null) {
                    commentMap.remove(product.id);
                }
                editText.requestFocus();
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String context = s.toString();
                        // Over 500 characters, only a toast is shown. The map keeps the last text
                        // of 500 characters or fewer, under the product id read from the tag, as
                        // the field may have been recycled. A product whose text never changes has
                        // no entry.
                        if (context.length() > 500) {
                            Toast.makeText(
                                    getBaseContext(),
                                    "评价最多可输入500字！",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            commentMap.put(Long.valueOf(editText.getTag().toString()), context);
                        }
                    }
                });


                // A product whose box is never touched is sent as anonymous. A recycled row shows the
                // product's own choice.
                if (!anonymousMap.containsKey(product.id)) {
                    anonymousMap.put(product.id, true);
                }
                CheckBox anonymousCkb = (CheckBox) view.findViewById(R.id.anonymous);
                anonymousCkb.setTag(product.id);
                // The tag is set before setChecked, so any listener left from an earlier binding
                // that fires records the restored value under this product's id.
                anonymousCkb.setChecked(anonymousMap.get(product.id));
                anonymousCkb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Long id = Long.valueOf(buttonView.getTag().toString());
                        if (isChecked) {
                            anonymousMap.put(id, true);
                        } else {
                            anonymousMap.put(id, false);
                        }

                    }
                });

                // A new product starts with only the blank add slot. An existing imagesMap entry
                // is kept, and the grid is bound to the product's stored list.
                String[] imageUri = new String[]{""};
                if(!imagesMap.containsKey(product.id)){
                    imagesMap.put(product.id, imageUri);
                }
                // Arrays.asList wraps the stored array without copying, so this grid shows
                // imagesMap's own array, and the list cannot grow or shrink.
                initImageAdapter(gv_image, Arrays.asList(imagesMap.get(product.id)), product.id);

            }
        };

        productList.setAdapter(quickAdapter);
    }

    @UiThread
    void initImageAdapter(final MyGridView gv_image, final List<String> imageData, final long productId) {
        // Computed once per grid and used as both the width and the height of every cell.
        final int finalDimens = Utils.getScreenDimens(this, 60);


        QuickAdapter<String> imageAdapter = new QuickAdapter<String>(this, R.layout.gridview_image_item, imageData) {
            @Override
            protected void convert(final BaseAdapterHelper helper, final String s) {
                ImageView imageView = (ImageView) helper.getView().findViewById(R.id.gridview_image_iv);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(finalDimens, finalDimens));

                ImageView imageViewDel = (ImageView) helper.getView().findViewById(R.id.iv_del);
                if (StringUtils.isBlank(s)) {
                    imageViewDel.setVisibility(View.GONE);
                    imageView.setImageDrawable(addPhotoIcon);
                } else {
                    imageViewDel.setVisibility(View.VISIBLE);
                    ImageUtil.loadImage(EvaluationActivity.this, "file://" + s, imageView);
                }
                imageViewDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new growable list holding only the photo paths is built, because the
                        // grid's list may be the fixed-size view from Arrays.asList.
                        List<String> tmpList = new ArrayList<String>();
                        for (String url : imageData) {
                            if (!StringUtils.isBlank(url)) {
                                tmpList.add(url);
                            }
                        }
                        // The delete icon appears only on photo entries, and the add slot is
                        // placed last, so the cell position also indexes the filtered list.
                        delImage(gv_image, tmpList, productId, helper.getPosition(), s);
                    }
                });
            }
        };
        gv_image.setAdapter(imageAdapter);


        gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String uri = imageData.get(position);
                int size = imageData.size();
                if (StringUtils.isBlank(uri)) {
                    // The product and grid are stored so the picker result can be applied to them.
                    imageProductId = productId;
                    imageGridView = gv_image;
                    // The picker is limited to the free places. For example, a list of size 3
                    // holds two photos and the slot, so 5 - 2 = 3 more may be chosen.
                    UIHelper.showSelectPhoto(EvaluationActivity.this, (PHOTO_NUM - (size - 1)), true, SELECT_PHOTO);
                } else {
                    // A blank last entry is the add slot and is left out. For example, size 4
                    // gives 3 URLs, and four photos with the slot give 4.
                    String urls[] = new String[StringUtils.isBlank(imageData.get(size - 1)) ? (size - 1) : size];
                    // The loop runs over the whole list, but the blank last entry is skipped, so
                    // index size - 1 is never written when urls is one shorter.
                    for (int i = 0; i < size; i++) {
                        if (!StringUtils.isBlank(imageData.get(i))) {
                            urls[i] = ("file://" + imageData.get(i));
                        }
                    }
                    // The pager is opened for a result with VIEW_PHOTO, starting at the tapped
                    // position.
                    UIHelper.showAndDelImagePager(EvaluationActivity.this, position, urls, VIEW_PHOTO);
                }
            }
        });
    }

    /**
     * 删除图片
     */
    public void delImage(final MyGridView gv_image, List<String> imageData, long productId, int position, String url) {
        // Removes the entry at position only if it still holds the tapped path. Both the stored
        // array and the grid are then rebuilt from what remains.
        Iterator iterator = imageData.iterator();
        String tmpUrl;
        int index = 0;
        while (iterator.hasNext()) {
            tmpUrl = (String) iterator.next();
            if (index == position) {
                if (tmpUrl.equals(url)) {
                    iterator.remove();
                }
                break;
            }
            index++;
        }

        int size = imageData.size();

        // Example: three remaining photos give an array of length 4 whose last element is null.
        // Five give length 5, with no slot.
        String strUrls[] = new String[size < PHOTO_NUM ? (size + 1) : size];

        for (int i = 0; i < size; i++) {
            strUrls[i] = (imageData.get(i));
        }
        // imagesMap gets the remaining paths and, below PHOTO_NUM, a trailing null for the add
        // slot, as mergeImages stores them.
        imagesMap.put(productId, strUrls);

        // Below PHOTO_NUM, the add slot comes back.
        if (imageData.size() < PHOTO_NUM) {
            imageData.add("");
        }
        // The rebind uses the growable list with its new blank slot, not the stored array.
        initImageAdapter(gv_image, imageData, productId);
    }


    @OnActivityResult(SELECT_PHOTO)
    void onSelectPhotoResult(int resultCode, Intent data) {
        // The result is applied only when the picker succeeded, returned data and was opened from
        // a grid's add slot.
        if (resultCode == RESULT_OK && data != null && imageProductId != null) {
            ArrayList<String> imageUrls = data.getStringArrayListExtra("imageUrls");
            // Picked paths are merged with the product's stored array. The merged array becomes
            // both the stored value and the grid's list.
            String[] tmpUris = mergeImages(imageUrls, imagesMap.get(imageProductId));
            imagesMap.put(imageProductId, tmpUris);
            initImageAdapter(imageGridView, Arrays.asList(tmpUris), imageProductId);
        }
    }

    private String[] mergeImages(List<String> resultUris, String[] imageUris) {
        List<String> tmpUris = new ArrayList<String>();
        String[] urls;
        int size;
        // A length above one means photos are already stored; their non-blank paths come first and
        // the picked ones follow. A length of one is only the add slot, so the picked paths are
        // used alone.
        if (imageUris.length > 1) {
            for (String url : imageUris) {
                if (!StringUtils.isBlank(url))
                    tmpUris.add(url);
            }
            tmpUris.addAll(resultUris);
            size = tmpUris.size();
            // When the target array is longer than the list, toArray writes null right after the
            // last path, and that null becomes the add slot. For example, 2 stored plus 2 picked
            // give 4 paths and an array of 5.
            urls = tmpUris.toArray(new String[size < PHOTO_NUM ? (size + 1) : size]);
        } else {
            size = resultUris.size();
            urls = resultUris.toArray(new String[size < PHOTO_NUM ? (size + 1) : size]);
        }
        return urls;
    }

    /**
     * 提交事件
     */
    @Click(R.id.submit)
    void submit() {
        // The dialog is shown before the check, so the zero-rating branch hides it again.
        progressDialog.show();
        // The rating is truncated to an int, so any rating under one star counts as zero and
        // blocks submission.
        int msr = (int) merchantServeRat.getRating();
        if (msr == 0) {
            progressDialog.hide();
            UIHelper.ToastMessage(this, "您还未给商家服务打分");
        } else {
            uploadImages();
        }
    }

    @Background
    void uploadImages() {
        if (imagesMap != null)
            for (Map.Entry<Long, String[]> entry : imagesMap.entrySet()) {
                int size;
                long key = entry.getKey();
                String[] imageUris = entry.getValue();
                // A one-entry array means only the add slot. With up to PHOTO_NUM entries a blank
                // last one is dropped as the slot, so length 4 sends 3 files and five photos send
                // 5. Longer arrays are cut to the first PHOTO_NUM entries.
                if (imageUris.length == 1) {
                    // 该商品没有选择图片，继续处理其他商品
                    continue;
                } else if (imageUris.length <= PHOTO_NUM) {
                    size = StringUtils.isBlank(imageUris[imageUris.length - 1]) ? imageUris.length - 1 : imageUris.length;
                } else {
                    size = PHOTO_NUM;
                }

                FormFile[] files = new FormFile[size];

                // A path whose file does not exist leaves its element of files null.
                for (int i = 0; i < size; i++) {
                    File file = new File(imageUris[i]);
                    if (file.exists()) {
                        // The string from ImageUtil.bitmapToString is Base64-decoded into the
                        // bytes of the form file, which is named after the file.
                        files[i] = new FormFile(file.getName(), android.util.Base64.decode(ImageUtil.bitmapToString(imageUris[i]), android.util.Base64.DEFAULT), "image", "application/octet-stream");
                    }
                }

                try {
                    Map<String, String> images;
                    // The upload URL comes from UIHelper, and no extra form fields are sent, only
                    // the files.
                    String result = SocketHttpRequester.post(UIHelper.getImgbUploadUrl(this), new HashMap<String, String>(), files);
                    // The reply is checked by substring. When it contains result, it is parsed as
                    // a JSON object of strings, and the comma-separated result value is stored as
                    // this product's uploaded URLs.
                    if (result.contains("result")) {
                        images = new Gson().fromJson(result, new TypeToken<Map<String, String>>() {
                        }.getType());
                        Log.e(TAG, "上传结果" + images.toString());
                        imagesResultMap.put(key, images.get("result").split(","));
                    }
                    // A reply containing error shows the failure toast, and the loop still moves
                    // on to the next product.
                    if (result.contains("error")) {
                        uploadFailed();
                    }
                } catch (Exception e) {
                    uploadFailed();
                    Log.e(TAG, e.toString());
                }
            }
        // evaluate is called once after the loop, with whatever URLs imagesResultMap holds by
        // then.
        evaluate();
    }

    @UiThread
    void uploadFailed() {
        progressDialog.hide();
        UIHelper.ToastMessage(this, "图片上传失败，请重新上传。");
    }

    /**
     * 访问接口进行商品评价
     */
    @Background
    void evaluate() {

        // The request carries the member id from the application, the order id extra and the
        // merchant rating read again from the bar.
        AddingOrderEvaluation ade = new AddingOrderEvaluation();
        ade.memberId = application.getMemberId();
        ade.orderId = orderId;

        int msr = (int) merchantServeRat.getRating();
        ade.shopScore = msr;

        // The request object holds the activity's own map objects. The per-product maps use
        // product ids as keys, and imageUrlsMap holds only products whose upload returned a
        // result.
        ade.anonymousMap = anonymousMap;
        ade.commentMap = commentMap;
        ade.scoreMap = scoreMap;
        ade.imageUrlsMap = imagesResultMap;

        evaluationService.evaluation(new QueryParameter(ade), new AbstractCallBack<Integer>() {
            @Override
            public void error(MyNetWorkError error) {
                progressDialog.hide();
                UIHelper.ToastMessage(EvaluationActivity.this, error.errorStr);
                Log.e(TAG, error.errorStr);
            }

            @Override
            public void successful(Integer status, Response response) {
                progressDialog.hide();
                UIHelper.ToastMessage(EvaluationActivity.this, "评价成功！");
                // Finishing goes through handler and runnable, so the screen closes one second
                // after the success toast.
                handler.postDelayed(runnable, 1000);
            }
        });
    }

    /**
     * A Handler built without a looper uses the thread that creates the activity, so runnable runs
     * on that thread.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            progressDialog.hide();
            finish();
        }
    };

    /**
     * 返回事件
     */
    @Click(R.id.back_btn)
    void back() {
        // Closes without sending anything. Values entered so far are held only in this activity's
        // maps and are dropped with it.
        finish();
    }
}
