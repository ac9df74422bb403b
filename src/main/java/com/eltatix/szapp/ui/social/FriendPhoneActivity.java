/*
 * Lists the phone's contacts matched against the server so the user can follow or invite them.
 * When no contacts are stored yet, it reads the device contacts, stores unseen numbers flagged
 * NEW, then sends the numbers of new contacts to the server; otherwise it shows stored NEW
 * contacts first and runs the same match. The server's reply sets each contact's flag to FRIENDS,
 * ADD or INVITE, the list is saved and then reloaded on the UI thread. Row and button clicks
 * branch on that flag to open a profile, follow, or open the invite screen.
 */
package com.eltatix.szapp.ui.social;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.FriendPhoneAdapter;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.db.Model;
import com.eltatix.szapp.db.ModelList;
import com.eltatix.szapp.enums.ContactsType;
import com.eltatix.szapp.model.Contacts;
import com.eltatix.szapp.progress.ProgressDialog;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.FriendService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.PhoneUtility;
import com.eltatix.szapp.util.UIHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@WindowFeature(Window.FEATURE_NO_TITLE)
@EActivity(R.layout.friend_phone_activity)
public class FriendPhoneActivity extends BaseActivity {
    @App
    BaseApplication application;

    @ViewById(R.id.rv_friend_phone)
    RecyclerView rvFriendPhone;
    @ViewById(R.id.letter_header_title)
    TextView tv_title;
    @ViewById(R.id.ll_friend_phone_empty)
    View llEmpty;
    private FriendPhoneAdapter friendPhoneAdapter;
    private FriendService friendService;
    /**
     * Created in afterInject so it exists before afterViews shows it; it is hidden by initListView
     * or by a failed match.
     */
    private ProgressDialog progressDialog;

    @AfterInject
    void afterInject() {
        friendService = CcmallClient.createService(FriendService.class);
        progressDialog = new ProgressDialog(this);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText("匹配手机通讯录");
        progressDialog.show();
        friendPhoneAdapter = new FriendPhoneAdapter(this);
        rvFriendPhone.setLayoutManager(new LinearLayoutManager(this));
        rvFriendPhone.setHasFixedSize(true);
        rvFriendPhone.setAdapter(friendPhoneAdapter);
        // An empty contacts table marks the first run, so device contacts are read and passed in
        // to be stored; later runs pass null, skip storing, and show the stored list before the
        // network reply arrives.
        if (Contacts.findAllSize() == 0) {
            // 首次读取手机联系人
            matchMobilePhone(PhoneUtility.getContacts(this));
        } else {
            initListView();
            matchMobilePhone(null);
        }
        initClickListener();
    }

    @UiThread
    void initListView() {
        Log.e("FriendPhoneActivity", "== initListView ==");
        // 读取通讯录
        List<Contacts> contactsList = Contacts.findContactsByFlag(ContactsType.NEW.getType());
        if (contactsList != null && !contactsList.isEmpty()) {
            friendPhoneAdapter.clean();
            friendPhoneAdapter.addAll(contactsList);
            llEmpty.setVisibility(View.GONE);
            rvFriendPhone.setVisibility(View.VISIBLE);
        } else {
            friendPhoneAdapter.clean();
            llEmpty.setVisibility(View.VISIBLE);
            rvFriendPhone.setVisibility(View.GONE);
        }
        // Both branches reach here, so the dialog opened in afterViews closes after a successful
        // match.
        progressDialog.hide();
    }

    private void initClickListener() {
        friendPhoneAdapter.setOnRecyclerViewListener(new FriendPhoneAdapter.OnRecyclerViewListener() {

            @Override
            public void onItemClick(Contacts contacts) {
                // ADD or FRIENDS opens the profile screen keyed by mobile number and INVITE opens
                // the invite screen; any other flag, such as NEW, does nothing on a row click.
                if (contacts.getFlag().equals(ContactsType.ADD.getType()) || contacts.getFlag().equals(ContactsType.FRIENDS.getType())) {
                    // 跳转到详细页面
                    FriendInfoActivity_.intent(FriendPhoneActivity.this).memberIdOrMobilePhone(contacts.getMobilePhone()).start();
                }
                if (contacts.getFlag().equals(ContactsType.INVITE.getType())) {
                    // 邀请
                    FriendInviteActivity_.intent(FriendPhoneActivity.this).contacts(contacts).start();
                }
            }

            @Override
            public void onBtnClick(Contacts contacts) {
                // Only ADD sends a follow request from the button; a FRIENDS contact's button does
                // nothing.
                if (contacts.getFlag().equals(ContactsType.ADD.getType())) {
                    // 关注
                    attend(contacts);
                }
                if (contacts.getFlag().equals(ContactsType.INVITE.getType())) {
                    // 邀请
                    FriendInviteActivity_.intent(FriendPhoneActivity.this).contacts(contacts).start();
                }
            }
        });
    }

