/*
 * Lets the user write a short post with at most one image and an optional internal link, or share
 * an article whose title, image and link arrive as extras, and sends it through ShareService. The
 * linkTarget extra picks the mode in afterViews. Slot 0 of imageUrls and the isUpLoadImage flag
 * are the shared state: the photo, viewer and link results rewrite them, and publishClick reads
 * them. A locally picked photo is first uploaded in initFormFile, whose returned URLs go to
 * addNotion, while a remote image URL goes to addNotion directly.
 */
package com.eltatix.szapp.ui.letter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.InternalLinkType;
import com.eltatix.szapp.model.AddingFeedModel;
import com.eltatix.szapp.model.FormFile;
import com.eltatix.szapp.model.ListProductModel;
import com.eltatix.szapp.model.MyAgentItemModel;
import com.eltatix.szapp.model.OrderProductModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.ShareService;
import com.eltatix.szapp.service.SocketHttpRequester;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.letter_share_publish)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LetterSharePublishActivity extends BaseActivity {

  private static final String TAG = LetterSharePublishActivity.class.getSimpleName();
  @App BaseApplication application;
  @ViewById(R.id.ll_publish_image) View llPublishImage;
  @ViewById(R.id.letter_share_publish_num) TextView tv_num;
  @ViewById(R.id.letter_header_title) TextView tv_title;
  @ViewById(R.id.tv_article_title) TextView tv_article_title;
  @ViewById(R.id.iv_article_image) ImageView iv_article_image;
  @ViewById(R.id.letter_share_publish_content) EditText et_content;
  @ViewById(R.id.letter_share_gv_picture) ImageView gv_picture;
  @ViewById(R.id.letter_share_publish_linkTarget) TextView tv_linkTarget;
  @ViewById(R.id.letter_share_link_icon) ImageView link_icon;
  @ViewById(R.id.letter_share_link_layout) View link_layout;
  @ViewById(R.id.letter_add_contacts_btn) Button btn_submit;
  private ProgressDialog progressDialog;
  @Extra String linkTarget;
  @Extra String imgeUrl;
  @Extra String title;
  @Extra InternalLinkType linkType;
  private static final int SELECT_PHOTO = 1; //选择图片
  private static final int VIEW_PHOTO = 2; // 查看和删除图片
  /**
   * Caps the picker selection and sizes the URL array given to the viewer, so only index 0 is
   * used.
   */
  private static final int PHOTO_NUM = 1; //图片的最大数量
  private static final int ADD_LINK = 3; // 增加链接
  private ShareService shareService;
  /**
   * Slot 0 holds the single image: an empty placeholder in compose mode, a local file path after
   * picking, a remote URL from a link or the shared article, or null after the viewer returns.
   * Results replace index 0 instead of appending, which keeps the size at 1 in compose mode.
   */
  private ArrayList<String> imageUrls = new ArrayList<String>();
  /**
   * Character limit: isValid checks it against the trimmed text, and afterTextChange counts down
   * from it against the raw text.
   */
  private int num = 140;
  private AddingFeedModel addingFeedModel;
  /**
   * True only while slot 0 is a locally picked file; publishClick then uploads it before posting,
   * and link results leave such a photo in place.
   */
  private boolean isUpLoadImage = false;
  /**
   * Toast shown on a confirmed exit; it is set only in share mode.
   */
  private String exitTip = null;
  private String reg = ".*/storage/.*";

  /**
   * Runs before the views are bound, so the service and model exist before afterViews or any click
   * handler uses them.
   */
  @AfterInject void afterInject() {
    shareService = CcmallClient.createService(ShareService.class);
    addingFeedModel = new AddingFeedModel();
  }

  @AfterViews void afterViews() {
    tv_num.setText(num + "");
    if (linkTarget == null) {
      tv_title.setText("发表");
      llPublishImage.setVisibility(View.VISIBLE);
      // The placeholder gives index 0 something to read, so the add-image icon shows and later
      // results can replace it.
      imageUrls.add("");
      initImageView(gv_picture, imageUrls);
      gv_picture.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Tapping the thumbnail opens the picker while the slot is blank, otherwise the viewer,
          // where the image can be deleted.
          String uri = imageUrls.get(0);
          Log.e("", "uri:" + uri);
          int size = imageUrls.size();
          if (StringUtils.isBlank(uri)) {
            UIHelper.showSelectPhoto(LetterSharePublishActivity.this, PHOTO_NUM, true, SELECT_PHOTO);
          } else {
            String[] urls = new String[PHOTO_NUM];
            for (int i = 0; i < size; i++) {
              if (!StringUtils.isBlank(imageUrls.get(i))) {
                // Only local paths get the prefix; remote URLs from a link pass through unchanged.
                if (imageUrls.get(i).matches(reg)) {
                  urls[i] = "file://" + imageUrls.get(i);
                } else {
                  urls[i] = imageUrls.get(i);
                }
              }
            }
            UIHelper.showAndDelImagePager(LetterSharePublishActivity.this, 0, urls, VIEW_PHOTO);
          }
        }
      });
    } else {
      // Share mode: the article's link and image are fixed, so initCommentSHare hides the link
      // picker again and fills the model directly.
      link_layout.setVisibility(View.VISIBLE);
      isUpLoadImage = false;
      exitTip = "已取消分享";
      initCommentSHare();
    }
  }

  @UiThread void initCommentSHare() {
    et_content.setText(title);
    link_layout.setVisibility(View.GONE);
    // The model's link type and target are set only here, together with the image.
    if (imgeUrl != null) {
      imageUrls.add(imgeUrl);
      addingFeedModel.setLinkType(linkType);
      addingFeedModel.setLinkTarget(linkTarget);
      addingFeedModel.setImageUrls(new String[] { imgeUrl });
      initImageView(gv_picture, Arrays.asList(imgeUrl));
      iv_article_image.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          UIHelper.showImagePager(LetterSharePublishActivity.this, 0, new String[] { imgeUrl });
        }
      });
    }
  }

  /**
   * The dialog is shown before validation; the invalid branch, uploadFailed and both addNotion
   * callbacks hide it.
   */
  @Click(R.id.letter_header_rightbtn) void publishClick() {
    progressDialog = new ProgressDialog(LetterSharePublishActivity.this);
    progressDialog.setMessage("正在发表...");
    progressDialog.show();
    Log.e("", "点击发表...");
    if (isValid()) {
      // A local photo must be uploaded first so the post carries server URLs; otherwise whatever
      // slot 0 holds (a link or article image URL, or the placeholder) is sent as it is.
      if (isUpLoadImage) {
        initFormFile();
      } else {
        addingFeedModel.setImageUrls(new String[] { imageUrls.get(0) });
        addNotion();
      }
    } else {
      progressDialog.hide();
    }
  }

  /**
   * Posts the accumulated model off the UI thread. On success it returns RESULT_OK and closes; on
   * error the screen stays open with the server's message so the user can retry.
   */
  @Background void addNotion() {
    shareService.addNotion(new QueryParameter(addingFeedModel), new AbstractCallBack<Long>() {
      @Override public void successful(Long aLong, Response response) {
        progressDialog.hide();
        Log.e("addNotion", String.valueOf(aLong));
        UIHelper.ToastMessage(LetterSharePublishActivity.this, "发表成功！");
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
      }

      @Override public void error(MyNetWorkError error) {
        progressDialog.hide();
        UIHelper.ToastMessage(LetterSharePublishActivity.this, error.errorStr);
      }
    });
  }

  /**
   * Empty content is allowed and clears text kept from an earlier, failed attempt. Trimmed content longer than num is rejected with a toast. The image
   * list is empty only in share mode without imgeUrl, which always fails here.
   */
  private boolean isValid() {
    boolean valid = false;
    String content = et_content.getText().toString().trim();
    if (imageUrls.size() >= 1) {
      if (!StringUtils.isBlank(content)) {
        if (content.length() > num) {
          UIHelper.ToastMessage(LetterSharePublishActivity.this, "发表内容超出字数限制！");
        } else {
          addingFeedModel.setContent(content);
          valid = true;
        }
      } else {
        addingFeedModel.setContent(null);
        valid = true;
      }
    }

    return valid;
  }

  /**
   * Makes the thumbnail a square of Utils.getScreenDimens(this, 100) and mirrors index 0 onto
   * btn_submit. A blank entry shows the add-image icon and greys out and disables the button;
   * otherwise the image is loaded and the button is enabled in orange.
   */
  @UiThread void initImageView(ImageView imageView, List<String> imageUrlData) {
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
      btn_submit.setTextColor(getResources().getColor(R.color.font_white_color));
    }
  }

  /**
   * Here the resultCode tells which kind of item was chosen, not whether picking succeeded, so a
   * code other than 0, 1 or -1 only marks the link icon. Each case stores the id as a string link
   * target with its link type and shows the item's name.
   */
  @OnActivityResult(ADD_LINK) void onAddLinkResult(int resultCode, Intent data) {
    //判断是否有数据返回
    if (data != null) {
      //获取到返回的数据
      link_icon.setImageDrawable(this.getResources().getDrawable(R.drawable.link_icon_selected));
      switch (resultCode) {
        case 0: //列表
          ListProductModel listProductModel = (ListProductModel) data.getSerializableExtra("listProductModel");
          addingFeedModel.setLinkTarget(Long.toString(listProductModel.getId()));
          addingFeedModel.setLinkType(InternalLinkType.PRODUCT);
          tv_linkTarget.setText(listProductModel.getName());
          // A picked local photo takes precedence; otherwise the linked item's image replaces slot
          // 0 and is later published by URL.
          if (!isUpLoadImage) {
            isUpLoadImage = false;
            imageUrls.remove(0);
            imageUrls.add(0, listProductModel.getImageUrl());
            initImageView(gv_picture, imageUrls);
          }
          break;
        case 1: //店铺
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
        // -1 has the same value as RESULT_OK; this case reads an OrderProductModel and links by
        // its product id.
        case -1: //商品详情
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
      }
    }
  }

  @OnActivityResult(SELECT_PHOTO) void onSelectPhoneResult(int resultCode, Intent data) {
    if (resultCode == RESULT_OK && data != null) {
      isUpLoadImage = true;
      imageUrls.remove(0);
      imageUrls.add(0, data.getStringArrayListExtra("imageUrls").get(0));
      List<String> url = new ArrayList<String>();
      url.add("file://" + imageUrls.get(0));
      initImageView(gv_picture, url);
    }
  }

  /**
   * Whatever the viewer returns, the image is dropped: slot 0 becomes null, the upload flag is
   * cleared and initImageView redraws from the cleared list.
   */
  @OnActivityResult(VIEW_PHOTO) void onCheckPhoneResult(int resultCode) {
    isUpLoadImage = false;
    imageUrls.set(0, null);
    initImageView(gv_picture, imageUrls);
  }

  /**
   * Packs the images into FormFiles and uploads them in one POST with no other parameters. The
   * URLs the server returns replace the model's images before addNotion runs.
   */
  @Background void initFormFile() {
    Log.e("", "图片开始封装...");
    int size = imageUrls.size();
    // A list longer than one entry leaves out its last element; with the single-slot list used
    // here the size is 1. For example, 3 entries give 2 files and 1 entry gives 1.
    if (size > 1) {
      size = size - 1;
    } else {
      size = 1;
    }
    FormFile[] formFiles = new FormFile[size];
    for (int i = 0; i < size; i++) {
      File file = new File(imageUrls.get(i));
      // A missing file leaves its slot null in the array passed to the uploader.
      if (file.exists()) {
        // The bytes come from decoding the Base64 string that ImageUtil.bitmapToString returns for
        // the path.
        FormFile formFile = new FormFile(file.getName(), android.util.Base64.decode(ImageUtil.bitmapToString(imageUrls.get(i)),
            android.util.Base64.DEFAULT), "image", null);
        formFiles[i] = formFile;
      }
    }
    Log.e("", "图片封装完毕...");
    try {
      String result = SocketHttpRequester.post(UIHelper.getImgbUploadUrl(this), new HashMap<String, String>(), formFiles);
      Log.e("", result);
      // A response containing "error" counts as a failure. One containing "result" is parsed as a
      // JSON object of strings whose result value is a comma-separated URL list, so "a,b" becomes
      // two image URLs.
      if (result.contains("error")) {
        uploadFailed();
      } else if (result.contains("result")) {
        Gson gson = new Gson();
        Map<String, String> images = gson.fromJson(result, new TypeToken<Map<String, String>>() {
        }.getType());
        addingFeedModel.setImageUrls(images.get("result").split(","));
        if (addingFeedModel.getImageUrls().length > 0) {
          addNotion();
        } else {
          uploadFailed();
        }
      }
    } catch (Exception e) {
      // Any exception from reading, posting or parsing ends with the same failure message.
      uploadFailed();
    }
  }

  /**
   * Marked for the UI thread because initFormFile calls it from a background thread. The picked
   * photo and flag stay unchanged, so the user can publish again without picking again.
   */
  @UiThread void uploadFailed() {
    progressDialog.hide();
    UIHelper.ToastMessage(LetterSharePublishActivity.this, "图片上传失败，请重新上传并发表。");
  }

  @Click(R.id.letter_share_link_layout) void addLinkClick() {
    UIHelper.showShareLink(this, ADD_LINK);
  }

  /**
   * Asks for confirmation before leaving; the hardware back key also comes here.
   */
  @Click(R.id.letter_header_btn) void backClick() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage("退出此次编辑？");
    builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        if (exitTip != null) {
          UIHelper.ToastMessage(LetterSharePublishActivity.this, exitTip);
        }
        // The keyboard is hidden only when the window already has a decor view, whose token is
        // needed.
        View view = getWindow().peekDecorView();
        if (view != null) {
          InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        dialog.dismiss();
        // The caller tells an abandoned edit from a publish, which returns RESULT_OK.
        setResult(RESULT_CANCELED);
        finish();
      }
    });
    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    builder.create().show();
  }

  /**
   * Counts down from num using the raw length, spaces included, so 145 characters show -5 in red.
   * isValid trims first, so a slightly negative count caused by trailing spaces can still publish.
   */
  @AfterTextChange(R.id.letter_share_publish_content) void afterTextChange(Editable s) {
    int number = num - s.length();
    if (number < 0) {
      tv_num.setTextColor(getResources().getColor(R.color.font_red_color));
      tv_num.setText(number + "");
    } else {
      tv_num.setTextColor(getResources().getColor(R.color.font_hint_color));
      tv_num.setText(number + "");
    }
  }

  /**
   * Calls backClick instead of super, so the back key never closes the screen without the
   * confirmation dialog.
   */
  @Override public void onBackPressed() {
    backClick();
  }
}
