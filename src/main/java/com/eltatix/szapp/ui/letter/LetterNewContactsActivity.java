/*
 * Lists friend-request records (ContactsLog rows) from the local database and keeps them in step
 * with the server. On each resume, loadRelate fetches the requests made since the stored
 * "newFriendTime" mark, merges them into local rows and refreshes the list. Each row's flag (ADD,
 * REQUEST_ME, ME_REQUEST, SUCCESS) decides its caption, its button, the screen an item click opens
 * and how a long-press deletion is carried out. Every change ends in updateListView, which reloads
 * all rows from the database rather than editing the adapter in place.
 */
package com.eltatix.szapp.ui.letter;

import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.db.ModelList;
import com.eltatix.szapp.enums.ActivityFlag;
import com.eltatix.szapp.enums.ContactsType;
import com.eltatix.szapp.model.Contacts;
import com.eltatix.szapp.model.ContactsLog;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.ContactsService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseFragment;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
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

@EActivity(R.layout.letter_contacts_listview)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LetterNewContactsActivity extends BaseFragment {

    @ViewById(R.id.letter_header_title)
    TextView tv_title;

    @ViewById(R.id.letter_header_right_del)
    ImageView iv_del;


    @ViewById(R.id.letter_contacts_listview)
    ListView listView;

    @ViewById(R.id.letter_contacts_empty)
    View vEmpty;

    @ViewById(R.id.custom_progress)
    View progress;

    private QuickAdapter<ContactsLog> quickAdapter;

    @App
    BaseApplication application;

    private ContactsService contactsService;

    private LetterSimpleDialog lsd;


    /**
     * Runs on every return to the screen, not just the first, so requests that arrived while
     * another screen was open are picked up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadRelate();
    }

    @AfterInject
    void afterInject(){
        contactsService = CcmallClient.createService(ContactsService.class);
    }


    /**
     * AndroidAnnotations calls this once the layout is bound, which is before onResume, so the
     * views exist before any loading starts.
     */
    @AfterViews
    void afterViews() {
        tv_title.setText("新的好友");
        iv_del.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        initListView();
    }

    /**
     * Posted to the UI thread one second later. updateListView is always posted three seconds
     * after its own call, and that call comes after this one, so the adapter normally exists
     * before any refresh runs.
     */
    @UiThread(delay = 1000)
    void initListView() {
        // The adapter starts with every stored ContactsLog; convert runs once for each row the
        // list draws.
        quickAdapter = new QuickAdapter<ContactsLog>(this, R.layout.letter_new_contacts_item, ContactsLog.findAll()) {
            @Override
            protected void convert(BaseAdapterHelper helper, final ContactsLog item) {
                helper.setText(R.id.letter_new_contacts_name, item.getNickName());
                ImageView iv_face = (ImageView) helper.getView().findViewById(R.id.letter_new_contacts_face);
                TextView tv_remark = (TextView) helper.getView().findViewById(R.id.letter_new_contacts_remark);
                TextView tv_flag = (TextView) helper.getView().findViewById(R.id.letter_new_contacts_flag);
                Button button = (Button) helper.getView().findViewById(R.id.letter_new_contacts_btn);

                // Row views are recycled, so the remark is cleared first; otherwise a row with no
                // matching case would keep the previous row's text.
                tv_remark.setText("");
                // Order of precedence: a server remark wins; then, if the row has a phone number,
                // the matching phone contact's name; then, with neither, a fixed request note only
                // for REQUEST_ME rows. A row with a phone number but no matching contact stays
                // blank.
                if (StringUtils.isBlank(item.getRemark())) {
                    if (StringUtils.isBlank(item.getMobilePhone())) {
                        if (item.getFlag().equals(ContactsType.REQUEST_ME.getType())) {
                            tv_remark.setText("对方请求添加你为朋友");
                        }
                    } else {
                        Contacts contacts = Contacts.findByNumber(item.getMobilePhone());
                        if (contacts != null)
                            tv_remark.setText("手机联系人:" + contacts.getName());
                    }
                } else {
                    tv_remark.setText(item.getRemark());
                }

                if (StringUtils.isBlank(item.getHeadImageUrl())) {
                    iv_face.setImageResource(R.drawable.contacts_default_face);
                } else {
                    ImageUtil.loadImage(LetterNewContactsActivity.this, item.getHeadImageUrl(), iv_face);
                }

                // Only ADD and REQUEST_ME rows get a button; the other two show a status text
                // instead. Visibility is set in every case because the views are recycled.
                switch (ContactsType.getValues(item.getFlag())) {
                    case ADD:
                        button.setVisibility(View.VISIBLE);
                        tv_flag.setVisibility(View.GONE);
                        button.setText("添加");
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIHelper.showStrangeContactsInfo(LetterNewContactsActivity.this, item.getMobilePhone(), item);
                            }
                        });
                        break;
                    case REQUEST_ME:
                        button.setVisibility(View.VISIBLE);
                        tv_flag.setVisibility(View.GONE);
                        button.setText("接受");
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                acceptFriendRequest(item);
                            }
                        });
                        break;
                    case ME_REQUEST:
                        button.setVisibility(View.GONE);
                        tv_flag.setVisibility(View.VISIBLE);
                        tv_flag.setText("等待验证");
                        break;
                    case SUCCESS:
                        button.setVisibility(View.GONE);
                        tv_flag.setVisibility(View.VISIBLE);
                        tv_flag.setText("已添加");
                        break;
                }

            }
        };

        // The empty view, with its shortcut to phone contacts, is shown whenever the adapter holds
        // no rows.
        listView.setEmptyView(vEmpty);
        vEmpty.findViewById(R.id.btn_empty_contacts).setVisibility(View.VISIBLE);
        listView.setAdapter(quickAdapter);
        progress.setVisibility(View.GONE);
    }

    /**
     * A tap opens a different screen per flag. ADD opens the stranger screen by phone number;
     * every other case uses the other side's member id, turned into a string.
     */
    @ItemClick(R.id.letter_contacts_listview)
    void itemClick(ContactsLog item) {

        switch (ContactsType.getValues(item.getFlag())) {
            case ADD:
                UIHelper.showStrangeContactsInfo(this, item.getMobilePhone(), item);
                break;
            case REQUEST_ME:
                UIHelper.showAcceptContactsInfo(this, ""+item.getOtherSideId());
                break;
            case ME_REQUEST:
                // ME_REQUEST opens the stranger info screen and also passes the flag along, so
                // that screen knows this user is the one who sent the request.
                LetterContactsInfoActivity_.intent(this)
                        .memberId("" + item.getOtherSideId())
                        .flag(ActivityFlag.STRANGE_MEMBER)
                        .merequest(ContactsType.getValues(item.getFlag()))
                        .start();
                break;
            case SUCCESS:
                UIHelper.showContactsInfo(this, "" + item.getOtherSideId());
                break;
        }
    }

    /**
     * Asks for confirmation before deleting one row; how the deletion is done depends on the row's
     * flag.
     */
    @ItemLongClick(R.id.letter_contacts_listview)
    void itemLongClick(final ContactsLog item){
        lsd = LetterSimpleDialog_.builder().title("删除:" + item.getNickName() + "?")
                .build();
        lsd.setNegativeBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lsd.getDialog().dismiss();
            }
        });
        lsd.setPositiveBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ADD and SUCCESS rows exist only locally, so they are deleted straight away. The
                // two pending-request cases must first be withdrawn on the server.
                switch (ContactsType.getValues(item.getFlag())){
                    case ADD:
                        item.delete();
                        updateListView();
                        break;
                    case SUCCESS:
                        item.delete();
                        updateListView();
                        break;
                    // The argument order is (requester, recipient). For REQUEST_ME the other side
                    // asked this member, so the other side goes first; ME_REQUEST reverses it.
                    case REQUEST_ME:
                        deleteFriendRequest(item,item.getOtherSideId(),application.getMemberId());
                        break;
                    case ME_REQUEST:
                        deleteFriendRequest(item,application.getMemberId(),item.getOtherSideId());
                        break;
                }
                // The dialog closes at once, even while a server deletion is still pending; that
                // row disappears only when the server reports success.
                lsd.getDialog().dismiss();
            }
        });
        lsd.show(getSupportFragmentManager().beginTransaction(), "");
    }


    /**
     * Runs off the UI thread. The local row is removed only after the server accepts the deletion;
     * on error a toast is shown and the row stays.
     */
    @Background
    void deleteFriendRequest(final ContactsLog item,int requesterId,int recipientId){
        contactsService.deleteFriendRequest(new QueryParameter(requesterId, recipientId),new AbstractCallBack<Object>() {
            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(LetterNewContactsActivity.this, error.errorStr);
            }
            @Override
            public void successful(Object o, Response response) {
            item.delete();
            updateListView();
            }

        });
    }

    /**
     * Always posted to the UI thread, three seconds after each call, so background callbacks may
     * call it. It reloads every row from the database, so rows saved or deleted in that time
     * appear.
     */
    @UiThread(delay = 3000)
    void updateListView() {
        quickAdapter.replaceAll(ContactsLog.findAll());
    }

    /**
     * Fetches only the requests newer than the stored mark. With no mark stored yet it sends 0,
     * which asks for everything.
     */
    @Background
    void loadRelate() {
        contactsService.findRelateRequestFriends(new QueryParameter(SharedPrefsUtil.getLongValue(this, "newFriendTime", 0)),
                new AbstractCallBack<List<Map<String, String>>>() {
                    @Override
                    public void error(MyNetWorkError error) {
                        UIHelper.ToastMessage(LetterNewContactsActivity.this, error.errorStr);
                    }
                    @Override
                    public void successful(List<Map<String, String>> result, Response response) {
                        // An empty or null result writes nothing, but the header below is still
                        // read, so the mark moves forward even when nothing is new.
                        if (result != null && !result.isEmpty()) {
                            ModelList<ContactsLog> contactsLogs = new ModelList<ContactsLog>();
                            for (Map<String, String> map : result) {
                                contactsLogs.add(setContactsLog(map));
                            }
                            // The list is refreshed only after every row has been saved, so the
                            // reload sees all of them.
                            contactsLogs.saveAllAsync(new ModelList.OnAllSavedCallback() {
                                @Override
                                public void onAllSaved() {
                                    updateListView();
                                }
                            });
                        }
                        // The server's Timestamp-Before header, the server time its answer was
                        // made at, becomes the lower bound of the next query.
                        for (Header header : response.getHeaders()) {
                            if ("Timestamp-Before".equalsIgnoreCase(header.getName())) {
                                SharedPrefsUtil.putLongValue(LetterNewContactsActivity.this, "newFriendTime", Long.parseLong(header.getValue()));
                            }
                        }
                    }
                });
    }

    /**
     * Turns one server map into a ContactsLog, reusing the stored row for the same person and
     * direction if one exists. Example: {"id":"42","active":"true"} with no "mobilePhone" looks up
     * side 42 with an empty phone and flag REQUEST_ME.
     */
    private ContactsLog setContactsLog(Map<String, String> map) {
        // A missing or non-numeric "id" makes parseInt throw NumberFormatException.
        int sideId = Integer.parseInt(map.get("id"));
        // "active" true means the other side sent the request (REQUEST_ME). A missing or other
        // value parses as false and gives ME_REQUEST.
        boolean active = Boolean.parseBoolean(map.get("active"));
        // An empty string, not null, when the phone is absent, so the lookup and the stored row
        // both use "".
        String mobilePhone = "";
        if (map.containsKey("mobilePhone")) {
            mobilePhone = map.get("mobilePhone");
        }
        ContactsLog contactsLog = ContactsLog.findByFlag(sideId, mobilePhone, active ? ContactsType.REQUEST_ME.getType() : ContactsType.ME_REQUEST.getType());
        // Name, id, phone, flag and head image are set only on new rows; existing rows keep their
        // stored values.
        if (contactsLog == null) {
            contactsLog = new ContactsLog();
            contactsLog.setNickName(map.get("nickname"));
            contactsLog.setOtherSideId(sideId);
            contactsLog.setMobilePhone(mobilePhone);
            contactsLog.setFlag(active ? ContactsType.REQUEST_ME.getType() : ContactsType.ME_REQUEST.getType());
            if (map.containsKey("headImageUrl")) {
                contactsLog.setHeadImageUrl(map.get("headImageUrl"));
            }
        }
        // The remark is overwritten every time, even with null when the map has no "remark" key.
        contactsLog.setRemark(map.get("remark"));
        return contactsLog;
    }

    /**
     * Starts from the REQUEST_ME row's button. On success the row becomes SUCCESS and is saved,
     * the contact's info screen opens, and then the list refreshes.
     */
    @Background
    void acceptFriendRequest(final ContactsLog item) {
        contactsService.acceptFriendRequest(new QueryParameter(item.getOtherSideId()), new AbstractCallBack<Object>() {
            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(LetterNewContactsActivity.this, error.errorStr);
            }

            @Override
            public void successful(Object o, Response response) {
                item.setFlag(ContactsType.SUCCESS.getType());
                item.save();
                UIHelper.showContactsInfo(LetterNewContactsActivity.this, Integer.toString(item.getOtherSideId()));
                updateListView();
            }
        });
    }

    /**
     * Sends a request by phone number. On success the row turns into ME_REQUEST, so it later shows
     * the waiting status.
     */
    @Background
    void sendFriendRequest(final ContactsLog item) {
        contactsService.requestToBeFriend(new QueryParameter(item.getMobilePhone(), null), new AbstractCallBack<Object>() {
            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(LetterNewContactsActivity.this, error.errorStr);
            }

            @Override
            public void successful(Object o, Response response) {
                item.setFlag(ContactsType.ME_REQUEST.getType());
                item.save();
                UIHelper.ToastMessage(LetterNewContactsActivity.this, "请求发送成功，请耐心等待！");
                updateListView();
            }
        });
    }

    /*
    删除所有关联的请求
     */
    @Click(R.id.letter_header_right_del)
    void deAllFriendRequest() {
        // Clears every request tied to this member, on the server and then in the local table.
        lsd = LetterSimpleDialog_.builder().title("全部删除").message("是否确认删除所有添加朋友信息？").build();
        lsd.setNegativeBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lsd.getDialog().dismiss();
            }
        });
        lsd.setPositiveBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local rows are deleted only once the server succeeds. On error a toast is shown
                // and the dialog stays open.
                contactsService.deleteRelatedFriendRequests(new QueryParameter(), new AbstractCallBack<Integer>() {
                    @Override
                    public void error(MyNetWorkError error) {
                        UIHelper.ToastMessage(LetterNewContactsActivity.this, error.errorStr);
                    }

                    @Override
                    public void successful(Integer integer, Response response) {
                        // Deletion is asynchronous. The reload comes three seconds later and sees
                        // whatever rows remain by then.
                        ContactsLog.findAll().deleteAllAsync();
                        lsd.getDialog().dismiss();
                        updateListView();
                    }
                });
            }
        });

        lsd.show(getSupportFragmentManager().beginTransaction(), "");
    }

    /**
     * Shown only through the empty view, so it leads to phone contacts when there are no requests.
     */
    @Click(R.id.btn_empty_contacts)
    void emptyContactsClick(){
         UIHelper.showPhoneContacts(this);
    }


    @Click(R.id.letter_header_back)
    void backClick() {
        finish();
    }
}
