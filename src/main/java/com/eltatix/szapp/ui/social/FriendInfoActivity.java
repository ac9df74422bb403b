/*
 * Shows a member's profile, loaded by the id or phone number passed in memberIdOrMobilePhone, and
 * lets the user follow, unfollow or set a remark name. afterInject creates the FriendService;
 * afterViews sets the title and starts loadMemberInfo on a background thread. Its callback stores
 * socialMember and runs initView on the UI thread, which fills the views and then adds
 * FriendInfoFragment. Follow and unfollow succeed by calling afterViews again, so the whole
 * profile is reloaded from the server. The remark screen is opened for a result with request code
 * 2, and the member it returns replaces socialMember.
 */
package com.eltatix.szapp.ui.social;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.SocialMember;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.FriendService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.RoundImageView;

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

import retrofit.client.Response;

/**
 * 添加朋友详情
 */
@EActivity(R.layout.friend_info_activity)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class FriendInfoActivity extends BaseActivity {

    /**
     * Either a member id or a mobile phone number; it is sent unchanged both to look up the member
     * and to follow them.
     */
    @Extra
    String memberIdOrMobilePhone;

    @ViewById(R.id.letter_contacts_info_caption)
    TextView tv_name;

    @ViewById(R.id.letter_contacts_info_sex)
    ImageView iv_sex;

    @ViewById(R.id.letter_contacts_info_agentno)
    TextView tv_agentNo;

    @ViewById(R.id.letter_contacts_info_phone)
    TextView tv_phone;

    @ViewById(R.id.letter_contacts_info_face)
    RoundImageView iv_face;

    @ViewById(R.id.letter_header_right_btn)
    Button btn_right;

    @ViewById(R.id.letter_header_title)
    TextView tv_title;

    @ViewById(R.id.letter_contacts_info_edit)
    ImageView iv_edit;

    @ViewById(R.id.letter_header_right_del)
    ImageView iv_right_del;


    @App
    BaseApplication application;

    private FriendService friendService;

    /**
     * Null until the first successful load; initView, unattend and remarkClick all read it.
     */
    private SocialMember socialMember;

    /**
     * Created on the first load and reused on later reloads; see initFragment.
     */
    private FriendInfoFragment friendInfoFragment;

    @AfterInject
    void afterInject() {
        friendService = CcmallClient.createService(FriendService.class);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText("个人主页");
        // Also called after a follow or unfollow succeeds, which sets the title again and reloads
        // the member.
        loadMemberInfo();
    }

    @Background
    void loadMemberInfo() {
        friendService.findMember(new QueryParameter(memberIdOrMobilePhone), new AbstractCallBack<SocialMember>() {
            @Override
            public void successful(SocialMember socialMember, Response response) {
                // A null member leaves the screen as it was and shows no message.
                if (socialMember != null) {
                    FriendInfoActivity.this.socialMember = socialMember;
                    initView();
                }
            }

            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(FriendInfoActivity.this, error.errorStr);
            }
        });
    }

    @UiThread
    void initView() {
        String name;
        // With a remark the name reads remark(nickname), so remark Bob and nickname bob99 give
        // Bob(bob99); with a blank remark only the nickname is shown.
        if (!StringUtils.isBlank(socialMember.getRemarkName())) {
            name = socialMember.getRemarkName() + "(" + socialMember.getNickname() + ")";
        } else {
            name = socialMember.getNickname();
        }
        tv_name.setText(name);

        // Only MALE gets the man icon; every other value falls through to the woman icon.
        switch (socialMember.getSex()) {
            case MALE: {
                iv_sex.setImageResource(R.drawable.contacts_man);
                break;
            }
            default: {
                iv_sex.setImageResource(R.drawable.contacts_woman);
                break;
            }
        }

        // The phone check is nested inside the agent check, so a phone number is shown only for
        // members with a non-blank agent number.
        if (!StringUtils.isBlank(socialMember.getAgentNo())) {
            tv_agentNo.setVisibility(View.VISIBLE);
            tv_agentNo.setText(getResources().getString(R.string.agent_number, socialMember.getAgentNo()));

            if (!StringUtils.isBlank(socialMember.getMobilePhone())) {
                tv_phone.setVisibility(View.VISIBLE);
                tv_phone.setText(getResources().getString(R.string.agent_phone, socialMember.getMobilePhone()));
            }
        }

        if (StringUtils.isBlank(socialMember.getHeadImageUrl())) {
            iv_face.setImageResource(R.drawable.default_face);
        } else {
            ImageUtil.loadImage(this, socialMember.getHeadImageUrl(), iv_face);
        }

        // A member the user already follows gets the unfollow and edit icons and no follow button;
        // otherwise both icons are hidden.
        if (socialMember.getAttendedByMe()) {
            iv_right_del.setVisibility(View.VISIBLE);
            iv_edit.setVisibility(View.VISIBLE);
            btn_right.setVisibility(View.GONE);
        } else {
            // For the logged-in user's own profile the follow button keeps whatever visibility it
            // already had.
            if (socialMember.getId() != application.getMemberId()) {
                //非本人才显示关注按钮
                btn_right.setVisibility(View.VISIBLE);
                btn_right.setText("关注");
            }

            iv_edit.setVisibility(View.GONE);
            iv_right_del.setVisibility(View.GONE);
        }

        // Runs last, after the views are filled, on every successful load.
        initFragment();
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The fragment is built once with the member from the first load. A later reload only
        // shows the existing fragment and does not pass it the newer member. After the screen is
        // recreated, the new fragment replaces the one the system restored.
        if (friendInfoFragment == null) {
            friendInfoFragment = new FriendInfoFragment(this, socialMember, application);
            transaction.replace(R.id.list_info_fragment, friendInfoFragment);
        } else {
            transaction.show(friendInfoFragment);
        }
        transaction.commit();
    }


    @Click(R.id.letter_header_right_del)
    void unattendClick() {
        // Unfollowing asks for confirmation first; only the positive button calls unattend, and
        // the negative button just closes the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("确定不再关注TA？");
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unattend();
                dialog.dismiss();
            }
        });

        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.create().show();
    }

    @Background
    void unattend() {
        // The request uses the loaded member's id, while attend sends memberIdOrMobilePhone, so
        // unfollowing depends on a completed load.
        friendService.unattend(new QueryParameter(socialMember.getId()), new AbstractCallBack() {
            @Override
            public void successful(Object o, Response response) {
                UIHelper.ToastMessage(FriendInfoActivity.this, "取消关注成功");
                // Reloading runs initView again, which swaps the unfollow and edit icons back to
                // the follow button.
                afterViews();
            }

            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(FriendInfoActivity.this, error.errorStr);
            }
        });
    }


    @Click(R.id.letter_header_right_btn)
    void attendClick() {
        attend();
    }

    @Background
    void attend() {
        friendService.attend(new QueryParameter(memberIdOrMobilePhone), new AbstractCallBack<Boolean>() {
            @Override
            public void successful(Boolean aBoolean, Response response) {
                // A false reply shows no message and does not reload the profile.
                if (aBoolean) {
                    UIHelper.ToastMessage(FriendInfoActivity.this, "关注成功");
                    afterViews();
                }
            }

            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(FriendInfoActivity.this, error.errorStr);
            }
        });
    }


    @Click(R.id.letter_contacts_info_remark_layout)
    void remarkClick() {
        // Request code 2 must match onRemarkResult; the loaded member is handed to the remark
        // screen to edit.
        FriendRemarkActivity_.intent(this).member(socialMember).startForResult(2);
    }

    @OnActivityResult(2)
    void onRemarkResult(int resultCode, Intent data) {
        // A cancelled result or a missing intent keeps the current member and name unchanged.
        if (resultCode == RESULT_OK && data != null) {
            socialMember = data.getParcelableExtra("socialMember");
            if (socialMember != null) {
                // The remark screen's member replaces the loaded one. The name is written as in
                // initView: remark(nickname), or the nickname alone when the remark is blank.
                if (!StringUtils.isBlank(socialMember.getRemarkName())) {
                    tv_name.setText(socialMember.getRemarkName() + "(" + socialMember.getNickname() + ")");
                } else {
                    tv_name.setText(socialMember.getNickname());
                }
            }
        }
    }

    @Click(R.id.letter_header_left_btn)
    void backClick() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pressing the back key also runs backClick, so the key and the header button share the
        // same exit step.
        backClick();
    }
}
