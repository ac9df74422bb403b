/*
 * Shows the friend list as a letter-sorted contact book with a side index bar, a search box and
 * add, open and delete actions. On each resume, loadFriends asks the server for changes since the
 * stored "friendTime" timestamp. initData saves any returned friends to the local store, and
 * initListView then reloads from that store, sorts, and puts the system entry first. The viewList
 * field holds that full list. searchContactsListener filters it into the adapter, or swaps it for
 * a local name query, while the search text is not empty. contactsAdapter is created only on the
 * first initListView, and later calls reuse it.
 */
package com.eltatix.szapp.ui.letter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.ContactsAdapter;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.db.ModelList;
import com.eltatix.szapp.model.Friend;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.ContactsService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseFragment;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.CustomEditText;
import com.eltatix.szapp.view.SortSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Header;
import retrofit.client.Response;

@EActivity(R.layout.letter_contacts)
@WindowFeature({Window.FEATURE_NO_TITLE})
public class LetterContactsActivity extends BaseFragment {

    @ViewById(R.id.letter_main_head_title)
    TextView title;
    @ViewById(R.id.letter_main_head_right)
    TextView tv_right;
    @ViewById(R.id.letter_side_bar)
    SortSideBar sideBar;
    @ViewById(R.id.letter_pinyin_dialog)
    TextView tv_dialog;
    @ViewById(R.id.letter_contacts_listview)
    ListView friendListView;
    @ViewById(R.id.letter_contacts_search_edit)
    CustomEditText cet_search;
    @ViewById(R.id.letter_contacts_layout)
    View contentLayout;
    @ViewById(R.id.letter_contacts_search_layout)
    View searchLayout;
    @ViewById(R.id.contacts_search_no_data)
    TextView contacts_search_no_data;
    @ViewById(R.id.custom_progress)
    View progress;

    @App
    BaseApplication application;

    private ContactsService contactsService;

    private ContactsAdapter contactsAdapter;
    // Orders friends by their index letter only, so friends sharing a letter compare as equal and
    // keep their relative order in Collections.sort.
    private PinyinComparator pinyinComparator;
    private List<Friend> viewList;
    // Set by the search box's focus listener. The clear icon only acts while the box has focus.
    private boolean editFocus = false;//搜索框焦点

