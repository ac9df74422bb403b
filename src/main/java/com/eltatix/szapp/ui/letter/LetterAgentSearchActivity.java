/*
 * Searches the user's friend agent items by free text and lists the matches, highlighting the
 * query in each row. A search starts from the keyboard's search action or from a tap on the edit
 * box's left drawable; an empty box only shows a toast. The request runs in the background. The
 * result then replaces the adapter contents on the UI thread after a 500 ms delay, which also
 * shows the result area and hides the progress view. Tapping a row opens that friend's agent
 * items, passing the current search text.
 */
package com.eltatix.szapp.ui.letter;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.Friend;
import com.eltatix.szapp.model.FriendAgentItemModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.CustomEditText;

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

@EActivity(R.layout.letter_agent_search)
@WindowFeature(
        { Window.FEATURE_NO_TITLE })
public class LetterAgentSearchActivity extends BaseActivity {

    @App
    BaseApplication application;

    @ViewById(R.id.letter_header_title)
    TextView tv_title;

    @ViewById(R.id.letter_agent_search_edit)
    CustomEditText cet_search;

    @ViewById(R.id.letter_agent_search_listView)
    ListView lv_search;

    @ViewById(R.id.letter_agent_search_result_layout)
    View searchResultLayout;

    @ViewById(R.id.custom_progress)
    View progress;

    @ViewById(R.id.letter_agent_empty)
    TextView tv_empty;
    private QuickAdapter<FriendAgentItemModel> quickAdapter;
    private AgentService agentService;

    @AfterInject
    void afterInject() {
        agentService = CcmallClient.createService(AgentService.class);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText("搜索");
        // The keyboard search action and the drawable tap below apply the same check. Empty text
        // shows a toast; otherwise the search starts and the progress view appears.
        cet_search.setOnEditorActionListener(searchClickListener());

        cet_search.setDrawableClickListener(new CustomEditText.DrawableClickListener() {

            @Override
            public void onClick(DrawablePosition target) {
                // Only the left drawable starts a search, and taps on other drawables are ignored.
                // Unlike the keyboard path, this path leaves the soft keyboard open.
                if (target == DrawablePosition.LEFT) {
                    String searchTxt = cet_search.getText().toString();
                    if (TextUtils.isEmpty(searchTxt)) {
                        UIHelper.ToastMessage(LetterAgentSearchActivity.this,
                                "请输入查询条件");
                    } else {
                        searchListener(searchTxt);
                        progress.setVisibility(View.VISIBLE);
                    }
                }
            }

        });

        initListView();
    }

    @UiThread
    void initListView() {
        quickAdapter = new QuickAdapter<FriendAgentItemModel>(this, R.layout.letter_agent_friend_notice_item, null) {

            @Override
            protected void convert(BaseAdapterHelper helper, FriendAgentItemModel item) {
                // Local lookup. When no friend is found, the avatar is reset to the default and the
                // name is cleared.
                Friend friend = Friend.findById(item.getFriendId());
                TextView tv_name = (TextView) helper.getView().findViewById(R.id.letter_agent_friend_item_name);
                TextView tv_caption = (TextView) helper.getView().findViewById(R.id.letter_agent_friend_item_caption);
                if (friend != null) {
                    if (StringUtils.isBlank(friend.getHeadImageUrl())) {
                        helper.setImageResource(R.id.letter_agent_friend_item_face, R.drawable.contacts_default_face);
                    } else {
                        ImageUtil.loadImage(LetterAgentSearchActivity.this, friend.getHeadImageUrl(),
                                (ImageView) helper.getView().findViewById(R.id.letter_agent_friend_item_face));
                    }

                    // The name is the remark name when it is not blank, otherwise the nickname.
                    // The highlight uses the text currently in the box, not the query that
                    // produced the row, so editing the box after a search changes the highlight on
                    // the next redraw.
                    StringUtils.highlightText(tv_name, cet_search.getText().toString()
                            , StringUtils.isBlank(friend.getRemarkName()) ? friend.getNickname() : friend.getRemarkName(), R.color.letter_tab_selected_color);
                } else {
                    helper.setImageResource(R.id.letter_agent_friend_item_face, R.drawable.contacts_default_face);
                    tv_name.setText("");
                }
                // The caption is always set from the item's own name, whether or not a local
                // friend was found.
                StringUtils.highlightText(tv_caption, cet_search.getText().toString(), item.getName(), R.color.letter_tab_selected_color);
            }
        };
        lv_search.setEmptyView(tv_empty);
        lv_search.setAdapter(quickAdapter);
    }

    // Runs on the UI thread 500 ms after being called, so the results and the hidden progress view
    // appear with that delay.
    @UiThread(delay = 500)
    void updateList(List<FriendAgentItemModel> result) {
        // The list is cleared first, so a failed search (null result) leaves it empty and the
        // list's empty view takes over.
        quickAdapter.clear();
        if (result != null && !result.isEmpty()) {
            quickAdapter.addAll(result);
        }
        searchResultLayout.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    private TextView.OnEditorActionListener searchClickListener() {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // Only the search action is handled. Returning false for any other action leaves
                // it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchTxt = cet_search.getText().toString();

                    if (TextUtils.isEmpty(searchTxt)) {
                        UIHelper.ToastMessage(LetterAgentSearchActivity.this,
                                "请输入查询条件");
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden only on this path, before the request starts.
                        imm.hideSoftInputFromWindow(cet_search.getWindowToken(), 0);
                        searchListener(searchTxt);
                        progress.setVisibility(View.VISIBLE);
                        handled = true;
                    }
                }
                return handled;
            }
        };
    }

    // Runs off the UI thread. Both outcomes go through updateList, with null on error, so the
    // progress view still hides.
    @Background
    void
    searchListener(String searchTxt) {
        agentService.findFriendAgentItems(new QueryParameter(searchTxt), new AbstractCallBack<List<FriendAgentItemModel>>() {
            @Override
            public void error(MyNetWorkError error) {
                updateList(null);
                UIHelper.ToastMessage(LetterAgentSearchActivity.this, error.errorStr);
            }

            @Override
            public void successful(List<FriendAgentItemModel> friendAgentItemModels, Response response) {
                updateList(friendAgentItemModels);
            }
        });
    }

    @ItemClick(R.id.letter_agent_search_listView)
    void itemClick(FriendAgentItemModel model) {
        // Passes the text now in the box, which may differ from the text that produced the results
        // if the user edited it since.
        UIHelper.showFriendAgentItems(this, model.getFriendId(), cet_search.getText().toString());
    }

    @Click(R.id.letter_header_moreBtn)
    void backClick() {
        finish();
    }
}
