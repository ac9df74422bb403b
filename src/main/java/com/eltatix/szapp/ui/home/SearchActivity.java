/*
 * Lets the user type a search keyword or pick one from the stored keyword history, then opens the
 * product list for it. afterViews sets up the edit field, builds the history adapter and loads the
 * saved HotKeyword records. Every search path (title button, right drawable, keyboard action,
 * history tap) ends in resultListener, which stores the keyword before navigating. onRestart
 * reloads the history, so a keyword saved before leaving shows up on return. Clearing asks for
 * confirmation, deletes each record and reloads the now-empty list.
 */
package com.eltatix.szapp.ui.home;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.HotKeyword;
import com.eltatix.szapp.ui.base.BaseFragment;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.CustomDialogFragment;
import com.eltatix.szapp.view.CustomDialogFragment_;
import com.eltatix.szapp.view.CustomEditText;
import com.eltatix.szapp.view.MyListView;

import java.util.List;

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

@EActivity(R.layout.activity_search)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class SearchActivity extends BaseFragment {

    @ViewById(R.id.btn_title_right)
    Button btnRight;
    /**
     * Keyword passed in by the caller; when it is non-blank it prefills the field, otherwise the
     * hint is shown.
     */
    @Extra
    String searchTxt;
    @Extra
    String theLast;
    @StringRes(R.string.search)
    String searchStr;
    @StringRes(R.string.search_hint)
    String hintStr;
    @App
    BaseApplication context;

    @ViewById(R.id.cet_title_search)
    CustomEditText search_edit;
    @ViewById(R.id.tv_no_data)
    TextView noDataTv;
    @ViewById(R.id.search_list)
    MyListView searchListView;
    @ViewById(R.id.ll_list_view)
    View ll_list_view;

    /**
     * Built once by loadListView; loadData and updateView rely on it already being set.
     */
    private QuickAdapter<HotKeyword> adapter;
    /**
     * Kept as a field so the dialog's own button listeners can dismiss the dialog they belong to.
     */
    private CustomDialogFragment cdf;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads history so a keyword saved by resultListener before leaving appears when the
        // user comes back.
        loadData();
    }

    @AfterViews
    void afterViews() {
        search_edit.setVisibility(View.VISIBLE);
        search_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Keeps the soft keyboard showing whenever the field gains focus, so the user
                    // can type at once.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        search_edit.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                // Only the right compound drawable acts as a search button; taps on other
                // drawables do nothing.
                if (target == DrawablePosition.RIGHT) {
                    searchListener();
                }
            }
        });
        search_edit.requestFocus();
        search_edit.setInputType(InputType.TYPE_CLASS_TEXT);
        if (StringUtils.isBlank(searchTxt)) {
            search_edit.setHint(hintStr);
        } else {
            search_edit.setText(searchTxt);
            // Puts the cursor after the prefilled text (index 5 for "shoes"), so typing appends
            // instead of inserting at the start.
            search_edit.setSelection(searchTxt.length());
        }
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, whatever its actionId, starts a search; a hardware key-up
                // starts none. Returning true consumes it.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                searchListener();
                return true;
            }
        });

        btnRight.setText(searchStr);
        // loadListView must run before loadData, because updateView fills the adapter it creates;
        // in the reverse order the adapter would still be null.
        loadListView();
        loadData();
    }

    void loadListView() {
        // Starts with no data, and each row shows only the keyword caption.
        adapter = new QuickAdapter<HotKeyword>(this, R.layout.activity_search_list_item, null) {
            @Override
            protected void convert(BaseAdapterHelper helper, HotKeyword item) {
                helper.setText(R.id.search_text, item.caption);
            }
        };
        searchListView.setAdapter(adapter);
    }

    @UiThread
    void loadData() {
        List<HotKeyword> list = HotKeyword.findAll();
        updateView(list);
    }

    @UiThread
    void updateView(List<HotKeyword> list) {
        // Clearing before adding replaces the shown history, so repeated reloads do not append
        // duplicates.
        adapter.clear();
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
        // An empty history hides the list container and shows the no-data text; any record
        // reverses that.
        if (!list.isEmpty()) {
            ll_list_view.setVisibility(View.VISIBLE);
            noDataTv.setVisibility(View.GONE);
        } else {
            ll_list_view.setVisibility(View.GONE);
            noDataTv.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.btn_title_right)
    void searchListener() {
        InputMethodManager imm = (InputMethodManager) search_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before either navigating or showing the toast.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        String searchText = search_edit.getText().toString();
        // A blank query never reaches resultListener; the user gets a prompt toast instead.
        if (!StringUtils.isBlank(searchText)) {
            resultListener(searchText);
        } else {
            UIHelper.ToastMessage(this, R.string.search_key);
        }
    }


    @ItemClick({R.id.search_list})
    void itemClickListener(HotKeyword item) {
        resultListener(item.caption);

    }

    private void resultListener(String searchStr) {
        // Saving comes before navigation, so the keyword is already in history when onRestart
        // reloads it.
        HotKeyword.saveHotKeyword(searchStr);
        UIHelper.showProductList(this, searchStr);
    }

    @Click({R.id.tv_clear_search})
    void clearSearchRecord() {
        // The negative button only dismisses the dialog, while the positive one clears the history
        // first.
        cdf = CustomDialogFragment_.builder().title(getString(R.string.clear_search_record)).message(getString(R.string.search_dialog_message)).build();

        cdf.setNegativeBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cdf.getDialog().dismiss();
            }
        });
        cdf.setPositiveBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearListener();
                cdf.getDialog().dismiss();
            }
        });
        cdf.show(getSupportFragmentManager(), null);
    }

    public void clearListener() {
        // Deletes the stored keywords one record at a time, then reloads so updateView switches to
        // the no-data state.
        List<HotKeyword> list = HotKeyword.findAll();
        for (HotKeyword model : list) {
            model.delete();
        }
        loadData();
    }

    @Click({R.id.iv_back})
    void backClick() {
        // Tells the caller that no result was chosen.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backClick();
    }
}
