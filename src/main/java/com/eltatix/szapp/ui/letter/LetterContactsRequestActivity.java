/*
 * A two-mode screen chosen by the flag extra: with LETTER_REQUEST_ADD it sends a friend request
 * carrying a typed remark to recipient through ContactsService, and otherwise it shows the
 * contact's name and phone and the send button opens an SMS invite draft. afterInject creates the
 * service before any view exists, afterViews makes one layout visible for the mode, and
 * sendRequestClick branches on the same flag. After a successful request it may store a
 * ContactsLog, then closes this screen and LetterContactsInfoActivity.
 */
package com.eltatix.szapp.ui.letter;

import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.AppManager;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.ActivityFlag;
import com.eltatix.szapp.enums.ContactsType;
import com.eltatix.szapp.model.Contacts;
import com.eltatix.szapp.model.ContactsLog;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.ContactsService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.PhoneUtility;
import com.eltatix.szapp.util.UIHelper;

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

@EActivity(R.layout.letter_contacts_request)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LetterContactsRequestActivity extends BaseActivity {

    /**
     * Remark length limit: afterTextChange shows num minus the typed length in tv_limit, so 15
     * typed characters display 5.
     */
    private int num = 20;
    @ViewById(R.id.letter_header_title)
    TextView tv_title;
    @ViewById(R.id.letter_add_contacts_btn)
    Button btnAddContacts;
    @ViewById(R.id.letter_contacts_request_et)
    EditText remarkEt;
    @ViewById(R.id.letter_request_add_layout)
    View add_layout;
    @ViewById(R.id.letter_request_invite_layout)
    View invite_layout;
    @ViewById(R.id.letter_request_name)
    TextView tv_name;
    @ViewById(R.id.letter_request_phone)
    TextView tv_phone;
    @ViewById(R.id.letter_request_limit)
    TextView tv_limit;
    @ViewById(R.id.letter_request_msg)
    TextView tv_msg;

    @App
    BaseApplication application;
    @Extra
    Contacts contacts;
    @Extra
    ContactsLog contactsLog;
    @Extra
    ActivityFlag flag;
    /**
     * Id of the other user; in the success callback it is parsed with Integer.parseInt when
     * contactsLog is present, so a non-numeric value throws there.
     */
    @Extra
    String recipient;

    private ContactsService contactsService;

    @AfterInject
    void afterInject() {
        contactsService = CcmallClient.createService(ContactsService.class);
    }

    @AfterViews
    void afterViews() {
        // Only the layout for the current mode is made visible here; the other keeps the
        // visibility set in the layout file.
        if (flag == ActivityFlag.LETTER_REQUEST_ADD) {
            tv_title.setText("发送请求");
            btnAddContacts.setText("发送");
            add_layout.setVisibility(View.VISIBLE);
        } else {
            tv_title.setText("发送邀请");
            btnAddContacts.setText("发送邀请");
            invite_layout.setVisibility(View.VISIBLE);
            tv_name.setText(contacts.getName());
            tv_phone.setText(getResources().getString(R.string.agent_phone, contacts.getMobilePhone()));
            tv_msg.setText(getResources().getString(R.string.request_msg, contacts.getName()));
        }
    }

    @Click(R.id.letter_add_contacts_btn)
    void sendRequestClick() {
        if (flag == ActivityFlag.LETTER_REQUEST_ADD) {
            // The request carries the recipient and the remark text; an untouched field sends an
            // empty string.
            contactsService.requestToBeFriend(new QueryParameter(recipient, remarkEt.getText().toString()),
                    new AbstractCallBack<Object>() {
                        @Override
                        public void error(MyNetWorkError error) {
                            UIHelper.ToastMessage(LetterContactsRequestActivity.this, error.errorStr);
                        }

                        @Override
                        public void successful(Object result, Response response) {
                            UIHelper.ToastMessage(LetterContactsRequestActivity.this, "发送成功");
                            // contactsLog is optional; when given it is saved locally as a request
                            // sent by this user to recipient.
                            if (contactsLog != null) {
                                contactsLog.setOtherSideId(Integer.parseInt(recipient));
                                contactsLog.setFlag(ContactsType.ME_REQUEST.getType());
                                contactsLog.save();
                            }
                            // Finishes this screen, then asks AppManager to close
                            // LetterContactsInfoActivity, so neither screen stays on the back
                            // stack.
                            backClick();
                            AppManager.getInstance().killActivity(LetterContactsInfoActivity.class);
                        }
                    });

        } else {
            // Invite mode makes no network call: it hands the contact's mobile number and a
            // message built from a link and the current member's username to the SMS helper.
            PhoneUtility.preSMS(this, contacts.getMobilePhone(), getString(R.string.invite_sms_msg, "http://www.app.example", application.getMemberModel().getUsername()));
        }
    }

    @AfterTextChange(R.id.letter_contacts_request_et)
    void afterTextChange(Editable et) {
        int canNum = num - et.length();
        // Only an exact count of 0 (20 characters typed) shows the toast; both branches update
        // tv_limit the same way.
        if (canNum == 0) {
            UIHelper.ToastMessage(this, "已经超过20字了");
            tv_limit.setText("" + canNum);
        } else {
            tv_limit.setText("" + canNum);
        }
    }

    @Click(R.id.letter_header_back)
    void backClick() {
        finish();
    }
}
