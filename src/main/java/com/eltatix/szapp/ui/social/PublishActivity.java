/*
 * Lets the user compose a feed post of up to 140 characters of text, a single picture and,
 * optionally, a link to a product or shop, then publishes it. The AddingFeedModel extra seeds the
 * screen in afterViews, and the result handlers rewrite slot 0 of imageUrls and the model's link
 * fields. The isUpLoadImage flag decides the publish path: a local picture is first uploaded in
 * initFormFile, and the returned URLs are stored in the model before addNotion sends it. A remote
 * picture URL goes straight to addNotion. On success the related share screens are closed, a
 * feed-change broadcast is sent and the activity finishes.
 */
package com.eltatix.szapp.ui.social;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.AppManager;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.InternalLinkType;
import com.eltatix.szapp.model.AddingFeedModel;
import com.eltatix.szapp.model.FormFile;
import com.eltatix.szapp.model.ListProductModel;
import com.eltatix.szapp.model.MyAgentItemModel;
import com.eltatix.szapp.model.OrderProductModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.FeedService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.ProductService;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.ShopService;
import com.eltatix.szapp.service.SocketHttpRequester;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.ui.letter.LetterShareSelectPhotoActivity_;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.client.Response;

@EActivity(R.layout.publish_activity)
public class PublishActivity extends BaseActivity {

    private static final String TAG = "PublishActivity";
    private static final int ADD_LINK = 3;
    private static final int PHOTO_NUM = 1;
    private static final int SELECT_PHOTO = 1;
    private static final int VIEW_PHOTO = 2;
    @App
    BaseApplication application;
    @ViewById(R.id.letter_header_title)
    TextView tv_title;
    @ViewById(R.id.letter_share_publish_content)
    EditText et_content;
    @ViewById(R.id.letter_share_publish_num)
    TextView tv_num;
    @ViewById(R.id.letter_add_contacts_btn)
    Button btn_submit;
    @ViewById(R.id.letter_share_publish_linkTarget)
    TextView tv_linkTarget;
    @ViewById(R.id.letter_share_link_layout)
    View link_layout;
    @ViewById(R.id.letter_share_link_icon)
    ImageView link_icon;
    @ViewById(R.id.letter_share_gv_picture)
    ImageView gv_picture;

    /**
     * Injected from the launching intent; afterViews, isValid and the click handlers read
     * addingFeedModel without null checks except in afterViews, so the caller must supply it.
     */
    @Extra
    AddingFeedModel addingFeedModel;
    @Extra
    int shareProductPageNo;
    @Extra
    String title;
    @Extra
    String linkName;


    @ViewById(R.id.ll_publish_image)
    View llPublishImage;
    @ViewById(R.id.iv_article_image)
    ImageView iv_article_image;
    @ViewById(R.id.tv_article_title)
    TextView tv_article_title;

    private ArrayList<String> imageUrls = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Character limit shared by the remaining-count display in afterTextChange and the length
     * check in isValid.
     */
    private int num = 140;
    /**
     * True when slot 0 holds a local file that must be uploaded before publishing; false when it
     * already holds a remote URL or is empty.
     */
    private boolean isUpLoadImage = false;
    private FeedService feedService;
    private ProductService productService;
    private ShopService shopService;
    private AppManager appManager = AppManager.getInstance();

    /**
     * Runs before views are bound, so the service proxies exist before any click or result handler
     * can use them.
     */
    @AfterInject
    void afterInject() {
        feedService = CcmallClient.createService(FeedService.class);
        productService = CcmallClient.createService(ProductService.class);
        shopService = CcmallClient.createService(ShopService.class);
    }