    // "@" sorts before every other letter and "#" after every other letter, and the rest compare
    // as strings. Example: "@" against "B" gives -1, and "#" against "B" gives 1.
    public class PinyinComparator implements Comparator<Friend> {
        @Override
        public int compare(Friend o1, Friend o2) {
            if (o1.getLetter().equals(o2.getLetter())) {
                return 0;
            } else if (o1.getLetter().equals("@")
                    || o2.getLetter().equals("#")) {
                return -1;
            } else if (o1.getLetter().equals("#")
                    || o2.getLetter().equals("@")) {
                return 1;
            } else {
                return o1.getLetter().compareTo(o2.getLetter());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFriends();
        initContactsNum();
    }

    @AfterInject
    void afterInject() {
        contactsService = CcmallClient.createService(ContactsService.class);
        pinyinComparator = new PinyinComparator();
        viewList = new ArrayList<>();
    }

    @AfterViews
    void afterViews() {
        title.setText(R.string.tab_address_list);
        tv_right.setVisibility(View.VISIBLE);

        sideBar.setTextView(tv_dialog);

        progress.setVisibility(View.VISIBLE);

        friendListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list closes the keyboard. Returning false leaves the touch to
                // the list, so it still scrolls and takes clicks.
                InputMethodManager imm = (InputMethodManager) LetterContactsActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(cet_search.getWindowToken(), 0);
                return false;
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SortSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // This marker string jumps to the first row. Any other letter is looked up by its
                // first character, and a result of -1, meaning no friend under that letter, leaves
                // the list where it is.
                if (s.equals("\u2191")) {
                    friendListView.setSelection(0);
                } else {
                    int position = contactsAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        friendListView.setSelection(position);
                    }
                }
            }
        });

        cet_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                editFocus = hasFocus;
            }
        });

        cet_search.setDrawableClickListener(new CustomEditText.DrawableClickListener() {

            @Override
            public void onClick(DrawablePosition target) {
                // The left icon starts a search, but only with text. Empty text gives a prompt and
                // puts focus back in the box.
                if (target == DrawablePosition.LEFT) {
                    String searchTxt = cet_search.getText().toString();
                    if (TextUtils.isEmpty(searchTxt)) {
                        UIHelper.ToastMessage(LetterContactsActivity.this, "请输入查询条件");
                        cet_search.requestFocus();
                    } else {
                        InputMethodManager imm = (InputMethodManager) LetterContactsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(cet_search.getWindowToken(), 0);
                        searchContactsListener(searchTxt);
                    }
                }
                // The right clear icon empties the box and restores the full list. setText also
                // fires afterTextChange, which runs the same filter again.
                if (target == DrawablePosition.RIGHT) {
                    if (editFocus) {
                        cet_search.setText("");
                        searchContactsListener(cet_search.getText().toString());
                        InputMethodManager imm = (InputMethodManager) LetterContactsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(cet_search.getWindowToken(), 0);
                    }
                }
            }
        });
    }

    // Runs on the UI thread one second after it is requested. It always reads from the local
    // store, so the list reflects what initData saved, and it works offline after an error. The
    // system entry is inserted after sorting, so it stays at index 0.
    @UiThread(delay = 1000)
    void initListView() {
        viewList = Friend.findAll();
        if (!viewList.isEmpty()) {
            Collections.sort(viewList, pinyinComparator);
        }

        viewList.add(0, Friend.getSystemFriend());

        // The adapter is built only on the first call. Later calls hand it the new list, filtered
        // by any search still in the box.
        if (contactsAdapter == null) {
            contactsAdapter = new ContactsAdapter(this, viewList, 0);
        } else {
            searchContactsListener(cet_search.getText().toString());
        }

        // The adapter is set again on every call, so the list is rebound to the current data.
        friendListView.setAdapter(contactsAdapter);

        progress.setVisibility(View.GONE);
    }

    @UiThread(delay = 2000)
    void initContactsNum() {
    }

    @Background
    void initData(List<Friend> tmpList) {
        if (tmpList != null && !tmpList.isEmpty()) {
            ModelList<Friend> friendModelList = Friend.filledData(tmpList);
            friendModelList.saveAllAsync(new ModelList.OnAllSavedCallback() {
                @Override
                public void onAllSaved() {
                    initListView();
                }
            });
        } else {
            initListView();
        }
    }

    @Background
    void loadFriends() {
        // The stored "friendTime" value, 0 when none exists yet, is sent so the server can return
        // only newer changes.
        contactsService.findFriendMembers(new QueryParameter(SharedPrefsUtil.getLongValue(this, "friendTime", 0L)), new AbstractCallBack<List<Friend>>() {
            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(LetterContactsActivity.this, error.errorStr);
                initListView();
            }

            @Override
            public void successful(List<Friend> friends, Response response) {
                // On status 200, the "Timestamp-Before" header, matched without regard to case,
                // becomes the next "friendTime". The following load then starts from there.
                if (response.getStatus() == 200) {
                    for (Header header : response.getHeaders()) {
                        if (!StringUtils.isBlank(header.getName()) && header.getName().equalsIgnoreCase("Timestamp-Before")) {
                            SharedPrefsUtil.putLongValue(LetterContactsActivity.this, "friendTime", Long.parseLong(header.getValue()));
                        }
                    }
                }
                initData(friends);
            }
        });
    }

    // 编辑列表操作
    @ItemClick(R.id.letter_contacts_listview)
    void itemClick(Friend friend) {
        // Entries are routed by flag. "new" records the current time under "countFriendTime" and
        // opens friend requests. "channel" opens channel subscriptions for this entry. Every other
        // entry opens its contact detail by id.
        if (friend.getFlag().equals("new")) {
            SharedPrefsUtil.putLongValue(this, "countFriendTime", System.currentTimeMillis());
            contactsAdapter.notifyDataSetChanged();
            //进入好友申请列表
            UIHelper.showNewContactsList(this);
        } else if (friend.getFlag().equals("channel")) {
            //进入频道订阅
            UIHelper.showChannel(this, friend);
        } else {
            UIHelper.showContactsInfo(this, friend.getId() + "");
        }
    }

    @ItemLongClick(R.id.letter_contacts_listview)
    void itemLongClick(int position) {
        final Friend friend = (Friend) contactsAdapter.getItem(position);
        // Only entries flagged "friend" can be deleted. A long press on the system or channel
        // entries does nothing.
        if (friend.getFlag().equals("friend")) {
            final LetterSimpleDialog lsd = LetterSimpleDialog_.builder().title("删除好友").message("是否确认删除好友关系").build();
            lsd.setPositiveBtn(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes as soon as the request is sent, without waiting for the
                    // server's answer.
                    contactsService.deleteFriend(new QueryParameter(friend.getId(), false), new AbstractCallBack<Object>() {
                        @Override
                        public void error(MyNetWorkError error) {
                            UIHelper.ToastMessage(LetterContactsActivity.this, error.errorStr);
                        }

                        @Override
                        public void successful(Object o, Response response) {
                            UIHelper.ToastMessage(LetterContactsActivity.this, "删除成功");
                            // The friend is removed from the local store, from viewList and from
                            // the adapter. The adapter is then handed the full viewList, so the
                            // list shows every remaining friend.
                            friend.deleteAsync();
                            viewList.remove(friend);
                            contactsAdapter.remove(friend);
                            contactsAdapter.updateListView(viewList);
                        }
                    });
                    lsd.getDialog().dismiss();
                }
            });
            lsd.setNegativeBtn(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lsd.getDialog().dismiss();
                }
            });
            lsd.show(getSupportFragmentManager().beginTransaction(), "");
        }
    }

    // 搜索框区域
    @AfterTextChange(R.id.letter_contacts_search_edit)
    void afterTextChange() {
        // The clear icon appears only while there is text. The search icon is always kept on the
        // left, and the list is filtered again on every change.
        Drawable icon_right = null;
        if (!TextUtils.isEmpty(cet_search.getText().toString())) {
            icon_right = getResources().getDrawable(R.drawable.contacts_clear);
            icon_right.setBounds(0, 0, icon_right.getMinimumWidth(), icon_right.getMinimumHeight());
        }

        Drawable icon_left = getResources().getDrawable(R.drawable.contacts_search_icon);
        icon_left.setBounds(0, 0, icon_left.getMinimumWidth(), icon_left.getMinimumHeight());
        cet_search.setCompoundDrawables(icon_left, null, icon_right, null);
        searchContactsListener(cet_search.getText().toString());
    }

    //查询方法
    @UiThread
    void searchContactsListener(String searchTxt) {
        List<Friend> filterDateList = new ArrayList<>();
        contactsAdapter.setSearchTxt(searchTxt);
        if (TextUtils.isEmpty(searchTxt)) {
            filterDateList = viewList;
            contacts_search_no_data.setVisibility(View.GONE);
        } else {
            filterDateList.clear();
            filterDateList = Friend.findByName(searchTxt);
            if (filterDateList.size() == 0) {
                contacts_search_no_data.setVisibility(View.VISIBLE);
            } else {
                contacts_search_no_data.setVisibility(View.GONE);
            }
        }
        contactsAdapter.updateListView(filterDateList);
    }

    @Click(R.id.letter_main_head_right)
    void addContactsClick() {
        UIHelper.showAddContacts(this);
    }

}
