/*
 * Shows and changes the per-friend settings for friendId. On start, loadFriendConfig fetches up to
 * four boolean flags, copies the ones present into fields, and renders the toggle images through
 * initView. Tapping a toggle sends the inverted flag to the server. Only on success do the image
 * and the field change, so the fields always follow the last confirmed server state. The three
 * sharing flags go through updateFriendConfig, and blacklisting goes through its own endpoint.
 * Deleting removes the friend on the server, then from the local store, and then returns to the
 * main screen's address-list tab.
 */
package com.eltatix.szapp.ui.letter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.db.Model;
import com.eltatix.szapp.model.Friend;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.ContactsService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.LetterMainActivity_;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.UIHelper;

import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

/**
 * 更多
 * 
 * 
 */
@EActivity(R.layout.letter_contacts_more)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LetterContactsMoreActivity extends BaseActivity {
    @ViewById(R.id.letter_contacts_more_sharable)
    ImageView iv_sharable;
    @ViewById(R.id.letter_contacts_more_sharable_friend)
    ImageView iv_sharable_friend;
    @ViewById(R.id.letter_contacts_more_agentable)
    ImageView iv_agentable;
    @ViewById(R.id.letter_contacts_more_black)
    ImageView iv_black;

    @ViewById(R.id.letter_header_title)
    TextView tv_title;

    @App
    BaseApplication application;

    @Extra
    int friendId;

    /**
     * All four flags start false and stay false for any key the server omits or if the load fails.
     * Clicks then invert false and send true.
     */
    private boolean sharableToMe = false;
    private boolean sharableToFriend = false;
    private boolean agentableToMe = false;
    private boolean black = false;

    private ContactsService contactsService;

    @AfterInject
    void afterInject() {
        contactsService = CcmallClient.createService(ContactsService.class);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText("更多设置");
        loadFriendConfig();
        // The listeners are attached without waiting for the load, so a tap before it finishes
        // inverts the false defaults. Each view gets its own listener instance, but all of them
        // dispatch by view id.
        iv_agentable.setOnClickListener(configClickListener());
        iv_sharable_friend.setOnClickListener(configClickListener());
        iv_sharable.setOnClickListener(configClickListener());
        iv_black.setOnClickListener(configClickListener());
    }

    @UiThread
    void initView() {
        // For the three sharing flags, true shows the close image and false the open image. The
        // blacklist toggle uses the reverse, where true shows open.
        iv_sharable
                .setImageResource(!sharableToMe ? R.drawable.contacts_btn_open
                        : R.drawable.contacts_btn_close);
        iv_sharable_friend
                .setImageResource(!sharableToFriend ? R.drawable.contacts_btn_open
                        : R.drawable.contacts_btn_close);
        iv_agentable
                .setImageResource(!agentableToMe ? R.drawable.contacts_btn_open
                        : R.drawable.contacts_btn_close);
        iv_black.setImageResource(!black ? R.drawable.contacts_btn_close
                : R.drawable.contacts_btn_open);
    }

    @Background
    void loadFriendConfig() {
        contactsService.getFriendConfig(new QueryParameter(friendId),
                new AbstractCallBack<Map<String, Boolean>>() {
                    @Override
                    public void error(MyNetWorkError error) {
                        UIHelper.ToastMessage(LetterContactsMoreActivity.this,
                                error.errorStr);
                    }

                    @Override
                    public void successful(Map<String, Boolean> resultMap,
                            Response response) {
                        // A null map leaves all fields unchanged, but initView still runs, so the
                        // defaults are rendered.
                        if (resultMap != null) {
                            if (resultMap.containsKey("sharableToMe")) {
                                sharableToMe = resultMap.get("sharableToMe");
                            }
                            if (resultMap.containsKey("sharableToFriend")) {
                                sharableToFriend = resultMap
                                        .get("sharableToFriend");
                            }
                            if (resultMap.containsKey("agentableToMe")) {
                                agentableToMe = resultMap.get("agentableToMe");
                            }
                            if (resultMap.containsKey("black")) {
                                black = resultMap.get("black");
                            }
                        }
                        initView();
                    }
                });
    }

    private View.OnClickListener configClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each case sends exactly one inverted flag. Sharing flags leave the other two
                // parameters null so they are not changed, while blacklisting uses
                // pullFriendBlack.
                switch (v.getId()) {
                case R.id.letter_contacts_more_agentable:
                    updateFriendConfig(null, null, !agentableToMe);
                    break;
                case R.id.letter_contacts_more_sharable:
                    updateFriendConfig(!sharableToMe, null, null);
                    break;
                case R.id.letter_contacts_more_sharable_friend:
                    updateFriendConfig(null, !sharableToFriend, null);
                    break;
                case R.id.letter_contacts_more_black:
                    pullFriendBlack(!black);
                    break;
                }
            }
        };
    }

    /**
     * 更新好友设置，如果不需要传值参数设为null
     * 
     * @param sharable
     * @param sharableFriend
     * @param agentable
     */
    @Background
    void updateFriendConfig(final Boolean sharable, final Boolean sharableFriend,
            final Boolean agentable) {

        // The second slot is the remark text, which LetterContactsRemark fills. Here it is null,
        // so only the non-null flags are sent.
        contactsService.updateFriendConfig(new QueryParameter(friendId, null,
                sharable, sharableFriend, agentable),
                new AbstractCallBack<Object>() {
                    @Override
                    public void error(MyNetWorkError error) {
                        UIHelper.ToastMessage(LetterContactsMoreActivity.this,
                                error.errorStr);
                    }

                    @Override
                    public void successful(Object o, Response response) {
                        // Example: with sharableToMe false, a tap sends true. On success
                        // iv_sharable shows the close image and sharableToMe becomes true, so the
                        // next tap sends false.
                        if (sharable != null) {
                            iv_sharable
                                    .setImageResource(sharable ? R.drawable.contacts_btn_close
                                            : R.drawable.contacts_btn_open);
                            sharableToMe = sharable;
                        }
                        if (sharableFriend != null) {
                        	iv_sharable_friend
                            .setImageResource(sharableFriend ? R.drawable.contacts_btn_close
                                    : R.drawable.contacts_btn_open);
                        	sharableToFriend = sharableFriend;
                        }
                        if (agentable != null) {
                            iv_agentable.setImageResource(agentable ? R.drawable.contacts_btn_close
                                    : R.drawable.contacts_btn_open);
                            agentableToMe = agentable;
                        }
                    }
                });
    }

    /**
     * 移入或移出黑名单
     * 
     * @param tmpBlack
     */
    @Background
    void pullFriendBlack(final boolean tmpBlack) {
        // Example: with black false, a tap sends true. On success the toast says the friend was
        // moved into the blacklist, the image switches to open, and black becomes true.
        contactsService.pullFriendBlack(new QueryParameter(friendId, tmpBlack),
                new AbstractCallBack<Object>() {
                    @Override
                    public void error(MyNetWorkError error) {
                        UIHelper.ToastMessage(LetterContactsMoreActivity.this,
                                error.errorStr);
                    }

                    @Override
                    public void successful(Object o, Response response) {
                        UIHelper.ToastMessage(LetterContactsMoreActivity.this,
                                tmpBlack ? "已移入黑名单" : "已移出黑名单");
                        iv_black.setImageResource(tmpBlack ? R.drawable.contacts_btn_open
                                : R.drawable.contacts_btn_close);
                        black = tmpBlack;
                    }
                });
    }

    @Click(R.id.letter_contacts_more_del)
    void deFriendClick() {
        new AlertDialog.Builder(this)
                .setTitle("删除好友")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The false value fills the slot that LetterContactsInfoActivity
                                // takes from its dialog checkbox.
                                contactsService.deleteFriend(new QueryParameter(
                                        friendId, false),
                                        new AbstractCallBack<Object>() {
                                            @Override
                                            public void error(
                                                    MyNetWorkError error) {
                                                UIHelper.ToastMessage(
                                                        LetterContactsMoreActivity.this,
                                                        error.errorStr);
                                            }

                                            @Override
                                            public void successful(Object o,
                                                    Response response) {
                                                UIHelper.ToastMessage(
                                                        LetterContactsMoreActivity.this,
                                                        "删除成功");
                                                // The local Friend row is deleted only after the
                                                // server confirms, and navigation waits for that
                                                // local delete to finish.
                                                Friend.findById(friendId)
                                                        .deleteAsync(
                                                                new Model.OnDeletedCallback() {
                                                                    @Override
                                                                    public void onDeleted() {
                                                                        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities
                                                                        // above LetterMainActivity if it is already in the
                                                                        // task, so this screen and the profile screen
                                                                        // beneath it close. The currentTab extra then
                                                                        // selects the address list.
                                                                        LetterMainActivity_
                                                                                .intent(LetterContactsMoreActivity.this)
                                                                                .currentTab(
                                                                                        "TAB_ADDRESSLIST")
                                                                                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                                                .start();
                                                                    }
                                                                });
                                            }
                                        });
                                // The dialog is dismissed as soon as the request is sent. The
                                // outcome is reported only by toast.
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Click(R.id.letter_header_back)
    void backClick() {
        finish();
    }
}
