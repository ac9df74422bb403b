/*
 * Lists the members returned by FriendService.findNew and lets the user follow one back or ignore
 * one. afterInject creates the service, and afterViews sets up the RecyclerView, attaches the row
 * listeners and starts the background load, whose result goes to initListView. Follow and ignore
 * each call the server on a background thread. On success they remove the member's row from the
 * adapter by a string key, so a row disappears only after the server replies, and failures show
 * the error text as a toast.
 */
package com.eltatix.szapp.ui.social;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.UiThread;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.FriendNewAdapter;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.SocialMember;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.FriendService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

/**
 * 新的朋友
 */
@EActivity(R.layout.friend_new_activity)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class FriendNewActivity extends BaseActivity {

    private FriendService friendService;

    @App
    BaseApplication application;

    @ViewById(R.id.letter_header_title)
    TextView tv_title;
    @ViewById(R.id.rv_friend_new)
    RecyclerView rvFriendNew;
    /**
     * Created in afterViews before initClickListener runs, since the listener is attached to this
     * instance.
     */
    private FriendNewAdapter friendNewAdapter;
    /**
     * Bound by its field name, since no id is given.
     */
    @ViewById
    View ll_friend_new_empty;

    @AfterInject
    void afterInject(){
        friendService = CcmallClient.createService(FriendService.class);
    }

    @AfterViews
    void afterViews(){
        tv_title.setText("新的好友");

        friendNewAdapter = new FriendNewAdapter(this);
        rvFriendNew.setAdapter(friendNewAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvFriendNew.setLayoutManager(layoutManager);
        rvFriendNew.setItemAnimator(new DefaultItemAnimator());
        rvFriendNew.setHasFixedSize(true);

        // The listener is set before loading so rows can respond as soon as they appear.
        initClickListener();
        loadFriendNew();
    }

    private void initClickListener() {
        friendNewAdapter.setOnRecyclerViewListener(new FriendNewAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(SocialMember memberModel) {
                // Opens the member's info screen using the id as a string.
                FriendInfoActivity_.intent(FriendNewActivity.this)
                        .memberIdOrMobilePhone(""+memberModel.getId())
                        .start();
            }

            @Override
            public void onItemLongClick(final SocialMember memberModel, final int position) {
                // A long press asks for confirmation first; "取消" only closes the dialog.
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(FriendNewActivity.this);
                alertDialog.setMessage("确定忽略该好友的关注？");
                alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // position is the row index at the time of the long press; the member's row
                        // is removed once the server confirms.
                        ignore(memberModel.getId(), position);
                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }

            @Override
            public void onBtnClick(SocialMember memberModel, int position) {
                // The follow target is the mobile phone number when present, otherwise the member
                // id as a string; the same string is later passed to removeMember.
                if (StringUtils.isBlank(memberModel.getMobilePhone())){
                    attend("" + memberModel.getId(), position);
                }
                else {
                    attend(memberModel.getMobilePhone(), position);
                }

            }
        });
    }

    @Background
    void loadFriendNew(){
        friendService.findNew(new QueryParameter(), new AbstractCallBack<List<SocialMember>>() {
            @Override
            public void successful(List<SocialMember> socialMembers, Response response) {
                initListView(socialMembers);
            }

            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(FriendNewActivity.this, error.errorStr);
            }
        });
    }

    /**
     * Runs on a background thread. The row is removed and "关注成功" shown only when the server
     * returns true; null or false leaves the list unchanged with no message.
     */
    @Background
    void attend(String target, final int position){
        friendService.attend(new QueryParameter(target),
                new AbstractCallBack<Boolean>() {
                    @Override
                    public void successful(Boolean aBoolean, Response response) {
                        if (aBoolean != null && aBoolean){
                            friendNewAdapter.removeMember(target);
                            UIHelper.ToastMessage(FriendNewActivity.this, "关注成功");
                        }
                    }

                    @Override
                    public void error(MyNetWorkError error) {
                        UIHelper.ToastMessage(FriendNewActivity.this, error.errorStr);
                    }
                });
    }

    /**
     * Any successful reply removes the row keyed by the member id as a string, whatever the
     * response body holds.
     */
    @Background
    void ignore(int targetMemberId, final int position){
        friendService.ignore(new QueryParameter(targetMemberId), new AbstractCallBack() {
            @Override
            public void successful(Object o, Response response) {
                friendNewAdapter.removeMember("" + targetMemberId);
            }

            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(FriendNewActivity.this, error.errorStr);
            }
        });
    }

    /**
     * Non-empty data replaces the adapter's contents; null or empty data hides the list and shows
     * the empty layout instead.
     */
    @UiThread
    void initListView(List<SocialMember> data){
        if(data != null && !data.isEmpty()){
            friendNewAdapter.clean();
            friendNewAdapter.addAll(data);
        }
        else {
            ll_friend_new_empty.setVisibility(View.VISIBLE);
            rvFriendNew.setVisibility(View.GONE);
        }
    }

    /**
     * The empty layout is clickable and opens the phone-contacts screen.
     */
    @Click(R.id.ll_friend_new_empty)
    void emptyContactsClick() {
        //打开当前通讯录
        FriendPhoneActivity_.intent(this).start();
    }

    /**
     * Closes this screen.
     */
    @Click(R.id.letter_header_left)
    void backClick(){
        finish();
    }
}
