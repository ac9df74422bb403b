/*
 * Single-field editor for a nickname, prefilled from the "name" extra. After each text change it
 * shows how many of 20 characters remain and clears input that goes over the limit. The finish
 * button returns the text under "name" with RESULT_OK.
 */
package com.eltatix.szapp.ui.letter;

import android.content.Intent;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.ClearEditText;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.letter_contacts_remark)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LetterUpdateNameActivity extends BaseActivity {

    @ViewById(R.id.letter_header_title)
    TextView tv_title;
    @ViewById(R.id.letter_contacts_btn)
    Button btn_finish;
    @ViewById(R.id.letter_contacts_remark_tv)
    ClearEditText cet_remark;
    @ViewById(R.id.text_num)
    TextView text_num;
    @Extra
    String name;

    /**
     * Characters left out of 20; this can be negative for a moment before over-long input is
     * cleared.
     */
    int num;


    @AfterViews
    void afterViews() {
        tv_title.setText("昵称");
        cet_remark.setText(name);
    }

    /**
     * 判断输入的字符数并显示剩余数
     */
    @AfterTextChange(R.id.letter_contacts_remark_tv)
    void afterTextChange() {
        // Example: a 7-character name shows 13, and a 21-character paste shows -1 before being
        // cleared.
        num = 20 - cet_remark.getText().toString().length();
        text_num.setText(String.valueOf(num));
        if (cet_remark.getText().toString().length() > 20) {
            UIHelper.ToastMessage(LetterUpdateNameActivity.this, "您输入的昵称过长，请重新输入");
            // Clearing the text fires this handler again, which resets the counter to 20.
            cet_remark.setText("");
        }
    }

    @Click(R.id.letter_contacts_btn)
    void finishClick(){
        // The profile screen reads this "name" extra in onActivityResult under UPDATE_NAME.
        Intent intent=new Intent();
        intent.putExtra("name",cet_remark.getText().toString());
        setResult(RESULT_OK,intent);
        backClick();
    }

    /**
     * When reached directly, no result has been set, so the caller receives RESULT_CANCELED and
     * updates nothing.
     */
    @Click(2131559289)
    void backClick() {
        finish();
    }
}
