/*
 * Shows one contact's profile and the actions allowed on it. Once the views exist, loadMember
 * fetches a Friend for memberId on a background thread. On success, initMemberUI fills the name,
 * sex icon, agent number, phone and avatar, and sets up the friend-info fragment. It also decides
 * from the stranger flag, flag, merequest and the current member id whether the action button adds
 * a friend, accepts a request, waits, or is hidden. The friend field stays null until that fetch
 * succeeds, and moreClick ignores clicks until then. Remark editing goes out with request code 1
 * and comes back through onResult. Deletion and accepting a request call ContactsService directly.
 */
package com.eltatix.szapp.ui.letter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.ActivityFlag;
import com.eltatix.szapp.enums.ContactsType;
import com.eltatix.szapp.model.ContactsLog;
import com.eltatix.szapp.model.Friend;
import com.eltatix.szapp.model.SocialMember;
import com.eltatix.szapp.ui.social.FriendInfoFragment;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.ContactsService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.RoundImageView;

import java.util.List;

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

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 详细列表
 * 
 * 
 */
@EActivity(R.layout.letter_contacts_info)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LetterContactsInfoActivity extends BaseActivity {
    @ViewById(R.id.letter_contacts_info_face)
    RoundImageView iv_face;
    @ViewById(R.id.letter_header_right_more)
    ImageView iv_right_more;
    @ViewById(R.id.letter_contacts_info_sex)
    ImageView iv_sex;
    @ViewById(R.id.letter_contacts_info_caption)
    TextView tv_name;
    @ViewById(R.id.letter_contacts_info_agentno)
    TextView tv_agentNo;
    @ViewById(R.id.letter_contacts_info_phone)
    TextView tv_phone;
    @ViewById(R.id.letter_contacts_info_black_msg)
    TextView tv_black_msg;
    @ViewById(R.id.letter_header_title)
    TextView tv_title;
    @ViewById(R.id.btn_contacts_opera)
    Button btnOpera;

    @App
    BaseApplication application;

    /**
     * Id sent in every service query on this screen: the profile fetch, the request remarks,
     * delete and accept.
     */
    @Extra
    String memberId;
    /**
     * For a stranger, a non-null value means a request is already pending, so the button shows a
     * waiting state and is disabled.
     */
    @Extra
    ContactsType merequest;
    @Extra
    ContactsLog contactsLog;
    /**
     * Chooses the button's meaning. initMemberUI overwrites it with STRANGE_MEMBER when the
     * stranger is someone else and no request is pending.
     */
    @Extra
    ActivityFlag flag;
    @ViewById(R.id.letter_header_right_del)
    ImageView rightDel;
    // 资料页
    private Friend friend;
    @ViewById(R.id.letter_contacts_remark_layout)
    View remarkLayout;
    @ViewById(R.id.letter_contacts_remark_listview)
    ListView remarkListView;
    // 他的交易
    private FriendInfoFragment himTabListFragment;

    private FragmentManager fragmentManager;

    private ContactsService contactsService;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @AfterInject
    void afterInject() {
        // Runs before the views are bound, so contactsService and fragmentManager already exist
        // when afterViews starts loadMember.
        contactsService = CcmallClient.createService(ContactsService.class);
        fragmentManager = getFragmentManager();
    }

    @AfterViews
    void afterViews() {
        tv_title.setText("个人资料");
        // The @Background method returns at once, and every view that depends on the Friend is
        // filled later by the callback.
        loadMember();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @UiThread
    void initMemberUI() {
        // 他的交易
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // The fragment is created once and keeps the Friend it was built with. Later calls only
        // show it. After the screen is recreated, the new fragment replaces the one the system
        // restored.
        if (himTabListFragment == null) {
            SocialMember member = new SocialMember();
            // Only the id is copied into the SocialMember, narrowed from the Friend's long id to
            // int.
            member.setId((int) friend.getId());
            himTabListFragment = new FriendInfoFragment(this, member, application);
            fragmentTransaction.replace(R.id.list_info_fragment, himTabListFragment);
        } else {
            fragmentTransaction.show(himTabListFragment);
        }
        fragmentTransaction.commit();
        // 个人资料
        String name;
        // A remark is shown with the nickname in brackets. For example, remark "Bob" and nickname
        // "bb123" give "Bob(bb123)". A blank remark gives the nickname alone.
        if (!StringUtils.isBlank(friend.getRemarkName())) {
            name = friend.getRemarkName() + "(" + friend.getNickname() + ")";
        } else {
            name = friend.getNickname();
        }
        tv_name.setText(name);
        // Only MALE gets the man icon; every other enum value falls through to the woman icon.
        switch (friend.getSex()) {
        case MALE:
            iv_sex.setImageResource(R.drawable.contacts_man);
            break;
        default:
            iv_sex.setImageResource(R.drawable.contacts_woman);
            break;
        }
        // The phone line is filled only inside this branch, so a contact without an agent number
        // never gets its phone shown, even when one is set.
        if (!StringUtils.isBlank(friend.getAgentNo())) {
            tv_agentNo.setVisibility(View.VISIBLE);
            tv_agentNo.setText(getResources().getString(R.string.agent_number,
                    friend.getAgentNo()));
            if (!StringUtils.isBlank(friend.getMobilePhone())) {
                tv_phone.setText(getResources().getString(R.string.agent_phone,
                        friend.getMobilePhone()));
            }
        }
        if (StringUtils.isBlank(friend.getHeadImageUrl())) {
            iv_face.setImageResource(R.drawable.default_face);
        } else {
            ImageUtil.loadImage(this, friend.getHeadImageUrl(), iv_face);
        }
        // Strangers lose the name's compound drawables and always get the action button. Friends
        // instead get the delete icon and, if blacklisted, the blacklist message.
        if (friend.isStrange()) {
            tv_name.setCompoundDrawables(null, null, null, null);
            btnOpera.setVisibility(View.VISIBLE);
            if (flag == ActivityFlag.ACCEPT_MEMBER) {
                btnOpera.setText("接受");
                // Request remarks are fetched only when the screen was opened to accept a request.
                loadRemarkList();
            } else {
                if (merequest != null) {
                    btnOpera.setText("等待验证");
                    btnOpera.setEnabled(false);
                } else {
                    // Viewing one's own profile as a stranger hides the button, so no self
                    // add-request can be made.
                    if (friend.getId() != application.getMemberId()) {
                        flag = ActivityFlag.STRANGE_MEMBER;
                        btnOpera.setText("添加好友");
                    } else {
                        btnOpera.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            rightDel.setVisibility(View.VISIBLE);
            if (friend.isBlack()) {
                tv_black_msg.setVisibility(View.VISIBLE);
            }
        }
    }

    @Click(R.id.letter_contacts_info_del)
    void delFriend(View view) {
        // The custom layout is set on the window after show(), because the dialog installs its own
        // default content when it is first shown.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.lettercontactsinfo_del_dialog_view);
        // 确定按钮
        Button btnTrue = (Button) window.findViewById(R.id.btn_true);
        final CheckBox checkBox = (CheckBox) window
                .findViewById(R.id.checkbook);
        btnTrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox state travels as the second query value. On failure the dialog
                // stays open, so the user can try again or cancel.
                contactsService.deleteFriend(new QueryParameter(memberId,
                        checkBox.isChecked()), new Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {
                        UIHelper.ToastMessage(LetterContactsInfoActivity.this,
                                "删除好友成功");
                        dialog.dismiss();
                        // On success the profile screen closes, since the contact it shows has
                        // been removed.
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        UIHelper.ToastMessage(LetterContactsInfoActivity.this,
                                "删除好友失败");
                    }
                });
            }
        });
        // 取消按钮
        Button btnFalse = (Button) window.findViewById(R.id.btn_false);
        btnFalse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 加载用户信息
     */
    @Background
    void loadMember() {
        // Runs off the UI thread. A null result is ignored, so the screen keeps its initial layout
        // with no message.
        contactsService.findFriendMember(new QueryParameter(memberId),
                new AbstractCallBack<Friend>() {
                    @Override
                    public void error(MyNetWorkError error) {
                        UIHelper.ToastMessage(LetterContactsInfoActivity.this,
                                error.errorStr);
                    }

                    @Override
                    public void successful(Friend result, Response response) {
                        if (result != null) {
                            friend = result;
                            initMemberUI();
                            // This check also covers blacklisted strangers, whose branch in
                            // initMemberUI never shows the blacklist message.
                            if (friend.isBlack()) {
                                tv_black_msg.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    @Background
    void loadRemarkList() {
        contactsService.getFriendRequestRemarks(new QueryParameter(memberId),
                new AbstractCallBack<List<String>>() {
                    @Override
                    public void error(MyNetWorkError error) {
                        UIHelper.ToastMessage(LetterContactsInfoActivity.this,
                                error.errorStr);
                    }

                    @Override
                    public void successful(List<String> result,
                            Response response) {
                        // A null or empty remark list leaves remarkLayout at its layout
                        // visibility, and no adapter is set.
                        if (result != null && !result.isEmpty()) {
                            initListView(result);
                        }
                    }
                });
    }

    @UiThread
    void initListView(List<String> data) {
        remarkLayout.setVisibility(View.VISIBLE);
        // Each remark string is bound to the simple_value text of one listview_item_simple row.
        QuickAdapter<String> quickAdapter = new QuickAdapter<String>(this,
                R.layout.listview_item_simple, data) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.simple_value, item);
            }
        };
        remarkListView.setAdapter(quickAdapter);
    }

    @Click(R.id.btn_contacts_opera)
    void addContactsClick() {
        // A stranger opens the add-request screen, unless the profile was opened to accept a
        // request. That case and any other profile send an accept request for memberId and
        // close on success.
        if (friend.isStrange() && flag != ActivityFlag.ACCEPT_MEMBER) {
            UIHelper.showAddContactsRequest(this, Long.toString(friend.getId()), contactsLog);
        } else {
            // On success the screen closes through backClick after the toast. On error it stays
            // open with the server's message.
            contactsService.acceptFriendRequest(new QueryParameter(memberId),
                    new AbstractCallBack<Object>() {
                        @Override
                        public void error(MyNetWorkError error) {
                            UIHelper.ToastMessage(
                                    LetterContactsInfoActivity.this,
                                    error.errorStr);
                        }

                        @Override
                        public void successful(Object o, Response response) {
                            UIHelper.ToastMessage(
                                    LetterContactsInfoActivity.this, "通过验证");
                            backClick();
                        }
                    });
        }
    }

    @Click(R.id.letter_contacts_remark)
    void editRemarkNameClick() {
        // Request code 1 must match the @OnActivityResult(1) value on onResult, or the edited
        // remark is never read back.
        UIHelper.showContactsRemark(this, friend, 1);
    }

    /**
     * Reads the "friend" extra put by LetterContactsRemark on success. Like initMemberUI, this
     * shows the nickname alone when no remark is set.
     */
    @OnActivityResult(1)
    void onResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            friend = (Friend) data.getSerializableExtra("friend");
            tv_name.setText(StringUtils.isBlank(friend.getRemarkName()) ? friend.getNickname()
                    : friend.getRemarkName() + "(" + friend.getNickname() + ")");
        }
    }

    @Click(R.id.letter_header_right_more)
    void moreClick() {
        if (friend == null) {
            return;
        }
        // The more-settings screen takes an int friend id, so the long id is narrowed here.
        UIHelper.showContactsMore(this, (int) friend.getId());
    }

    @Click(R.id.letter_header_back)
    void backClick() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both the default back handling and backClick end in finish().
        backClick();
    }
}
