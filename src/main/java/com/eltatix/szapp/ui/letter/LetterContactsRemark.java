/*
 * Edits the remark name of the Friend passed in as an extra. The field is prefilled from the
 * existing remark, otherwise from the name of the local contact whose number matches the friend's
 * phone, otherwise from the nickname. Each text change shows how many of 20 characters remain and
 * clears input that is too long. Saving sends only the remark through updateFriendConfig. On
 * success it returns the updated Friend as the "friend" extra with RESULT_OK, which
 * LetterContactsInfoActivity reads back.
 */
package com.eltatix.szapp.ui.letter;

import android.content.Intent;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.Contacts;
import com.eltatix.szapp.model.Friend;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.ContactsService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.ClearEditText;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

/**
 * 备注界面
 * 
 * 
 */
@EActivity(R.layout.letter_contacts_remark)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LetterContactsRemark extends BaseActivity {
    @ViewById(R.id.letter_header_title)
    TextView tv_title;
    @ViewById(R.id.letter_contacts_btn)
    Button btn_finish;
    @ViewById(R.id.text_num)
    TextView text_num;
    @ViewById(R.id.letter_contacts_remark_tv)
    ClearEditText cet_remark;

    @App
    BaseApplication application;

    private ContactsService contactsService;

    /**
     * Characters left out of 20. It goes negative for a moment when the text is too long.
     */
    int num;
    @Extra
    Friend friend;

    @AfterInject
    void afterInject() {
        contactsService = CcmallClient.createService(ContactsService.class);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText("备注信息");
        // Prefill order: existing remark, then local contact name by phone number, then nickname.
        // A phone with no matching contact also falls back to the nickname.
        if (!StringUtils.isBlank(friend.getRemarkName())) {
            cet_remark.setText(friend.getRemarkName());
        } else if (!StringUtils.isBlank(friend.getMobilePhone())) {
            Contacts contacts = Contacts.findByNumber(friend.getMobilePhone());
            if (contacts != null) {
                cet_remark.setText(contacts.getName());
            } else {
                cet_remark.setText(friend.getNickname());
            }
        } else {
            cet_remark.setText(friend.getNickname());
        }
    }

    @AfterTextChange(R.id.letter_contacts_remark_tv)
    void afterTextChange() {
        // Example: "Alice" has 5 characters, which shows 15. At 21 characters -1 is shown, then
        // the text is cleared, and that change fires again and shows 20.
        num = 20 - cet_remark.getText().toString().length();
        text_num.setText(String.valueOf(num));
        if (cet_remark.getText().toString().length() > 20) {
            UIHelper.ToastMessage(this, "您输入的昵称过长，请重新输入");
            cet_remark.setText("");
        }
    }

    @Click(R.id.letter_contacts_btn)
    void finishClick() {
        // The remark goes in the second slot, and the three flags are null so they stay unchanged.
        // The text is sent as typed, including an empty string.
        contactsService.updateFriendConfig(new QueryParameter(friend.getId(),
                cet_remark.getText().toString(), null, null, null),
                new AbstractCallBack<Object>() {
                    @Override
                    public void error(MyNetWorkError error) {
                        // Every failure shows the same fixed message, whatever error the server
                        // returned.
                        UIHelper.ToastMessage(LetterContactsRemark.this, "请输入正确的昵称");
                    }

                    @Override
                    public void successful(Object o, Response response) {
                        // The Friend is changed only after the server accepts the remark. The
                        // caller then gets it back under the "friend" key with RESULT_OK before
                        // this screen finishes.
                        friend.setRemarkName(cet_remark.getText().toString());
                        UIHelper.ToastMessage(LetterContactsRemark.this, "修改成功");
                        Intent intent = new Intent();
                        intent.putExtra("friend", friend);
                        setResult(RESULT_OK, intent);
                        backClick();
                    }
                });
    }

    @Click(R.id.letter_header_back)
    void backClick() {
        finish();
    }
}
