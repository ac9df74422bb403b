/*
 * Wraps an Android Dialog in the mask_dialog style whose content is the dialog_view layout,
 * exposing only an image and a text line inside it. The constructor inflates the layout, keeps the
 * two views and fills the dialog with it. The other methods toggle those views, set their content,
 * or show and remove the dialog. Touching outside the dialog leaves it open unless
 * setCanceledOnTouchOutside(true) is called.
 */
package com.eltatix.szapp.progress;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;

public class ProgressDialog {
    private Dialog dialog;
    private ImageView imageView;
    private TextView textView;

    public ProgressDialog(Activity mActivity) {
        // 初始化Dialog
        dialog = new Dialog(mActivity, R.style.mask_dialog);
        // 布局文件
        LinearLayout popView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.dialog_view, null);
        imageView = (ImageView) popView.findViewById(R.id.sound_img);
        textView = (TextView) popView.findViewById(R.id.sound_txt);
        // Both dimensions fill the parent, so the layout takes the whole dialog window.
        dialog.setContentView(popView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        dialog.setCanceledOnTouchOutside(false); //点击外部Dialog不消失
    }

    public void setCanceledOnTouchOutside (boolean cancel){
        dialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden view also gives up its space in the layout.
     */
    public void showImageView(boolean visible){
        if(visible){
            imageView.setVisibility(View.VISIBLE);
        }else{
            imageView.setVisibility(View.GONE);
        }
    }

    public void showTextView(boolean visible){
        if(visible){
            textView.setVisibility(View.VISIBLE);
        }else{
            textView.setVisibility(View.GONE);
        }
    }

    public void setImage(int resource) {
        // Setting an image also makes the view visible, which undoes an earlier
        // showImageView(false).
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(resource);
    }

    public void setText(String text) {
        // Setting text likewise makes the text view visible again.
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }

    /**
     * Dialog 显示
     */
    public void show() {
        dialog.show();
    }

    /**
     * Dialog 隐藏
     */
    public void hide(){
        dialog.dismiss();
        dialog.hide();
    }

}
