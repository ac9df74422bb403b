/*
 * Lets the member view and edit their profile: avatar, nickname and sex, plus a region value
 * returned under UPDATE_REGION. The profile is read from the application and drawn by initView.
 * Each edit builds a fresh MemberModel carrying only the changed field and sends it through
 * updateProfile. On success that field is applied to the cached model and the view is redrawn. The
 * avatar goes camera or album, then the crop activity, then a bitmap upload, and the returned URL
 * is sent through updateProfile. The progress dialog is shown before each request and hidden on
 * success, on error or on upload failure.
 */
package com.eltatix.szapp.ui.letter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.Sex;
import com.eltatix.szapp.model.FormFile;
import com.eltatix.szapp.model.MemberModel;
import com.eltatix.szapp.progress.ProgressDialog;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MemberService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.SocketHttpRequester;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;
import com.eltatix.szapp.view.RoundImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

/**
 * 更新我的资料
 */

@EActivity(R.layout.letter_update_my)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LetterUpdateMyActivity extends BaseActivity {

    @ViewById(R.id.letter_header_title)
    TextView tv_title;
    @ViewById(R.id.iv_my_face)
    RoundImageView iv_face;
    @ViewById(R.id.tv_my_nickname)
    TextView tv_nickname;
    @ViewById(R.id.tv_my_sex)
    TextView tv_sex;
    @ViewById(R.id.tv_my_agent)
    TextView tv_agent;
    @ViewById(R.id.tv_my_phone)
    TextView tv_phone;
    /**
     * Agent row, hidden when the member has no agent.
     */
    @ViewById(R.id.rl_opera_agent)
    View rlAgent;

    @App
    BaseApplication application;

    private MemberService memberService;
    /**
     * The application's member model; a successful update changes it in place, so other screens
     * reading it see the new values.
     */
    private MemberModel model;
    private ProgressDialog progressDialog;

    private static final String TAG = "LetterUpdateMyActivity";
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them.
     */
    private static final int UPDATE_REGION = 1;
    private static final int UPDATE_NAME = 2;
    private static final int IMAGE_CODE = 3;
    private static final int CAMERA_CODE = 4;
    private static final int RESULT_IMAGE_CODE = 5;
    /**
     * Used both as the camera output file in external storage and as the upload's file name.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";

    @AfterInject
    void afterInject() {
        memberService = CcmallClient.createService(MemberService.class);
        // initView calls getters on this model without a null check, so the application must
        // already hold a member.
        model = application.getMemberModel();
    }

    @AfterViews
    void afterViews() {
        // Created after the views but before any click, so every request path can show and hide
        // it.
        progressDialog = new ProgressDialog(this);

        tv_title.setText("我的账号");
        initView();
    }

    @UiThread
    void initView() {
        // A blank URL falls back to the bundled default face.
        if (StringUtils.isBlank(model.getHeadImageUrl())) {
            iv_face.setImageResource(R.drawable.default_face);
        } else {
            ImageUtil.loadImage(this, model.getHeadImageUrl(), iv_face);
        }
        tv_nickname.setText(model.getNickname());
        // When sex is neither MALE nor FEMALE, the text keeps its layout default.
        if (model.getSex() == Sex.MALE)
            tv_sex.setText(R.string.man);
        if (model.getSex() == Sex.FEMALE)
            tv_sex.setText(R.string.women);
        if (model.getAgent() == null) {
            rlAgent.setVisibility(View.GONE);
        } else {
            rlAgent.setVisibility(View.VISIBLE);
            tv_agent.setText(model.getAgent().getAgentNo());
        }
        tv_phone.setText(model.getMobilePhone());
    }

    @Background
    void updateProfile(final MemberModel subModel) {
        // subModel carries only the edited field. On success it is applied to the cached model,
        // and initView, being a UI-thread method, redraws from any thread.
        memberService.updateProfile(new QueryParameter(subModel), new AbstractCallBack<Object>() {
            @Override
            public void error(MyNetWorkError error) {
                progressDialog.hide();
                UIHelper.ToastMessage(LetterUpdateMyActivity.this, error.errorStr);
            }

            @Override
            public void successful(Object o, Response response) {
                progressDialog.hide();
                model.fromEntity(subModel);
                initView();
            }
        });
    }

    @Click(R.id.rl_opera_photo)
    void faceClick() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setItems(R.array.camera_opera, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 opens the camera and index 1 opens the album, following the item order
                // of R.array.camera_opera.
                switch (which) {
                    case 0:
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 判断存储卡是否可以用，可用进行存储
                        if (Utils.hasSdCard()) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                        }
                        startActivityForResult(intent, CAMERA_CODE);
                        break;
                    case 1:
                        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
                        openAlbumIntent.setType("image/*");
                        startActivityForResult(openAlbumIntent, IMAGE_CODE);
                        break;
                }
            }
        });
        dialog.show();
    }

    @Click(R.id.rl_opera_nickname)
    void nameClick() {
        UIHelper.showUpdateName(this, model.getNickname(), UPDATE_NAME);
    }

    @Click(R.id.rl_opera_sex)
    void sexClick() {
        // The chosen label is compared with the first entry: the first maps to MALE and anything
        // else to FEMALE.
        final String[] sex = {"男", "女"};

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setItems(sex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MemberModel sexModel = new MemberModel();
                if (sex[which].equals("男")) {
                    sexModel.setSex(Sex.MALE);
                } else {
                    sexModel.setSex(Sex.FEMALE);
                }
                progressDialog.show();
                updateProfile(sexModel);
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //结果码不等于取消时候
        if (resultCode == RESULT_OK) {
            // Starts empty so that each request carries only the single field being changed.
            MemberModel resultModel = new MemberModel();
            switch (requestCode) {
                case IMAGE_CODE:
                    // Album and camera images both go through the crop step, whose result comes
                    // back as RESULT_IMAGE_CODE.
                    startPhotoZoom(data.getData());
                    break;
                case CAMERA_CODE:
                    if (Utils.hasSdCard()) {
                        // Reads back the same path the camera intent was told to write to.
                        File tempFile = new File(Environment.getExternalStorageDirectory() + "/" +
                                IMAGE_FILE_NAME);
                        // 从文件中创建uri
                        Uri uri = Uri.fromFile(tempFile);
                        //裁剪照片
                        startPhotoZoom(uri);
                    } else {
                        UIHelper.ToastMessage(this, "未找到存储卡，无法存储照片！");
                    }
                    break;
                case RESULT_IMAGE_CODE:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // The crop intent asked for return-data, so the cropped bitmap arrives
                            // in the "data" extra rather than as a file.
                            Bitmap photo = extras.getParcelable("data");
                            // The preview updates at once, before the upload completes.
                            Drawable drawable = new BitmapDrawable(photo);
                            iv_face.setImageDrawable(drawable);
                            //上传头像
                            progressDialog.show();
                            getImageToView(photo, resultModel);
                        }
                    }
                    break;
                case UPDATE_REGION:
                    resultModel.setRegion(data.getStringExtra("region"));
                    progressDialog.show();
                    updateProfile(resultModel);
                    break;
                case UPDATE_NAME:
                    // The nickname comes from the "name" extra set by the name editor. The label
                    // updates before the server confirms it.
                    String name = data.getStringExtra("name");
                    tv_nickname.setText(name);
                    resultModel.setNickname(name);
                    progressDialog.show();
                    updateProfile(resultModel);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Asks the system crop activity for a square (1:1) crop scaled to 120 by 120 pixels, returned
     * inline as a bitmap.
     */
    public void startPhotoZoom(Uri uri) {
        Log.e(TAG, uri.toString());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX 是裁剪框宽比例
        intent.putExtra("aspectX", 1);
        // aspectY 是裁剪框长比例
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪后输出图片的宽高
        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);
        // 设置为返回数据
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_IMAGE_CODE);
    }

    @Background
    void getImageToView(Bitmap photo, MemberModel resultModel) {
        try {
            // The bitmap's bytes are posted as a multipart file field named "image", with no text
            // fields.
            FormFile file = new FormFile(IMAGE_FILE_NAME, ImageUtil.Bitmap2Bytes(photo), "image", "application/octet-stream");
            HashMap<String, String> textMap = new HashMap<String, String>();
            String result = SocketHttpRequester.post(UIHelper.getImgbUploadUrl(this), textMap, file);
            Log.e(TAG, result);
            // The reply is checked by substring: "error" reports failure, and "result" is parsed
            // as a JSON string map whose "result" value becomes the new head image URL.
            if (result.contains("error")) {
                uploadFailed();
            }

            if (result.contains("result")) {
                Gson gson = new Gson();
                Map<String, String> map = gson.fromJson(result, new TypeToken<Map<String, String>>() {
                }.getType());
                resultModel.setHeadImageUrl(map.get("result"));
                // Called from this background thread; updateProfile hides the dialog when its
                // callback fires.
                updateProfile(resultModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
            uploadFailed();
        }
    }

    @UiThread
    void uploadFailed() {
        progressDialog.hide();
        UIHelper.ToastMessage(LetterUpdateMyActivity.this, "图片上传失败，请重新上传并发表。");
    }

    @Click(R.id.letter_header_back)
    void backClick() {
        finish();
    }
}
