/*
 * Shows the address book contacts that ContactsType.NEW selects and labels each by its flag: add,
 * invite, or already a friend. After the screen is laid out, two background tasks run side by
 * side. matchFriend sets FRIENDS on contacts found among local friends. matchPhones sends the
 * numbers of new contacts to the server, flags each one INVITE or ADD from the reply, and stores
 * an ADD ContactsLog for each ADD contact. Both tasks save first and then call updateListView,
 * which reloads the list from the database three seconds later.
 */
package com.eltatix.szapp.ui.letter;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.db.ModelList;
import com.eltatix.szapp.enums.ContactsType;
import com.eltatix.szapp.model.Contacts;
import com.eltatix.szapp.model.ContactsLog;
import com.eltatix.szapp.model.Friend;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.ContactsService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.UIHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

@EActivity(R.layout.letter_contacts_listview)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LetterPhoneContactsActivity extends BaseActivity {
    private static final String TAG ="LetterPhoneContactsActivity" ;
    @ViewById(R.id.letter_header_title)
    TextView tv_title;

    @ViewById(R.id.letter_contacts_listview)
    ListView contactsListView;

    @ViewById(R.id.letter_contacts_empty)
    View vEmpty;

    @ViewById(R.id.custom_progress)
    View progress;

    @App
    BaseApplication application;

    private ContactsService contactsService;

    private QuickAdapter<Contacts> quickAdapter;


    @AfterInject
    void afterInject() {
        contactsService = CcmallClient.createService(ContactsService.class);
    }
    /**
     * Both matching tasks start before the delayed adapter exists. Their refreshes are posted
     * three seconds after their saves, while initListView runs one second after this call, so the
     * adapter is built first.
     */
    @AfterViews
    void afterViews() {
        tv_title.setText(R.string.phone_contacts);
        progress.setVisibility(View.VISIBLE);
        initListView();
        matchFriend();
        matchPhones();
    }

    /**
     * Posted to the UI thread after one second. The progress view stays visible until the adapter
     * is attached.
     */
    @UiThread(delay = 1000)
    void initListView() {
        quickAdapter = new QuickAdapter<Contacts>(this, R.layout.letter_contacts_phone_item, Contacts.findContactsByFlag(ContactsType.NEW.getType())) {
            @Override
            protected void convert(BaseAdapterHelper helper, final Contacts item) {
                TextView caption = (TextView)helper.getView().findViewById(R.id.letter_contacts_phone_caption);
                // On a row view's first bind, its original caption colours are kept in the tag.
                // Later, a recycled row turned FRIENDS can restore them after an ADD or INVITE row
                // recoloured it.
                if (caption.getTag() == null) {
                    caption.setTag(caption.getTextColors());
                }
                helper.setText(R.id.letter_contacts_phone_name, item.getName());
                // The icon is hidden on every bind and shown again only for ADD, so a recycled
                // view never keeps it by mistake.
                helper.getView().findViewById(R.id.letter_contacts_phone_icon).setVisibility(View.GONE);
                if (item.getFlag().equals(ContactsType.ADD.getType())) {
                    caption.setText(getResources().getString(R.string.letter_contacts_add));
                    caption.setTextColor(getResources().getColor(R.color.letter_tab_selected_color));
                    helper.getView().findViewById(R.id.letter_contacts_phone_icon).setVisibility(View.VISIBLE);
                } else if (item.getFlag().equals(ContactsType.INVITE.getType())) {
                    caption.setText(getResources().getString(R.string.letter_contacts_invite));
                    caption.setTextColor(getResources().getColor(R.color.letter_blue));
                } else if (item.getFlag().equals(ContactsType.FRIENDS.getType())) {
                    caption.setText(getResources().getString(R.string.letter_contacts_addon));
                    caption.setTextColor((ColorStateList) caption.getTag());
                }
            }
        };

        contactsListView.setEmptyView(vEmpty);
        vEmpty.findViewById(R.id.tv_empty_contacts).setVisibility(View.VISIBLE);
        contactsListView.setAdapter(quickAdapter);
        progress.setVisibility(View.GONE);
    }

    /**
     * Like the first load, this reads the NEW selection, so rows whose flag changed are picked up
     * with their new caption.
     */
    @UiThread(delay=3000)
    void updateListView(){
        List<Contacts> contactsList = Contacts.findContactsByFlag(ContactsType.NEW.getType());
        quickAdapter.clear();
        quickAdapter.addAll(contactsList);
        quickAdapter.notifyDataSetChanged();
    }

    /**
     * Only ADD and INVITE rows react to a tap; FRIENDS rows do nothing.
     */
    @ItemClick(R.id.letter_contacts_listview)
    void itemClick(Contacts item) {
        if (item.getFlag().equals(ContactsType.ADD.getType())) {
            UIHelper.showStrangeContactsInfo(this, item.getMobilePhone());
        }
        if (item.getFlag().equals(ContactsType.INVITE.getType())) {
            UIHelper.showInviteContactsRequest(this, item);
        }
    }

    /**
     * Every contact already flagged FRIENDS is checked against the local friends by phone, and
     * only the matches are saved again. With no matches, nothing is saved and no refresh happens.
     */
    @Background
    void matchFriend() {
        List<Contacts> contactsList = Contacts.findContactsByFlag(ContactsType.FRIENDS.getType());
        ModelList<Contacts> contactsModelList = new ModelList<Contacts>();
        for (Contacts contacts : contactsList) {
            Friend friend = Friend.findByPhone(contacts.getMobilePhone());
            if (friend != null) {
                contacts.setFlag(ContactsType.FRIENDS.getType());
                contactsModelList.add(contacts);
            }
        }
        if (!contactsModelList.isEmpty()) {
            contactsModelList.saveAllAsync(new ModelList.OnAllSavedCallback() {
                @Override
                public void onAllSaved() {
                      updateListView();
                }
            });
        }
    }

    /**
     * The numbers of new contacts go to the server, and the reply sets each contact's flag.
     */
    @Background
    void matchPhones() {
        final ModelList<Contacts> newContactsList = Contacts.findNewContactsByType();
        // A null list sends no request. An empty list still sends an empty set of numbers.
        if (newContactsList != null) {

            contactsService.matchMobilePhones(new QueryParameter(getNewPhones(newContactsList)),new AbstractCallBack<Set<String>>() {

                @Override
                public void error(MyNetWorkError error) {
                    UIHelper.ToastMessage(LetterPhoneContactsActivity.this, error.errorStr);
                }

                @Override
                public void successful(Set<String> result, Response response) {
                    ModelList<ContactsLog> contactsLogs = new ModelList<ContactsLog>();
                    for (Contacts contacts : newContactsList) {
                        // Numbers in the returned set become INVITE; all others become ADD. If the
                        // set is null or empty, every contact becomes ADD.
                        if (result != null && !result.isEmpty() && result.contains(contacts.getMobilePhone())) {
                            contacts.setFlag(ContactsType.INVITE.getType());
                        } else {
                            contacts.setFlag(ContactsType.ADD.getType());
                            // Each ADD contact also gets a ContactsLog flagged ADD, with its name
                            // as the nickname, so it appears as an addable row on the new-friends
                            // screen.
                            ContactsLog contactsLog = new ContactsLog();
                            contactsLog.setMobilePhone(contacts.getMobilePhone());
                            contactsLog.setNickName(contacts.getName());
                            contactsLog.setFlag(ContactsType.ADD.getType());
                            contactsLogs.add(contactsLog);
                        }
                    }
                    // The refresh waits only on the contacts save. The ContactsLog save below has
                    // no callback and does not affect this list.
                    newContactsList.saveAllAsync(new ModelList.OnAllSavedCallback() {
                        @Override
                        public void onAllSaved() {
                            updateListView();
                        }
                    });
                    contactsLogs.saveAllAsync();
                }
            });
        }
    }

    /**
     * Builds the set of numbers sent for matching. Duplicate numbers collapse into one entry; for
     * example, three contacts where two share a number give two entries. A null list gives an
     * empty set.
     */
    private Set<String> getNewPhones(List<Contacts> list) {
        Set<String> set;
        if (list != null) {
            set = new HashSet<String>(list.size());
            for (Contacts contacts : list) {
                set.add(contacts.getMobilePhone());
            }
        } else {
            set = new HashSet<String>();
        }
        return set;
    }

    @Click(R.id.letter_header_back)
    void backClick() {
        finish();
    }
}
