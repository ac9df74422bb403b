/*
 * Searches for members who are not yet contacts and lists them. A search starts from the
 * keyboard's search action or from a tap on the search field's right-hand drawable. Both paths
 * reject empty text, hide the keyboard, show the progress dialog and call searchContactsListener
 * in the background. The callback keeps a non-empty result in memberList and sets it to null
 * otherwise. initListView then runs on the UI thread 2000 ms later, builds a new adapter over
 * memberList and hides the dialog. Tapping a result opens that member's stranger profile; the
 * header button finishes, and another control opens the phone contacts screen.
 */
package com.eltatix.szapp.ui.letter;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.MemberModel;
import com.eltatix.szapp.progress.ProgressDialog;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.ContactsService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.CustomEditText;
import com.eltatix.szapp.view.CustomEditText.DrawableClickListener;
import com.eltatix.szapp.view.RoundImageView;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.letter_add_contacts)
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class LetterAddContactsActivity extends BaseActivity {
	@ViewById(R.id.letter_header_title)
	TextView tv_title;
	@ViewById(R.id.letter_add_contacts_search_edit)
	CustomEditText et_search;
	@ViewById(R.id.letter_search_result_layout)
	View searchResultLayout;
	@ViewById(R.id.letter_search_listview)
	ListView searchResultLv;
	private ContactsService contactsService;
	// Latest search result; null after a search that found nothing.
	private List<MemberModel> memberList;
	// Shown before each search and hidden only in initListView, which both search callbacks reach.
	private ProgressDialog progressDialog;
	private QuickAdapter<MemberModel> quickAdapter;

	@AfterInject
	void afterInject() {
		this.contactsService = CcmallClient
				.createService(ContactsService.class);
	}

	@AfterViews
	void afterViews() {
		tv_title.setText("添加好友");
		progressDialog = new ProgressDialog(this);
		et_search.setOnEditorActionListener(searchClickListener());
		// The right-hand drawable works as a search button, with the same checks as the keyboard
		// search action.
		et_search
				.setDrawableClickListener(new DrawableClickListener() {
					@Override
					public void onClick(
							DrawableClickListener.DrawablePosition target) {
						switch (target) {
						case RIGHT:
							String searchTxt = et_search.getText().toString();
							if (TextUtils.isEmpty(searchTxt)) {
								UIHelper.ToastMessage(
										LetterAddContactsActivity.this, "请输入查询条件");
							} else {
								InputMethodManager imm = (InputMethodManager) LetterAddContactsActivity.this
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(et_search
										.getWindowToken(), 0);
								progressDialog.show();
								searchContactsListener(searchTxt);
							}
							break;
						default:
							break;
						}
					}
				});
	}

	private OnEditorActionListener searchClickListener() {
		return new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false for other actions or for empty text leaves the event to the
				// default editor handling.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String searchTxt = et_search.getText().toString();
					if (TextUtils.isEmpty(searchTxt)) {
						UIHelper.ToastMessage(LetterAddContactsActivity.this,
								"请输入查询条件");
					} else {
						InputMethodManager imm = (InputMethodManager) LetterAddContactsActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_search.getWindowToken(),
								0);
						progressDialog.show();
						searchContactsListener(searchTxt);
						handled = true;
					}
				}
				return handled;
			}
		};
	}

	@Background
	void searchContactsListener(String searchTxt) {
		contactsService.findStrangeMembers(new QueryParameter(searchTxt),
				new AbstractCallBack<List<MemberModel>>() {
					@Override
					public void error(MyNetWorkError error) {
						// On error the list is still rebuilt from whatever memberList already
						// holds, which also hides the progress dialog.
						initListView();
						UIHelper.ToastMessage(LetterAddContactsActivity.this,
								error.errorStr);
					}

					@Override
					public void successful(List<MemberModel> memberModels,
							Response response) {
						if (memberModels != null && !memberModels.isEmpty()) {
							memberList = memberModels;
						} else {
							memberList = null;
						}
						initListView();
					}
				});
	}

	// Posted to the UI thread 2000 ms after the call, so the results appear, and the dialog
	// closes, two seconds after the response.
	@UiThread(delay = 2000)
	void initListView() {
		searchResultLayout.setVisibility(View.VISIBLE);
		// letter_search_empty is shown in place of the list when the adapter has no rows.
		searchResultLv.setEmptyView(findViewById(R.id.letter_search_empty));
		quickAdapter = new QuickAdapter<MemberModel>(this,
				R.layout.letter_contacts_search_item, memberList) {
			@Override
			protected void convert(BaseAdapterHelper helper, MemberModel item) {
				RoundImageView imageView = (RoundImageView) helper.getView()
						.findViewById(R.id.letter_contacts_item_face);
				// Members without a head image URL get the default face instead of a network load.
				if (TextUtils.isEmpty(item.getHeadImageUrl())) {
					imageView
							.setImageResource(R.drawable.contacts_default_face);
				} else {
					ImageUtil.loadImage(LetterAddContactsActivity.this, item
							.getHeadImageUrl(), imageView);
				}
				helper.setText(R.id.letter_contacts_item_name, item
						.getNickname());
				// Hides the divider under the last row. Example: for 3 results, positions 0 and 1
				// show it and position 2 does not.
				helper.setVisible(R.id.letter_contacts_line, helper.getPosition() + 1 != memberList.size());
			}
		};
		searchResultLv.setAdapter(quickAdapter);
		progressDialog.hide();
	}

	@Background
	void updateListView() {
		quickAdapter.replaceAll(memberList);
	}

	@Click(R.id.letter_header_left)
	void leftClick() {
		this.finish();
	}

	@ItemClick(R.id.letter_search_listview)
	void itemClick(MemberModel item) {
		// The member id is passed on as text to open that member's profile.
		UIHelper.showStrangeContactsInfo(this, item.getId() + "");
	}

	@Click(R.id.letter_add_phone_contacts_layout)
	void addPhoneContactsClick() {
		UIHelper.showPhoneContacts(this);
	}

}
