/*
 * Lets the user pick up to maxNum gallery images or take one new photo, then passes the chosen
 * file paths back to the caller or on to the publish screen. afterViews puts a blank entry at
 * index 0 to serve as the camera tile. initPhoto then appends every media-store image path on a
 * background thread, and initView binds the grid on the UI thread. The adapter's checkbox listener
 * keeps resultUrls and the finish button text in step with each tick, while a camera result
 * replaces resultUrls with one rotated, re-saved JPEG. resultClick delivers resultUrls and is
 * reached from the finish button or straight after a camera result.
 */
package com.eltatix.szapp.ui.letter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.constants.AppConstants;
import com.eltatix.szapp.model.AddingFeedModel;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

/**
 * 选择相册图片界面
 */
@EActivity(R.layout.letter_share_select_photo)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LetterShareSelectPhotoActivity extends BaseActivity {

    @ViewById(R.id.letter_select_photo_gv)
    GridView gv_photo;
    @ViewById(R.id.letter_header_right_btn)
    Button btn_right;
    @ViewById(R.id.letter_header_title)
    TextView tv_title;
    // 拍照启动
    private final int TAKE_PICTURE = 1;
    //字符串格式化
    @StringRes(R.string.image_finish_count)
    String finishStr;

    //图片保存地址
    private static String imgPath = Environment.getExternalStorageDirectory().getPath() + AppConstants.BASE_PATH;

    //图片集中最多选择数量
    @Extra
    int maxNum;
    //发消息为true, 编辑文案界面为false
    @Extra
    boolean isRequest;

    //保存图片路径的集合
    private ArrayList<String> imageUrls = new ArrayList<>();
    //保存返回图片路径的集合
    private List<String> resultUrls = new ArrayList<>();
    //拍照获取的图片路径
    private String captureImagePath = "";

    /**
     * 初始化界面
     */
    @AfterViews
    void afterViews() {
        tv_title.setText("图片");
        btn_right.setVisibility(View.VISIBLE);
        // Before anything is ticked the button shows finishStr formatted with 0 and maxNum, e.g.
        // (0, 9) when nine images are allowed; the adapter listener rewrites it on each change.
        btn_right.setText(String.format(finishStr, 0, maxNum));
        // 默认第一张为拍照
        imageUrls.add("");
        // The blank path must go in before initPhoto appends gallery paths, because position 0 is
        // then the camera tile: getView draws the camera icon for a blank path and itemClick
        // launches the camera for it.
        initPhoto();
    }

    /**
     * 配置界面控件属性
     */
    @UiThread
    void initView() {
        // The adapter receives the same imageUrls list object, so its positions match the loaded
        // paths; this runs on the UI thread because initPhoto calls it from the background.
        gv_photo.setAdapter(new ImageSelectAdapter(this, imageUrls));
    }

    /**
     * 设置图片数据
     */
    @Background
    void initPhoto() {
        // Only the DATA path column is read back, and rows come newest first by DATE_TAKEN, so the
        // latest photos follow the camera tile.
        String[] str = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
        Cursor imageCursor = getApplicationContext().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, str, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        while (imageCursor.moveToNext()) {
            String path = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            // Each path is appended after the blank camera entry, so gallery images start at
            // position 1.
            imageUrls.add(path);
        }
        imageCursor.close();
        // The grid is bound only after the cursor has been fully read and closed, so the adapter
        // starts with the complete list.
        initView();
    }

    /**
     * 启动相机功能
     */
    @ItemClick(R.id.letter_select_photo_gv)
    void itemClick(String path) {
        // AndroidAnnotations passes in the clicked adapter item; only the blank camera entry does
        // anything here, while gallery images are chosen through their checkboxes.
        if (StringUtils.isBlank(path)) {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String fileName = sdf.format(new Date()) + ".jpg";
            File f = new File(imgPath);
            // The target folder, with any missing parents, is created before the camera app is
            // asked to write into it.
            if (!f.exists()) {
                f.mkdirs();
            }
            File file = new File(imgPath, fileName);
            // 照片保存路径
            captureImagePath = imgPath + fileName;
            Uri uri = Uri.fromFile(file);
            // 指定存储路径，这样就可以保存原图了
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            // 回调
            startActivityForResult(openCameraIntent, TAKE_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only TAKE_PICTURE is handled; any result other than RESULT_OK leaves resultUrls and the
        // screen unchanged.
        switch (requestCode) {
        case TAKE_PICTURE:// 拍照获取图片
            if (resultCode == RESULT_OK) {
                // 压缩原图为可上传的方案
                Bitmap b = ImageUtil.getSmallBitmap(captureImagePath);
                // Any gallery ticks are dropped, so the new photo becomes the only result.
                resultUrls.clear();
                // The angle is read from the original file at captureImagePath. For example,
                // ORIENTATION_ROTATE_90 yields 90, so the reduced bitmap is turned 90 degrees and
                // written to a new timestamped JPEG, and that JPEG's path is stored.
                resultUrls.add(saveFile(rotateBitmapByDegree(b, getBitmapDegree(captureImagePath))));
                // Calling resultClick right away delivers the photo without waiting for the finish
                // button.
                resultClick();
            }
            break;

        default:
            break;
        }
    }

    /**
     * 保存bitmap
     *
     * @param bm
     * @return 返回图片路径
     */
    public String saveFile(Bitmap bm) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The file name has one-second resolution: yyyyMMddHHmmss followed by .jpg.
        String fileName = sdf.format(new Date()) + ".jpg";
        File dirFile = new File(imgPath);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(imgPath + fileName);
        BufferedOutputStream bos;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            // Writes JPEG at quality 80 of 100; on an IOException the stack trace is printed and
            // the same path is returned all the same.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imgPath + fileName;
    }

    /**
     * 读取图片属性：旋转的角度
     * 
     * @param path 图片绝对路径
     * @return degree 旋转的角度
     */
    private int getBitmapDegree(String path) {
        // Stays 0 when the tag is missing, when it holds any other value such as
        // ORIENTATION_NORMAL or a flip, and when the file cannot be read.
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 将图片按照某个角度进行旋转
     * 
     * @param bm 需要旋转的图片
     * @param degree 旋转角度
     * @return 旋转后的图片
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        Bitmap returnBm = null;
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        // If createBitmap ran out of memory, the original unrotated bitmap is returned instead.
        if (returnBm == null) {
            returnBm = bm;
        }
        // The source is recycled only when a different bitmap replaced it, so callers must use
        // only the returned bitmap afterwards.
        if (bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
    }

    /**
     * 完成按钮
     */
    @Click(R.id.letter_header_right_btn)
    void resultClick() {
        // With an empty selection nothing happens, so the button stays inert until something is
        // ticked or a photo is taken.
        if (resultUrls.size() > 0) {
            if (!isRequest) {
                AddingFeedModel addingFeedModel = new AddingFeedModel();
                // The publish screen gets only the first path even when several are selected, and
                // this activity is not finished here.
                addingFeedModel.setImageUrls(new String[] { resultUrls.get(0) });
                UIHelper.showPublishActivity(this, "", addingFeedModel);
            } else {
                Intent intent = new Intent();
                // The whole list goes back under the key imageUrls; the cast works because
                // resultUrls is an ArrayList, which is Serializable.
                intent.putExtra("imageUrls", (Serializable)resultUrls);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * 返回按钮
     */
    @Click(R.id.letter_header_left_btn)
    void backClick() {
        Intent intent = new Intent();
        // The caller sees RESULT_CANCELED with an empty intent and no imageUrls extra.
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * 图片选择适配器
     */
    public class ImageSelectAdapter extends BaseAdapter {

        // 记录每个位置的选中和非选中状态
        private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();

        protected LayoutInflater mInflater;
        private Context context;
        /**
         * This is the activity's imageUrls list itself, so index 0 is the blank camera entry.
         */
        private List<String> list;
        // 控件实际显示大小
        private int finalDimens;

        public ImageSelectAdapter(Context context, List<String> list) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
            this.list = list;
            // The tile edge comes from Utils.getScreenDimens(context, 120) and is used for both
            // width and height, so every tile is square.
            this.finalDimens = Utils.getScreenDimens(context, 120);
        }

        @Override
        public int getCount() {
            // A null list reads as empty.
            return (list == null) ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, matching the position keys of mSelectMap.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new view has its children looked up once and stored as its tag; a recycled view
            // reuses that holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.gridview_image_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView)convertView.findViewById(R.id.gridview_image_iv);
                viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.gridview_image_checkbox);
                // 根据显示图片大小，进行计算
                viewHolder.imageView.setLayoutParams(new FrameLayout.LayoutParams(finalDimens, finalDimens));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            String path = list.get(position);
            // A blank path is the camera tile, so it gets the fixed icon and no checkbox.
            if (StringUtils.isBlank(path)) {
                viewHolder.imageView.setImageResource(R.drawable.default_camera_icon);
                viewHolder.checkBox.setVisibility(View.GONE);
            } else {
                ImageUtil.loadImage(LetterShareSelectPhotoActivity.this, "file://" + path, viewHolder.imageView);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                // The listener is attached before setChecked restores the stored state. When a
                // recycled view flips state, the new listener runs for the current position and
                // resets the image alpha; when the state does not change, the alpha left from the
                // old position already matches.
                viewHolder.checkBox.setOnCheckedChangeListener(changeListener(viewHolder, position));
                // Positions that were never touched default to unchecked.
                viewHolder.checkBox.setChecked(mSelectMap.containsKey(position) ? mSelectMap.get(position) : false);
            }
            return convertView;
        }

        /**
         * CheckBox按钮改变事件
         * 
         * @param viewHolder
         * @param position
         * @return
         */
        private CompoundButton.OnCheckedChangeListener changeListener(final ViewHolder viewHolder, final int position) {
            return new CompoundButton.OnCheckedChangeListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Refuses a new tick once maxNum positions are selected. For example, with
                    // maxNum 9 and nine ticked, a tenth tick is undone and a toast is shown;
                    // re-checking an already selected position passes. The undo calls
                    // setChecked(false), which re-enters this listener and records the position as
                    // false.
                    if (isChecked && getSelectItems().size() == maxNum && (!mSelectMap.containsKey(position) || !mSelectMap.get(position))) {
                        buttonView.setChecked(!isChecked);
                        UIHelper.ToastMessage(context, "你最多只能选择" + maxNum + "张照片");
                        return;
                    }
                    // 这里执行动画
                    if (!mSelectMap.containsKey(position) || !mSelectMap.get(position)) {
                        addAnimation(viewHolder.checkBox);
                    }
                    // 这里是显示选中后的效果
                    if (isChecked) {
                        viewHolder.imageView.setAlpha(0.5f);
                        if (!mSelectMap.containsKey(position) || !mSelectMap.get(position)) {
                            // The path is added only on a real new selection, so restoring a
                            // selected tile while scrolling does not add it twice.
                            resultUrls.add(list.get(position));
                        }
                    } else {
                        viewHolder.imageView.setAlpha(1.0f);
                        // Removal is by path string and drops the first equal entry in resultUrls.
                        resultUrls.remove(list.get(position));
                    }
                    // The map is written after the checks above, because they must see the state
                    // from before this change.
                    mSelectMap.put(position, isChecked);
                    // 完成按钮
                    int selectSize = getSelectItems().size();
                    if (selectSize == 0) {
                        btn_right.setBackgroundResource(R.drawable.letter_disable_btn);
                        btn_right.setTextColor(getResources().getColor(R.color.font_grey_color));
                        btn_right.setText(String.format(finishStr, 0, maxNum));
                    } else {
                        btn_right.setBackgroundResource(R.drawable.btn_orange);
                        btn_right.setTextColor(getResources().getColor(R.color.font_black_color));
                        btn_right.setText(String.format(finishStr, selectSize, maxNum));
                    }
                }
            };

        }

        /**
         * 给CheckBox加点击缩放动画
         * 
         * @param view
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void addAnimation(View view) {
            // The scale keyframes start at half size, overshoot to 1.3 and settle back to 1, and
            // are played on both axes together over 150 ms.
            float[] vaules = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1f };
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", vaules), ObjectAnimator.ofFloat(view, "scaleY", vaules));
            set.setDuration(150);
            set.start();
        }

        /**
         * 获取选中的Item的position
         * 
         * @return
         */
        public List<Integer> getSelectItems() {
            List<Integer> list = new ArrayList<Integer>();
            // Collects only the keys whose value is true, e.g. {1=true, 4=false, 7=true} yields 1
            // and 7 in HashMap iteration order.
            Iterator<Map.Entry<Integer, Boolean>> it = mSelectMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, Boolean> entry = it.next();
                if (entry.getValue()) {
                    list.add(entry.getKey());
                }
            }
            return list;
        }

        private class ViewHolder {
            ImageView imageView;
            CheckBox checkBox;
        }
    }

}