    @Background
    void attend(final Contacts contacts) {
        friendService.attend(new QueryParameter(contacts.getMobilePhone()), new AbstractCallBack<Boolean>() {

            @Override
            public void successful(Boolean isFriend, Response response) {
                // A null or false reply leaves the flag unchanged and shows nothing; true marks
                // the contact FRIENDS, and the list is redrawn with a toast only after the save
                // finishes.
                if (isFriend != null && isFriend) {
                    contacts.setFlag(ContactsType.FRIENDS.getType());
                    contacts.saveAsync(new Model.OnSavedCallback() {

                        @Override
                        public void onSaved() {
                            friendPhoneAdapter.notifyDataSetChanged();
                            UIHelper.ToastMessage(FriendPhoneActivity.this, "关注成功");
                        }
                    });
                }
            }

            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(FriendPhoneActivity.this, error.errorStr);
            }
        });
    }

    /**
     * Runs off the UI thread because storing contacts and querying the database block.
     */
    @Background
    void matchMobilePhone(List<Contacts> contactsList) {
        Log.e("FriendPhoneActivity", "== matchMobilePhone ==");
        //最初
        if (contactsList != null && !contactsList.isEmpty()) {
            contrastMobilePhone(contactsList);
        }
        // The contacts to match are read back from the database, so later runs, which store
        // nothing, still send a request.
        final ModelList<Contacts> newContactsList = Contacts.findNewContactsByType();
        friendService.matchMobilePhone(new QueryParameter(getNewPhones(newContactsList)), new AbstractCallBack<Map<String, Boolean>>() {
            @Override
            public void successful(Map<String, Boolean> map, Response response) {
                // A number missing from the reply, or any number when the map is null or empty,
                // becomes INVITE; true becomes FRIENDS and false becomes ADD. For example, reply
                // {A: true, B: false} with contacts A, B, C gives FRIENDS, ADD, INVITE.
                for (Contacts c : newContactsList) {
                    // The member's own number is skipped and keeps its previous flag.
                    if (application.getMemberModel().getMobilePhone().equals(c.getMobilePhone())) {
                        continue;
                    }
                    if (map == null || map.isEmpty() || !map.containsKey(c.getMobilePhone())) {
                        c.setFlag(ContactsType.INVITE.getType());
                        continue;
                    }
                    if (map.get(c.getMobilePhone())) {
                        c.setFlag(ContactsType.FRIENDS.getType());
                    } else {
                        c.setFlag(ContactsType.ADD.getType());
                    }
                }
                // The list is reloaded only after every save finishes, so initListView reads the
                // updated flags.
                newContactsList.saveAllAsync(new ModelList.OnAllSavedCallback() {

                    @Override
                    public void onAllSaved() {
                        initListView();
                    }
                });
            }

            @Override
            public void error(MyNetWorkError error) {
                // Hidden here because initListView, which normally hides the dialog, is not
                // reached on failure.
                progressDialog.hide();
                UIHelper.ToastMessage(FriendPhoneActivity.this, error.errorStr);
            }
        });
    }

    /**
     * Saves each device contact whose number is not yet stored, flagged NEW; numbers already
     * stored keep their row and flag. Saves are synchronous, so this runs only inside the
     * background match.
     */
    private void contrastMobilePhone(List<Contacts> contactsList) {
        for (Contacts c : contactsList) {
            Contacts contacts = Contacts.findByNumber(c.getMobilePhone());
            if (contacts == null) {
                c.setFlag(ContactsType.NEW.getType());
                c.save();
            }
        }
    }

    /**
     * A set sends each number once, and a null list yields an empty set rather than null. For
     * example, contacts X, Y, X give {X, Y}.
     */
    private Set<String> getNewPhones(ModelList<Contacts> newContactsList) {
        Set<String> phoneSet;
        if (newContactsList != null) {
            phoneSet = new HashSet<String>(newContactsList.size());
            for (Contacts c : newContactsList) {
                phoneSet.add(c.getMobilePhone());
            }
        } else {
            phoneSet = new HashSet<String>();
        }
        return phoneSet;
    }

    @Click(R.id.iv_title_back)
    void backClick() {
        finish();
    }
}
