/*
 * Shows the member's own home page: profile details at the top and a fixed five-entry menu below
 * that opens the related screens. The member model is taken from the application object once,
 * after injection, and the menu titles are copied into the list the adapter shows. Every onResume
 * reruns afterViews and initMemberInfo. That redraws the optional agent number and phone lines,
 * the face, the nickname, the sex icon and the menu adapter from that model each time the screen
 * comes back to the front.
 */
package com.eltatix.szapp.ui.letter;

import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.Sex;
import com.eltatix.szapp.model.MemberModel;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.ui.social.ParticipatedStaggeredActivity_;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

/**
 * 我的主页
 */
@EActivity(R.layout.letter_my)
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class LetterMyActivity extends BaseActivity {
    @App
    BaseApplication application;

    @ViewById(R.id.letter_main_head_title)
    TextView title;
    @ViewById(R.id.iv_right_icon)
    ImageView iv_right;

    @ViewById(R.id.rl_opera_agent)
    View rl_agent;
    @ViewById(R.id.listview)
    ListView listView;

    // Read once from the application in afterInject and reused by every later redraw. All the view
    // code here dereferences it, so it must be set before the first onResume.
    MemberModel memberModel;
    // 用户头像
    @ViewById(R.id.letter_contacts_info_face)
    ImageView iv_face;
    // 昵称
    @ViewById(R.id.letter_contacts_info_caption)
    TextView tv_name;
    // 电话
    @ViewById(R.id.letter_contacts_info_phone)
    TextView tv_phone;
    // 性别
    @ViewById(R.id.letter_contacts_info_sex)
    ImageView iv_sex;
    // 代号
    @ViewById(R.id.letter_contacts_info_agentno)
    TextView tv_agent_no;

    QuickAdapter<String> quickAdapter;
    // Menu order matters: the index of each title is the position handled by the item click switch
    // in initMemberInfo, so 0 is the agent list and 4 is help. Reordering one needs the other
    // changed too.
    String[] itemTitle = {"我的代言", "我的分享", "我参与的", "设置", "帮助"};
    List<String> stringArrayList = new ArrayList<String>();

    @AfterInject
    void afterInject() {
        memberModel = application.getMemberModel();
        for (String aItemTitle : itemTitle) {
            stringArrayList.add(aItemTitle);
        }
    }

    @AfterViews
    void afterViews() {
        // The top-right edit icon is hidden, so the showUpdateMy click handler cannot be reached
        // while this stays GONE.
        iv_right.setVisibility(View.GONE);
        // These lines only ever switch the agent number and phone views to visible. With no agent
        // or a blank phone, those views keep whatever visibility the layout gave them.
        if (memberModel.getAgent() != null) {
            tv_agent_no.setVisibility(View.VISIBLE);
            tv_agent_no.setText("代号：" + memberModel.getAgent().getAgentNo());
        }
        if (!StringUtils.isBlank(memberModel.getMobilePhone())) {
            tv_phone.setVisibility(View.VISIBLE);
            tv_phone.setText(getString(R.string.agent_phone, memberModel.getMobilePhone()));
        }
    }

    @Click(R.id.iv_right_icon)
    void showUpdateMy() {
        UIHelper.showUpdateMy(this);
    }

    // Runs on the UI thread through the annotation, so onResume can call it directly. A blank head
    // image URL falls back to the bundled default face instead of a network load.
    @UiThread
    void initMemberInfo() {
        if (StringUtils.isBlank(memberModel.getHeadImageUrl())) {
            iv_face.setImageResource(R.drawable.default_face);
        } else {
            ImageUtil.loadImage(this,memberModel.getHeadImageUrl(), iv_face);
        }
        tv_name.setText(memberModel.getNickname());
        // Only MALE gets the man icon; every other sex value, FEMALE included, gets the woman
        // icon, which the check below sets again.
        switch (memberModel.getSex()) {
            case MALE:
                iv_sex.setImageResource(R.drawable.contacts_man);
                break;
            default:
                iv_sex.setImageResource(R.drawable.contacts_woman);
                break;
        }
        if (memberModel.getSex() == Sex.FEMALE) {
            iv_sex.setImageResource(R.drawable.contacts_woman);
        }
        // A fresh adapter over the same title list is built on every call, so each resume replaces
        // both the list's adapter and its click listener.
        quickAdapter = new QuickAdapter<String>(this, R.layout.my_activity_item, stringArrayList) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.title, item);
            }
        };
        listView.setAdapter(quickAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map one-to-one onto itemTitle; a position outside 0 to 4 matches no
                // case and does nothing.
                switch (position) {
                    case 0:
                        // 我的代言
                        UIHelper.showMyAgentItems(LetterMyActivity.this, application.getMemberId());
                        break;
                    case 1:
                        // 我的分享
                        UIHelper.showLetterMySharing(LetterMyActivity.this);
                        break;
                    case 2:
                        // 我参与的
                        ParticipatedStaggeredActivity_.intent(LetterMyActivity.this).start();
                        break;
                    case 3:
                        // 设置
                        UIHelper.showMySetting(LetterMyActivity.this);
                        break;
                    case 4:
                        // 帮助
                        UIHelper.showMyHelp(LetterMyActivity.this);
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start the annotation framework has already run afterViews once. Calling it
        // again here is harmless because it only sets visibility and text, and it makes edits to
        // the held member model show up after returning from another screen.
        afterViews();
        initMemberInfo();
    }

}
