/*
 * Edits the remark name shown for a social member passed in as an extra. The field is prefilled, a
 * counter shows how many of 20 allowed characters remain, and the finish button sends the text to
 * the server. On success the updated member goes back to the caller under the "socialMember" extra
 * with RESULT_OK and the screen closes.
 */
package com.eltatix.szapp.ui.social;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.Contacts;
import com.eltatix.szapp.model.SocialMember;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.FriendService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.ClearEditText;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@WindowFeature(Window.FEATURE_NO_TITLE)
@EActivity(R.layout.friend_remark_activity)
public class FriendRemarkActivity extends BaseActivity {
    @Extra
    SocialMember member;
    @ViewById(R.id.et_remark)
    ClearEditText cetRemark;
    @ViewById(R.id.tv_num)
    TextView tvNum;
    @ViewById(R.id.letter_header_title)
    TextView tv_title;
    private FriendService friendService;

    @AfterInject
    void afterInject() {
        friendService = CcmallClient.createService(FriendService.class);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText("备注信息");
        // Prefill order is the existing remark name, then the name of the stored contact with the
        // member's mobile number, then the nickname; the contact lookup is tried only when a
        // mobile number is present.
        if (!StringUtils.isBlank(member.getRemarkName())) {
            cetRemark.setText(member.getRemarkName());
        } else if (!StringUtils.isBlank(member.getMobilePhone())) {
            Contacts contacts = Contacts.findByNumber(member.getMobilePhone());
            if (contacts != null) {
                cetRemark.setText(contacts.getName());
            } else {
                cetRemark.setText(member.getNickname());
            }
        } else {
            cetRemark.setText(member.getNickname());
        }
    }

    @Click(R.id.iv_finish)
    void finishClick() {
        // The text is sent as typed, including an empty string; length is limited only by
        // afterTextChange.
        String remark = cetRemark.getText().toString();
        updateRemarkname(remark);
    }

    @Background
    void updateRemarkname(final String remark) {
        friendService.updateRemarkName(new QueryParameter(member.getId(), remark), new AbstractCallBack<Boolean>() {
            @Override
            public void successful(Boolean success, Response response) {
                // Only a true reply updates the member and closes the screen; on a network error
                // it stays open with the error toast.
                if (success) {
                    member.setRemarkName(remark);
                    UIHelper.ToastMessage(FriendRemarkActivity.this, "修改成功");
                    Intent intent = new Intent();
                    // The caller reads the updated member from this key.
                    intent.putExtra("socialMember", member);
                    setResult(Activity.RESULT_OK, intent);
                    backClick();
                }
            }

            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(FriendRemarkActivity.this, error.errorStr);
            }
        });
    }

    @AfterTextChange(R.id.et_remark)
    void afterTextChange() {
        // Remaining count is 20 minus the current length, e.g. 7 characters shows 13, and 23 shows
        // -3 just before clearing.
        int num = 20 - cetRemark.getText().toString().length();
        tvNum.setText(String.valueOf(num));
        // Over 20 characters the whole text is cleared rather than trimmed; clearing fires this
        // handler again, so the counter resets to 20.
        if (cetRemark.getText().toString().length() > 20) {
            UIHelper.ToastMessage(this, "您输入的昵称过长，请重新输入");
            cetRemark.setText("");
        }
    }

    @Click(R.id.iv_title_back)
    void backClick() {
        finish();
    }
}
