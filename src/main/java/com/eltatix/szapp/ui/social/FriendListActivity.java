/*
 * Shows the member's friends sorted by the pinyin initial of each display name, with a letter side
 * bar for jumping and a search box for filtering. afterInject builds the service, comparator and
 * an empty viewList; afterViews then wires the RecyclerView, pull-to-refresh, side bar and row
 * clicks, and calls loadFriend. loadFriend clears viewList and asks FriendService for the list. On
 * success, initFriendList tags each member and gives it a letter, and initListView sorts the list,
 * puts the special rows in front and hands it all to the adapter. viewList is the state these
 * methods share, and filterData searches it, so after a load it holds the sorted members plus the
 * rows put in front.
 */
package com.eltatix.szapp.ui.social;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.FriendListAdapter;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.SocialMember;
import com.eltatix.szapp.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.FriendService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.CharacterParser;
import com.eltatix.szapp.util.PinyinComparator;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.CustomEditText;
import com.eltatix.szapp.view.SortSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.DrawableRes;

import retrofit.client.Response;

/**
 * 好友列表界面
 */
@EActivity(R.layout.friend_list_activity)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class FriendListActivity extends BaseActivity {

    /**
     * Created in afterInject and used for both the list request and the new-friend count request.
     */
    private FriendService friendService;

    /**
     * Backing list for the adapter and for search: loadFriend empties it, initFriendList fills it
     * and initListView sorts it and puts the special rows in front.
     */
    private List<SocialMember> viewList;

    @ViewById(R.id.rv_friend_list)
    RecyclerView friendListView;
    @ViewById(R.id.swipeRefreshLayout)
    PullRefreshLayout swipeRefreshLayout;

    @App
    BaseApplication application;
    @ViewById(R.id.fl_friend_empty)
    View friendEmptyLayout;
    @ViewById(R.id.fl_friend_list)
    View friendListLayout;
    @ViewById(R.id.social_side_bar)
    SortSideBar sortSideBar;

    @ViewById(R.id.social_friend_list_search_edit)
    CustomEditText cet_search;
    @ViewById(R.id.social_friend_list_search_layout)
    View searchLayout;

    //汉字转换成拼音的类
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    /**
     * Bound to the same view id as sortSideBar; afterViews sets its listener and dialog through
     * this field, while filterData shows or hides it through sortSideBar.
     */
    @ViewById(R.id.social_side_bar)
    SortSideBar sideBar;
    @ViewById(R.id.social_pinyin_dialog)
    TextView tv_dialog;
    @ViewById(R.id.letter_header_right_write)
    ImageView iv_right_icon;

    //适配器
    private FriendListAdapter friendListAdapter;

    /**
     * Set as the header's right icon in afterViews.
     */
    @DrawableRes(R.drawable.top_addfriend_icon)
    Drawable addFriendIcon;

    /**
     * Runs before the views are bound, so the service, comparator and list already exist when
     * afterViews starts the first load.
     */
    @AfterInject
    void afterInject() {
        friendService = CcmallClient.createService(FriendService.class);
        pinyinComparator = new PinyinComparator();
        viewList = new ArrayList<>();
        characterParser = CharacterParser.getInstance();
    }

    @AfterViews
    void afterViews() {
        iv_right_icon.setVisibility(View.VISIBLE);
        iv_right_icon.setImageDrawable(addFriendIcon);

        friendListAdapter = new FriendListAdapter(FriendListActivity.this);
        // The RecyclerView is given the wrapper, but data changes and section lookups go through
        // friendListAdapter.
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(friendListAdapter);
        friendListView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        friendListView.setLayoutManager(layoutManager);
        friendListView.setHasFixedSize(true);
        // The spinner shows from the start and is turned off in initListView or in the load error
        // callback.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFriend();
            }
        });

        // The side bar shows the letter being touched in tv_dialog.
        sideBar.setTextView(tv_dialog);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SortSideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (s.equals("\u2191")) {
                    // The fixed top entry scrolls to the first row; any other entry scrolls to the
                    // first row whose section matches its first character.
                    friendListView.smoothScrollToPosition(0);
                }
                else {
                    int position = friendListAdapter.getPositionForSection(s.charAt(0));
                    // -1 means no row has that section, so the list stays where it is.
                    if (position != -1) {
                        friendListView.smoothScrollToPosition(position);
                    }
                }
            }
        });
        friendListAdapter.setOnRecyclerViewListener(new FriendListAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(SocialMember memberModel) {
                // Fetched members get the flag "friend" in initFriendList; a row whose flag
                // matches none of the three cases does nothing when tapped.
                switch (memberModel.getFlag()) {
                    case "new":
                        FriendNewActivity_.intent(FriendListActivity.this).start();
                        break;
                    case "official":
                        FriendOfficialActivity_.intent(FriendListActivity.this)
                                .member(memberModel)
                                .start();
                        break;
                    case "friend":
                        // The id is sent as a string because the info screen takes either a member
                        // id or a mobile phone number.
                        FriendInfoActivity_.intent(FriendListActivity.this).memberIdOrMobilePhone("" + memberModel.getId()).start();
                        break;
                }
            }
        });

        // First load; the refresh spinner is already showing.
        loadFriend();
    }

    /**
     * Sorting runs before the special rows are inserted, so those rows stay at the top whatever
     * the comparator does with them.
     */
    @UiThread
    void initListView() {
        if (!viewList.isEmpty()) {
            Collections.sort(viewList, pinyinComparator);
        }

        // With an official member, the special friend row goes to index 0 and the official member
        // to index 1; without one, only the special friend row is added. For example, fetched
        // [Zhang, Li] sorted to [Li, Zhang] becomes [special, official, Li, Zhang].
        if (application.getOfficialMember() != null) {
            List<SocialMember> tmpMember = new ArrayList<>();
            tmpMember.add(SocialMember.getSpecialFriend());
            tmpMember.add(application.getOfficialMember());
            viewList.addAll(0, tmpMember);
        }else{
            viewList.add(0, SocialMember.getSpecialFriend());
        }

        // The adapter's contents are replaced rather than appended to, so a pull-to-refresh does
        // not duplicate rows.
        friendListAdapter.clean();
        friendListAdapter.addAll(viewList);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Runs on a background thread. viewList is emptied first so repeated refreshes do not pile up
     * members; on error the spinner stops and the server's error text is shown as a toast.
     */
    @Background
    void loadFriend() {
        if (!viewList.isEmpty()) {
            viewList.clear();
        }

        friendService.list(new QueryParameter(), new AbstractCallBack<List<SocialMember>>() {
            @Override
            public void successful(List<SocialMember> socialMembers, Response response) {
                initFriendList(socialMembers);
            }

            @Override
            public void error(MyNetWorkError error) {
                swipeRefreshLayout.setRefreshing(false);
                UIHelper.ToastMessage(FriendListActivity.this, error.errorStr);
            }
        });
    }

    /**
     * Stores the server's count of new friends under "countNewFriend" in shared preferences, where
     * initFriendList reads it; a failure is only logged.
     */
    @Background
    void loadNewFriendNum(){
        friendService.countNew(new QueryParameter(), new AbstractCallBack<Integer>() {
            @Override
            public void successful(Integer integer, Response response) {
                SharedPrefsUtil.putIntValue(FriendListActivity.this, "countNewFriend", integer);
            }

            @Override
            public void error(MyNetWorkError error) {
                Log.e("", error.errorStr);
            }
        });
    }

    /**
     * The display name is the remark name, or the nickname when the remark is blank. Its pinyin's
     * first character, upper-cased, becomes the section letter. For example, pinyin starting with
     * "w" gives "W", while pinyin starting with "3" gives "#", because only A to Z are kept as
     * letters.
     */
    private void initFriendList(List<SocialMember> data){
        int newFriendNum = SharedPrefsUtil.getIntValue(FriendListActivity.this,
                "countNewFriend", 0);

        if (data != null && !data.isEmpty()) {
            for (SocialMember member : data) {
                member.setFlag("friend");
                String pinyin = characterParser.getSelling(
                        StringUtils.isBlank(member.getRemarkName())?
                                member.getNickname(): member.getRemarkName());
                // substring(0, 1) expects getSelling to return at least one character.
                String sortString = pinyin.substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    member.setLetter(sortString.toUpperCase());
                } else {
                    member.setLetter("#");
                }
                viewList.add(member);
            }
            initListView();
        }
        else {
            // With no friends, the list is still shown when the stored new-friend count is above
            // 0, so the special rows can be reached. Otherwise the list and search bar are hidden
            // and the empty layout is shown.
            if (newFriendNum > 0){
                initListView();
            }
            else {
                friendListLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                friendEmptyLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新列表
     */
    private void filterData(String filterStr){
        // A blank query shows the side bar and uses viewList itself, special rows included, in its
        // current order.
        List<SocialMember> filterList = new ArrayList<>();

        if(StringUtils.isBlank(filterStr)){
            sortSideBar.setVisibility(View.VISIBLE);
            filterList = viewList;
        }else{
            // The side bar is hidden while searching because its letter positions no longer match
            // the filtered rows. A member matches if its display name contains the query or its
            // pinyin starts with it, both case-sensitive. For example, the query "li" keeps a name
            // whose pinyin begins "li". The matches are then re-sorted.
            sortSideBar.setVisibility(View.GONE);
            filterList.clear();
            for(SocialMember sortModel : viewList){
                String name = StringUtils.isBlank(sortModel.getRemarkName())
                        ? sortModel.getNickname():sortModel.getRemarkName();
                if(name.contains(filterStr) || characterParser.getSelling(name).startsWith(filterStr)
                        ){
                    filterList.add(sortModel);
                }
            }
            Collections.sort(filterList, pinyinComparator);
        }

        // Replaces the adapter's rows with the filtered list.
        friendListAdapter.updateAll(filterList);
    }

    @AfterTextChange(R.id.social_friend_list_search_edit)
    void afterTextChange() {
        // The text is trimmed so that surrounding spaces don't affect matching, and spaces alone
        // count as a blank query.
        String str = cet_search.getText().toString().trim();
        filterData(str);
    }

    /**
     * Tapping the search bar opens the add-friend screen instead of filtering in place.
     */
    @Click(R.id.social_friend_list_search_layout)
    void searchFriendClick() {
        FriendAddActivity_.intent(FriendListActivity.this).start();
    }

    /**
     * The header's right icon opens the phone-contacts screen.
     */
    @Click(R.id.letter_header_right_write)
    void addFriendClick() {
        FriendPhoneActivity_.intent(FriendListActivity.this).start();
    }

    /**
     * Opens the add-friend screen from the header's add button.
     */
    @Click(R.id.letter_header_right_add_friend)
    void friendAddClick() {
        FriendAddActivity_.intent(FriendListActivity.this).start();
    }

}