    /**
     * Builds the initial screen from the extras: title, counter, picture slot and, depending on
     * whether a link target is set, the hint text and the visibility of the link row.
     */
    @AfterViews
    void afterViews() {
        if (TextUtils.isEmpty(title)) {
            tv_title.setText("分享");
        } else {
            tv_title.setText(title);
        }
        progressDialog = new ProgressDialog(this);
        tv_num.setText("" + num);
        if (addingFeedModel != null) {
            if (addingFeedModel.getImageUrls() != null) {
                for (String url : addingFeedModel.getImageUrls()) {
                    imageUrls.add(url);
                }
                if (imageUrls.get(0) != null && imageUrls.get(0).matches(reg)) {
                    List<String> url = new ArrayList<>();
                    url.add("file://" + imageUrls.get(0));
                    initImageView(gv_picture, url);
                } else {
                    initImageView(gv_picture, imageUrls);
                }
                gv_picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A blank slot opens the photo picker; otherwise the picture opens in a
                        // pager that can delete it, and a deletion comes back through
                        // onCheckPhoneResult.
                        String uri = imageUrls.get(0);
                        Log.e("", "uri:" + uri);
                        int size = imageUrls.size();
                        if (StringUtils.isBlank(uri)) {
                            UIHelper.showSelectPhoto(PublishActivity.this, PHOTO_NUM, true, SELECT_PHOTO);
                        } else {
                            String[] urls = new String[PHOTO_NUM];
                            for (int i = 0; i < size; i++) {
                                if (!StringUtils.isBlank(imageUrls.get(i))) {
                                    if (imageUrls.get(i).matches(reg)) {
                                        urls[i] = "file://" + imageUrls.get(i);
                                    } else {
                                        urls[i] = imageUrls.get(i);
                                    }
                                }
                            }
                            UIHelper.showAndDelImagePager(PublishActivity.this, 0, urls, VIEW_PHOTO);
                        }
                    }
                });
            }
            // A link target means the picture came with the linked item and is already remote, so
            // no upload is needed; without one the link row is hidden and the picture must be
            // uploaded.
            if (addingFeedModel.getLinkTarget() != null) {
                isUpLoadImage = false;
                et_content.setHint((addingFeedModel.getLinkType() == InternalLinkType.SHOP) ? R.string.publish_tip_shop : R.string.publish_tip_product);
                if (!TextUtils.isEmpty(linkName)) {
                    link_icon.setImageDrawable(getResources().getDrawable(R.drawable.link_icon_selected));
                    tv_linkTarget.setText(linkName);
                }
            } else {
                isUpLoadImage = true;
                et_content.setHint(R.string.publish_tip);
                link_layout.setVisibility(View.GONE);
            }
            if (addingFeedModel.getContent() != null) {
                et_content.setText(addingFeedModel.getContent());
            }
        }
    }

    /**
     * The progress dialog is shown before validation so both publish paths can hide it from their
     * own callbacks; it is hidden here only when validation fails.
     */
    @Click(R.id.letter_add_contacts_btn)
    void publishClick() {
        progressDialog.setMessage("正在发表...");
        progressDialog.show();
        if (isValid()) {
            if (isUpLoadImage) {
                initFormFile();
            } else {
                // The existing remote URL becomes the model's only image, replacing whatever array
                // the model arrived with.
                addingFeedModel.setImageUrls(new String[]{imageUrls.get(0)});
                addNotion();
            }
        } else {
            progressDialog.hide();
        }
    }

    /**
     * Runs off the UI thread. On success it returns RESULT_OK, closes the share flow, notifies
     * listeners and finishes; on error it only hides the dialog and shows the server's message, so
     * the user can try again.
     */
    @Background
    void addNotion() {
        feedService.addFeed(new QueryParameter(addingFeedModel), new AbstractCallBack() {
            @Override
            public void successful(Object obj, Response response) {
                progressDialog.hide();
                UIHelper.ToastMessage(PublishActivity.this, "发表成功！");
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                closePublish();
                pushBroadcast();
                finish();
            }

            @Override
            public void error(MyNetWorkError myNetWorkError) {
                progressDialog.hide();
                UIHelper.ToastMessage(PublishActivity.this, myNetWorkError.errorStr);
            }
        });
    }

    /**
     * Removes the screens that led here, so finishing does not return the user to the product,
     * shop or photo pickers.
     */
    void closePublish() {
        appManager.killActivity(AgentShopProductsActivity_.class);
        appManager.killActivity(ShareAgentShopActivity_.class);
        appManager.killActivity(ShareProductActivity_.class);
        appManager.killActivity(LetterShareSelectPhotoActivity_.class);
    }

    /**
     * Lets feed screens listening for this action know a new post exists.
     */
    void pushBroadcast() {
        Intent intent = new Intent("eltatix.feed.PUSH_CHANGE");
        sendBroadcast(intent);
    }

    /**
     * Returns false without a toast when there is no picture entry at all; otherwise it checks the
     * trimmed text and writes it into the model as a side effect.
     */
    private boolean isValid() {
        String content = et_content.getText().toString().trim();
        if (imageUrls.size() < 1) {
            return false;
        }
        // Length is checked after trimming; blank content passes and clears the model's content,
        // so text written for an earlier, failed attempt is not published.
        if (!StringUtils.isBlank(content)) {
            if (content.length() > num) {
                UIHelper.ToastMessage(this, "发表内容超出字数限制！");
                return false;
            } else {
                addingFeedModel.setContent(content);
                return true;
            }
        } else {
            addingFeedModel.setContent(null);
            return true;
        }
    }

    /**
     * Sizes the view to 100 units converted by Utils.getScreenDimens, then ties the submit button
     * to the picture: a blank first entry shows the add-image placeholder and disables the button,
     * and anything else loads the image and enables it.
     */
    @UiThread
    void initImageView(ImageView imageView, List<String> imageUrlData) {
        int finalDimens = Utils.getScreenDimens(this, 100);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(finalDimens, finalDimens));
        if (StringUtils.isBlank(imageUrlData.get(0))) {
            imageView.setImageResource(R.drawable.share_icon_addimage);
            btn_submit.setBackgroundResource(R.color.default_bg);
            btn_submit.setTextColor(getResources().getColor(R.color.font_btn_disable_color));
            btn_submit.setEnabled(false);
        } else {
            btn_submit.setEnabled(true);
            ImageUtil.loadImage(this, imageUrlData.get(0), imageView);
            btn_submit.setBackgroundResource(R.color.btn_orange_color);
            btn_submit.setTextColor(getResources().getColor(R.color.font_black_color));
        }
    }

    /**
     * The picker's result code is used to choose the payload type, not as a success flag: -1
     * carries an OrderProductModel, 0 a ListProductModel and 1 a MyAgentItemModel. Each case
     * updates the model's link target, its type and the label. The linked item's image replaces
     * slot 0 only while the picture is remote, so a photo the user picked locally is kept.
     */
    @OnActivityResult(ADD_LINK)
    void onAddLinkResult(int result, Intent data) {
        if (data != null) {
            link_icon.setImageDrawable(getResources().getDrawable(R.drawable.link_icon_selected));
            switch (result) {
                case -1:
                    OrderProductModel orderProductModel = (OrderProductModel) data.getSerializableExtra("orderProductModel");
                    addingFeedModel.setLinkTarget(Long.toString(orderProductModel.getProductId()));
                    addingFeedModel.setLinkType(InternalLinkType.PRODUCT);
                    tv_linkTarget.setText(orderProductModel.getName());
                    if (!isUpLoadImage) {
                        isUpLoadImage = false;
                        imageUrls.remove(0);
                        imageUrls.add(0, orderProductModel.getImageUrl());
                        initImageView(gv_picture, imageUrls);
                    }
                    break;
                case 0:
                    ListProductModel listProductModel = (ListProductModel) data.getSerializableExtra("listProductModel");
                    addingFeedModel.setLinkTarget(Long.toString(listProductModel.getId()));
                    addingFeedModel.setLinkType(InternalLinkType.PRODUCT);
                    tv_linkTarget.setText(listProductModel.getName());
                    if (!isUpLoadImage) {
                        isUpLoadImage = false;
                        imageUrls.remove(0);
                        imageUrls.add(0, listProductModel.getImageUrl());
                        initImageView(gv_picture, imageUrls);
                    }
                    break;
                case 1:
                    MyAgentItemModel myAgentItemModel = (MyAgentItemModel) data.getSerializableExtra("myAgentItemModel");
                    if (myAgentItemModel != null) {
                        addingFeedModel.setLinkTarget(Long.toString(myAgentItemModel.getId()));
                        addingFeedModel.setLinkType(InternalLinkType.SHOP);
                        tv_linkTarget.setText(myAgentItemModel.getName());
                        if (!isUpLoadImage) {
                            isUpLoadImage = false;
                            imageUrls.remove(0);
                            imageUrls.add(0, myAgentItemModel.getImageUrl());
                            initImageView(gv_picture, imageUrls);
                        }
                    }
                    break;
            }
        }
    }

    @OnActivityResult(SELECT_PHOTO)
    void onSelectPhoneResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data != null) {
                isUpLoadImage = true;
                imageUrls.remove(0);
                imageUrls.add(0, (data.getStringArrayListExtra("imageUrls")).get(0));
                List<String> url = new ArrayList<>();
                url.add("file://" + imageUrls.get(0));
                initImageView(gv_picture, url);
            }
        }
    }

    /**
     * A RESULT_OK from the pager means the picture was deleted. Setting slot 0 to null instead of
     * removing it keeps the list one entry long, so isValid still passes its size check, and
     * initImageView shows the placeholder and disables submit.
     */
    @OnActivityResult(VIEW_PHOTO)
    void onCheckPhoneResult(int result) {
        if (result == RESULT_OK) {
            isUpLoadImage = false;
            imageUrls.set(0, null);
            initImageView(gv_picture, imageUrls);
        }
    }

    /**
     * Builds the upload from the paths in imageUrls: with three entries size becomes 2, and with
     * one or zero entries it is 1. Each existing file's bytes come from decoding the Base64 text
     * returned by ImageUtil.bitmapToString; missing files leave a null slot in the array. The
     * response is expected to be a JSON object whose "result" value is a comma-separated list of
     * URLs, which becomes the model's image array before addNotion posts the feed.
     */
    @Background
    void initFormFile() {
        int size = imageUrls.size();
        size = size > 1 ? size - 1 : 1;
        FormFile[] formFiles = new FormFile[size];
        for (int i = 0; i < size; i++) {
            File file = new File(imageUrls.get(i));
            if (file.exists()) {
                FormFile formFile = new FormFile(file.getName(), Base64.decode(ImageUtil.bitmapToString(imageUrls.get(i)), Base64.DEFAULT), "image", null);
                formFiles[i] = formFile;
            }
        }
        try {
            Map<String, String> params = new HashMap<>();
            String tokenUrl = UIHelper.getImgbUploadUrl(PublishActivity.this);
            String result = SocketHttpRequester.post(tokenUrl, params, formFiles);
            // "error" is checked before "result"; an error, an empty result or any exception hides
            // the progress dialog and shows the failure, while a response containing neither only
            // ends the upload, leaving the progress dialog showing.
            if (result.contains("error")) {
                uploadFailed();
            } else if (result.contains("result")) {
                Map<String, String> images = new Gson().fromJson(result, new TypeToken<Map<String, String>>() {
                }.getType());
                addingFeedModel.setImageUrls(images.get("result").split(","));
                if (addingFeedModel.getImageUrls().length > 0) {
                    addNotion();
                } else {
                    uploadFailed();
                }
            }
        } catch (Exception e) {
            uploadFailed();
        }
    }

    @UiThread
    void uploadFailed() {
        progressDialog.hide();
        UIHelper.ToastMessage(PublishActivity.this, "图片上传失败，请重新上传并发表。");
    }

    /**
     * Opens the picker matching the current link type, and both pickers report back through
     * ADD_LINK. Any other link type does nothing, and only the product picker receives the page
     * number passed in as an extra.
     */
    @Click(R.id.ll_add_link)
    void addLinkClick() {
        switch (addingFeedModel.getLinkType()) {
            case SHOP:
                ShareAgentShopActivity_.intent(this).isRequest(true).startForResult(ADD_LINK);
                break;
            case PRODUCT:
                ShareProductActivity_.intent(this).pageNo(shareProductPageNo).isRequest(true).startForResult(ADD_LINK);
                break;
        }
    }

    /**
     * Asks for confirmation before leaving. Confirming hides the soft keyboard if a window is
     * attached, returns RESULT_CANCELED and finishes, and cancelling only closes the dialog.
     */
    @Click(R.id.letter_header_back)
    void backClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("退出此次编辑？");
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (exitTip != null) {
                    UIHelper.ToastMessage(PublishActivity.this, exitTip);
                }
                View view = PublishActivity.this.getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) PublishActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                dialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    // Matches local file paths on device storage
    private String reg = ".*/storage/.*";

    private String exitTip = null;

    /**
     * Shows how many characters remain, counting the untrimmed text while isValid trims. For
     * example, 150 characters show -10 in red, and 140 show 0 in the hint colour.
     */
    @AfterTextChange(R.id.letter_share_publish_content)
    void afterTextChange(Editable e) {
        int number = num - e.length();
        if (number < 0) {
            tv_num.setTextColor(getResources().getColor(R.color.font_red_color));
            tv_num.setText("" + number);
        } else {
            tv_num.setTextColor(getResources().getColor(R.color.font_hint_color));
            tv_num.setText("" + number);
        }
    }

    /**
     * Routes the system back key through the same exit confirmation as the header button.
     */
    @Override
    public void onBackPressed() {
        backClick();
    }
}
