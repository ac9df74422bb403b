/*
 * Searches the user's friends by name with Friend.findByName and lists the matches; tapping a
 * match opens that contact's info by id. A search starts from the IME search action or from a tap
 * on the left (search) icon, and both paths first reject empty text and hide the keyboard. The
 * right icon switches between clear and mic as text changes, and a tap on it clears the text and
 * results only while the field has focus. The activity registers with AppManager in onCreate and
 * unregisters in backClick.
 */
package com.eltatix.szapp.ui.letter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.Friend;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.CustomEditText;
import com.eltatix.szapp.view.MyListView;
import com.eltatix.szapp.view.RoundImageView;

import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

/**
 * 通讯录搜索
 */
@EActivity(R.layout.activity_lettercontacts_search)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LetterContactsSearchActivity extends FragmentActivity {

    /**
     * Kept current by the focus listener set in afterViews; it decides whether a tap on the right
     * icon clears the field.
     */
    private boolean editFocus = false;

    @ViewById(R.id.cet_title_search)
    CustomEditText search_edit;
    @StringRes(R.string.search)
    String searchStr;
    @ViewById(R.id.btn_title_right)
    Button btnRight;

    @Extra
    String searchTxt;

    @ViewById
    View ll_list_view;
    @ViewById(R.id.search_list)
    MyListView searchListView;
    @ViewById(R.id.tv_no_data)
    TextView tv_no_data;

    @App
    BaseApplication application;

    /**
     * The application object, used here only to reach its AppManager for registering and removing
     * this activity.
     */
    @App
    BaseApplication context;

    /**
     * Null until the first search with results, which is why the clear paths check it before use.
     */
    private QuickAdapter<Friend> quickAdapter;

    @ViewById(R.id.letter_contacts_search_edit)
    CustomEditText cet_search;
    @ViewById(R.id.letter_contacts_search_listview)
    ListView friendListView;

    @StringRes(R.string.lettercontacts_search_hint)
    String hintStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context.getAppManager().addActivity(this);
    }

    @AfterViews
    void afterViews() {
        // Focus is tracked separately because the drawable click listener receives no focus state.
        cet_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                editFocus = hasFocus;
            }
        });
        cet_search.setOnEditorActionListener(searchClickListener());
        cet_search.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
            @Override
            public void onClick(CustomEditText.DrawableClickListener.DrawablePosition target) {
                // The left icon acts as a search button and repeats the IME search checks: empty
                // text toasts and refocuses the field, otherwise the keyboard is hidden before
                // searching.
                if (target == CustomEditText.DrawableClickListener.DrawablePosition.LEFT) {
                    String searchTxt = cet_search.getText().toString();
                    if (TextUtils.isEmpty(searchTxt)) {
                        UIHelper.ToastMessage(LetterContactsSearchActivity.this, "请输入查询条件");
                        cet_search.requestFocus();
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(cet_search.getWindowToken(), 0);
                        searchContactsListener(searchTxt);
                    }
                }
                // A tap on the right icon is ignored unless the field has focus; when it has
                // focus, the text and any listed results are cleared and the keyboard is hidden.
                if (target == CustomEditText.DrawableClickListener.DrawablePosition.RIGHT) {
                    if (editFocus) {
                        cet_search.setText("");
                        if (quickAdapter != null) {
                            quickAdapter.clear();
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(cet_search.getWindowToken(), 0);
                    }
                }
            }
        });
    }

    void loadListView(List<Friend> lists) {
        // A new adapter is built for every non-empty result and replaces the previous one on
        // friendListView.
        quickAdapter = new QuickAdapter<Friend>(this, R.layout.letter_contacts_search_item, lists) {
            @Override
            protected void convert(BaseAdapterHelper helper, Friend item) {
                RoundImageView imageView = (RoundImageView) helper.getView().findViewById(R.id.letter_contacts_item_face);
                ImageUtil.loadImage(LetterContactsSearchActivity.this, item.getHeadImageUrl(), imageView);
                helper.setText(R.id.letter_contacts_item_name, item.getNickname());
            }
        };

        friendListView.setAdapter(quickAdapter);
    }

    /**
     * Bound to cet_search and reads cet_search. With text the right icon is "clear",
     * otherwise "mic". setBounds is required because setCompoundDrawables draws nothing without
     * bounds.
     */
    @AfterTextChange(R.id.letter_contacts_search_edit)
    void afterTextChange() {
        Drawable leftIcon;
        Drawable rightIcon;

        // Called on every edit, so the right icon follows the text: typing the first character
        // turns it into clear, and deleting the last one turns it back into mic.
        if (!TextUtils.isEmpty(cet_search.getText().toString())) {
            rightIcon = getResources().getDrawable(R.drawable.contacts_clear);
        } else {
            rightIcon = getResources().getDrawable(R.drawable.contacts_mic_icon);
        }
        leftIcon = getResources().getDrawable(R.drawable.contacts_search_icon);
        leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(), leftIcon.getMinimumHeight());
        rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());
        cet_search.setCompoundDrawables(leftIcon, null, rightIcon, null);
    }

    /**
     * Runs Friend.findByName synchronously on the UI thread and then updates the views there.
     */
    @UiThread
    void searchContactsListener(String txt) {
        List<Friend> lists = Friend.findByName(txt);
        // The returned list must not be null. A non-empty result replaces the adapter and hides
        // the empty message; an empty result clears the old rows and shows tv_no_data.
        if (!lists.isEmpty()) {
            loadListView(lists);
            tv_no_data.setVisibility(View.GONE);
        } else {
            if (quickAdapter != null) {
                quickAdapter.clear();
            }
            tv_no_data.setVisibility(View.VISIBLE);
        }
    }

    @ItemClick(R.id.letter_contacts_search_listview)
    void itemClick(Friend friend) {
        // The friend id is passed as a string.
        UIHelper.showContactsInfo(this, friend.getId() + "");
    }

    private TextView.OnEditorActionListener searchClickListener() {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only when a search actually ran, so other IME actions and empty
                // text are left to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchTxt = cet_search.getText().toString();
                    if (TextUtils.isEmpty(searchTxt)) {
                        UIHelper.ToastMessage(LetterContactsSearchActivity.this, "请输入查询条件");
                        cet_search.requestFocus();
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(cet_search.getWindowToken(), 0);
                        searchContactsListener(searchTxt);
                        return true;
                    }
                }
                return false;
            }
        };
    }

    @Click(R.id.lettercontacts_search_back)
    void backClick() {
        // Removes this activity from AppManager before finishing, so the manager no longer holds a
        // finished screen.
        context.getAppManager().killActivity(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The superclass call already finishes the activity; backClick is still needed so the back
        // key also unregisters it from AppManager.
        super.onBackPressed();
        backClick();
    }
}
