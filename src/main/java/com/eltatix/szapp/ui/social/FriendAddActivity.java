/*
 * Searches for members by a typed query and lists the matches so one can be opened. afterInject
 * builds the FriendService before afterViews wires the keyboard search action. That action hides
 * the keyboard and calls searchFriend on a background thread, whose callback stores the result in
 * memberList and hands off to initListView on the UI thread. The adapter reads memberList both as
 * its data and to find the last row, so the two must stay the same list. Tapping a row opens the
 * profile screen keyed by member id, and a separate row opens the phone-contacts screen.
 */
package com.eltatix.szapp.ui.social;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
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

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

/**
 * 新建朋友
 */
@EActivity(R.layout.friend_add_activity)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class FriendAddActivity extends BaseActivity {

    @ViewById(R.id.letter_header_title)
    TextView tv_title;

    @ViewById(R.id.et_search_friend)
    EditText etSearch;

    @ViewById(R.id.ll_search_result)
    View searchResultLayout;

    @ViewById(R.id.lv_friend_search)
    ListView lvFriendSearch;

    @ViewById(R.id.tv_search_empty)
    TextView tvSearchEmpty;

    @App
    BaseApplication application;

    /**
     * Result of the last search; it holds null rather than an empty list when the server returned
     * nothing.
     */
    private List<SocialMember> memberList;
    private FriendService friendService;

    @AfterViews
    void afterViews() {
        tv_title.setText("新增好友");
        // Searching is started only through the keyboard's search action handled by
        // searchClickListener.
        etSearch.setOnEditorActionListener(searchClickListener());
    }

    @AfterInject
    void afterInject() {
        // AndroidAnnotations runs this before the views are bound, so friendService exists before
        // any search can fire.
        friendService = CcmallClient.createService(FriendService.class);
    }

    @ItemClick(R.id.lv_friend_search)
    void itemClick(SocialMember socialMember) {
        // The id is sent as text because the profile screen's extra accepts either a member id or
        // a mobile phone number.
        FriendInfoActivity_.intent(FriendAddActivity.this).memberIdOrMobilePhone("" + socialMember.getId()).start();
    }


    /**
     * Runs off the UI thread, so all view work in the callback goes through initListView, which is
     * marked to run on the UI thread.
     */
    @Background
    void searchFriend(final String str) {
        friendService.findMenbers(new QueryParameter(str), new AbstractCallBack<List<SocialMember>>() {
            @Override
            public void successful(List<SocialMember> socialMembers, Response response) {
                if (socialMembers == null || socialMembers.isEmpty()) {
                    memberList = null;
                } else {
                    memberList = socialMembers;
                }
                initListView();
            }

            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(FriendAddActivity.this, error.errorStr);
            }
        });
    }

    @UiThread
    void initListView() {
        // The result area appears on the first search and stays visible; when there are no rows
        // the list shows tvSearchEmpty as its empty view.
        searchResultLayout.setVisibility(View.VISIBLE);

        lvFriendSearch.setEmptyView(tvSearchEmpty);
        // A new adapter is built on every search rather than updating the old one, so each search
        // fully replaces the previous rows.
        QuickAdapter<SocialMember> quickAdapter = new QuickAdapter<SocialMember>(this, R.layout.letter_contacts_search_item, memberList) {
            @Override
            protected void convert(BaseAdapterHelper helper, SocialMember item) {
                RoundImageView iv_contacts_face = (RoundImageView) helper.getView().findViewById(R.id.letter_contacts_item_face);
                // Members without a head image URL get the default face; otherwise the image is
                // loaded from the URL into the round view.
                if (StringUtils.isBlank(item.getHeadImageUrl())) {
                    iv_contacts_face.setImageResource(R.drawable.contacts_default_face);
                } else {
                    ImageUtil.loadImage(FriendAddActivity.this, item.getHeadImageUrl(), iv_contacts_face);
                }
                helper.setText(R.id.letter_contacts_item_name, item.getNickname());

                // The divider is hidden only on the last row: with 3 members, position 2 gives 2 +
                // 1 == 3 and hides it, while positions 0 and 1 show it.
                helper.setVisible(R.id.letter_contacts_line, helper.getPosition() + 1 != memberList.size());
            }
        };

        lvFriendSearch.setAdapter(quickAdapter);
    }

    private TextView.OnEditorActionListener searchClickListener() {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for other actions, or for an empty query, leaves the event to
                // the editor's default handling.
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchTxt = etSearch.getText().toString();
                    if (TextUtils.isEmpty(searchTxt)) {
                        UIHelper.ToastMessage(FriendAddActivity.this, "请输入查询条件");
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // The keyboard is closed before the search starts, so it does not cover
                        // the results.
                        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

                        searchFriend(searchTxt);
                        handled = true;
                    }
                }

                return handled;
            }
        };
    }

    @Click(R.id.ll_add_phone_friend)
    void phoneFriendClick() {
        FriendPhoneActivity_.intent(this).start();
    }


    @Click(R.id.letter_header_left_btn)
    void leftClick() {
        // The header back button closes this screen without setting any result for the caller.
        finish();
    }
}
