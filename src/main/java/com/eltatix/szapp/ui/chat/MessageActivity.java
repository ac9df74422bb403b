/*
 * Customer chat screen between a member and one shop's merchant, using XMPP for live messages and
 * the chat service for stored history. On start it logs in and opens the chat in the background,
 * asks whether the merchant is online, attaches the adapter and loads the newest ten history
 * messages. Pulling down or tapping the more tip loads the next older page. Incoming normal
 * stanzas carry JSON commands that switch the online flag or, on "accepted", answer with the
 * product. Chat stanzas become left-hand bubbles. Leaving disconnects XMPP.
 */
package com.eltatix.szapp.ui.chat;

import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.ChatMessageAdapter;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.ChatMessageModel;
import com.eltatix.szapp.model.MessageParameterModel;
import com.eltatix.szapp.model.altering.ChatListViewModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.ChatService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.ClearEditText;
import com.eltatix.szapp.xmpp.ChatNormalModel;
import com.eltatix.szapp.xmpp.XmppConnectionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.DrawableRes;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import retrofit.client.Response;

@EActivity(R.layout.message)
 @WindowFeature(Window.FEATURE_NO_TITLE)
public class MessageActivity extends BaseActivity {
    /**
     * Intent extra supplying the shop name and id, the merchant id and the optional product data
     * used for the product card.
     */
    @Extra
    MessageParameterModel mpm;

    @ViewById(R.id.header_title)
    TextView tv_title;

    /**
     * Avatar drawable handed to the adapter when it is created.
     */
    @DrawableRes(R.drawable.live_chat_icon)
    Drawable customerIcon;

    @ViewById(R.id.clt_chat_message)
    ClearEditText chatMessage;

    @ViewById(R.id.btn_submit_chat)
    Button btn_submit_chat;

    private ChatService chatService;

    /**
     * Created by onInitConnect on a background thread. While it is null the send button stays
     * disabled.
     */
    private Chat chat;

    /**
     * The first list is handed to the adapter in showAdapter. Each history page then reassigns
     * this field to a fresh list and passes it through addHistoryMsgList instead of editing the
     * first list.
     */
    private List<ChatListViewModel> chatListViewModels;

    private ChatMessageAdapter adapter;
    @ViewById(R.id.no_more_message_tip)
    TextView no_more_message_tip;

    @ViewById(R.id.more_message_tip)
    TextView more_message_tip;

    /**
     * Datetime of the last message in the most recent non-empty history page, used as beforeDate
     * for the next page. It is null until then, so the first older-page request uses the current
     * time.
     */
    private Long datetime;

    /**
     * Last history message seen, kept across pages to decide where day separators go. It is reset
     * to null once an empty page has emitted the closing time item.
     */
    private ChatMessageModel lastChatMessageModel;

    private PullToRefreshListView listView;

    /**
     * Written by presence stanzas and by the isOnline query, and read by setBtnSubmitType.
     */
    private Boolean isOnLine = false;

    @App
    BaseApplication application;

    /**
     * Makes sure the product card is added only once, with the first history page.
     */
    private boolean isFirst = true;

    /**
     * The list is created in the constructor so it exists before injection and before afterViews
     * hands it to the adapter.
     */
    public MessageActivity() {
        chatListViewModels = new ArrayList<>();
    }

    @AfterInject
    void afterInject(){
        chatService = CcmallClient.createService(ChatService.class);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText(mpm.getShopName());
        listView = (PullToRefreshListView)findViewById(R.id.ptrlv_message);
        // The connect and online-state calls are background methods, so they return at once and
        // the adapter and history steps go ahead without waiting for the login.
        onInitConnect();
        getOnlineState();
        showAdapter();
        bindEvent();
        // First page: up to ten messages older than the current time.
        getFindChatLog(mpm.getShopId(), 10, new Date().getTime());
    }

    @UiThread
    void showAdapter() {
        adapter = new ChatMessageAdapter(this, chatListViewModels, customerIcon);
        listView.getRefreshableView().setAdapter(adapter);
    }

    //设置商品信息
    void setProductInfo() {
        // Product card item tagged VALUE_PRODUCT_TEXT, built from the product fields of the extra.
        ChatListViewModel cm = new ChatListViewModel();
        cm.setProductImageUrl(mpm.getProductImageUrl());
        cm.setProductPrice(mpm.getProductPrice());
        cm.setProductName(mpm.getProductName());
        cm.setProductId(mpm.getProductId());
        cm.setTag(ChatMessageAdapter.VALUE_PRODUCT_TEXT);
        // At call time this field holds the page list that getFindChatLog is building, so the card
        // is delivered together with that page.
        chatListViewModels.add(cm);
    }

    private class MyMessageListener implements ChatMessageListener {

        @Override
        public void processMessage(Chat chat, final Message message) {
            Log.e("", "--------------------监听消息-------------------");
            Log.e("", "From：" + message.getFrom() + "，To：" + message.getTo() + "，Type：" + message.getType());
            Log.e("", "body：" + message.getBody());
            // Normal stanzas hold JSON commands, chat stanzas hold text, and every other type is
            // ignored.
            switch (message.getType()) {
                case normal:
                    // The body is parsed into a ChatNormalModel whose name selects the action.
                    ChatNormalModel model = new Gson().fromJson(message.getBody(),ChatNormalModel.class);
                    if (model.getName().equals("online")) {
                        isOnLine = true;
                        setOnlineTip();
                        Log.e("", "客服上线...");
                    }
                    if (model.getName().equals("offline")) {
                        isOnLine = false;
                        setOfflineTip();
                        Log.e("", "客服离线...");
                    }
                    if (model.getName().equals("accepted")) {
                        Log.e("", "客服请求商品信息...");
                        // The reply goes back to the sender as a normal stanza whose JSON body is
                        // an updateSource command. Example: a product id of 42 gives the args
                        // sourceType=PRODUCT and sourceId="42".
                        Message msg = new Message();
                        msg.setTo(message.getFrom());
                        msg.setType(Message.Type.normal);

                        ChatNormalModel normalModel = new ChatNormalModel();
                        normalModel.setName("updateSource");
                        normalModel.setArgs(new HashMap<String, String>(){{
                            put("sourceType", "PRODUCT");
                            put("sourceId", "" + mpm.getProductId());
                        }});
                        String result = new Gson().toJson(normalModel);
                        Log.e("", "json消息：" + result);
                        msg.setBody(result);
                        Log.e("", "发送商品信息：" + msg.toXML());
                        try {
                            // A failed send is only printed; nothing is retried and the screen is
                            // not told.
                            XmppConnectionManager.getInstance().getConnection().sendStanza(msg);
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case chat:
                    // Incoming text is appended as a left bubble with an empty face icon.
                    updateChatUI(message.getBody(), ChatMessageAdapter.VALUE_LEFT_TEXT, "");
                    break;
                default:
                    break;
            }
        }

    }

    @Background
    void onInitConnect() {
        XMPPTCPConnection connection = XmppConnectionManager.getInstance()
                .getConnection();

        // Logs in as "member_" plus the member id, using the password stored under the "password"
        // key (empty string if none), with the shop id as the third argument.
        XmppConnectionManager.getInstance().login("member_" + application.getMemberId(), SharedPrefsUtil.getStringValue(this,"password",""),mpm.getShopId() + "");
        // The chat partner is built from "merchant_" plus the merchant id. Every message of this
        // chat is routed to MyMessageListener.
        chat = ChatManager.getInstanceFor(connection).createChat("merchant_" + mpm.getMerchantId() + "@im.example", new MyMessageListener());
        // Re-checks the send button now that chat is no longer null.
        setBtnSubmitType();
    }

    @Background
    void getOnlineState() {
        // The presence query is keyed by "merchant_" plus the shop id. On error the callback does
        // nothing, so isOnLine keeps its previous value.
        chatService.isOnline(new QueryParameter("merchant_" + mpm.getShopId()), new AbstractCallBack<Boolean>() {
            @Override
            public void successful(Boolean flag, Response response) {
                isOnLine = flag;
                if (flag) {
                    Log.e("", "客服已在线");
                } else {
                    Log.e("", "客服不在线");
                }
            }

            @Override
            public void error(MyNetWorkError error) {

            }
        });
    }

    @Background
    void getFindChatLog(int id, int pageSize, Long beforeDate) {
        Log.e("", "查询历史记录");
        chatService.findChatLog(new QueryParameter(id, pageSize, beforeDate), new AbstractCallBack<List<ChatMessageModel>>() {
            @Override
            public void successful(List<ChatMessageModel> chatMessageModels, Response response) {
                // Each page is built into a fresh list.
                chatListViewModels = new ArrayList<ChatListViewModel>();
                // Null or empty page: if earlier messages exist, one time item with the last
                // message's datetime closes the final day's run and the tracker is reset. Then the
                // no-more tip is shown and the more tip hidden.
                if (chatMessageModels == null || chatMessageModels.size() == 0) {
                    if (lastChatMessageModel != null) {
                        ChatListViewModel timecm = new ChatListViewModel();
                        timecm.setTag(ChatMessageAdapter.VALUE_TIME_TEXT);
                        timecm.setDatetime(lastChatMessageModel.getDatetime());
                        chatListViewModels.add(timecm);
                        adapter.addHistoryMsgList(chatListViewModels);
                        lastChatMessageModel = null;
                    }
                    no_more_message_tip.setVisibility(View.VISIBLE);
                    more_message_tip.setVisibility(View.GONE);
                } else {
                    // The last element's datetime becomes the next beforeDate. Example: if this
                    // page ends with a message at time 1000, the next request asks for messages
                    // before 1000.
                    datetime = chatMessageModels.get(chatMessageModels.size() - 1).getDatetime();
                    for (ChatMessageModel chatMessageModel : chatMessageModels) {
                        ChatListViewModel cm = new ChatListViewModel();
                        // Messages sent by the member go on the right and the others on the left.
                        cm.setTag(chatMessageModel.isFromMember() ? ChatMessageAdapter.VALUE_RIGHT_TEXT : ChatMessageAdapter.VALUE_LEFT_TEXT);
                        cm.setText(chatMessageModel.getText());
                        cm.setDatetime(chatMessageModel.getDatetime());
                        cm.setChatFace(chatMessageModel.getChatFace());
                        //如果消息不在同一天，就加一条显示时间的数据
                        if (lastChatMessageModel != null) {
                            // Example: if the previous message fell on day A and this one on day
                            // B, a time item carrying the previous message's datetime is added
                            // before this message's bubble. Because the tracker survives between
                            // calls, a separator can also appear at a page boundary.
                            if (!StringUtils.isSameDayOfMillis(chatMessageModel.getDatetime(), lastChatMessageModel.getDatetime())) {
                                ChatListViewModel timecm = new ChatListViewModel();
                                timecm.setTag(ChatMessageAdapter.VALUE_TIME_TEXT);
                                timecm.setDatetime(lastChatMessageModel.getDatetime());
                                chatListViewModels.add(chatListViewModels.size(), timecm);
                            }
                            lastChatMessageModel = chatMessageModel;
                        } else {
                            lastChatMessageModel = chatMessageModel;
                        }

                        chatListViewModels.add(cm);
                    }
                    // Only the no-more tip is hidden here; the more tip's visibility is left as it
                    // was.
                    no_more_message_tip.setVisibility(View.GONE);
                }

                // The product card is added only on the first load and only when a product id was
                // passed in.
                if(mpm.getProductId() != null && isFirst){
                    setProductInfo();
                    isFirst = false;
                }
                adapter.addHistoryMsgList(chatListViewModels);
            }

            @Override
            public void error(MyNetWorkError error) {

            }
        });
    }

    private void bindEvent() {
        // Refresh is only possible by pulling from the start of the list.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("下拉加载历史消息");
        endLabels.setReleaseLabel("放开以刷新");
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the current time of day.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最近刷新时间" + label);

                // Asks for the next older page. onRefreshComplete is called right away because the
                // fetch runs in the background and is not awaited.
                getFindChatLog(mpm.getShopId(),10,datetime != null ? datetime : new Date().getTime());
                listView.onRefreshComplete();
            }
        });
    }

    @AfterTextChange(R.id.clt_chat_message)
    void afterTextChange() {
        // Every edit re-checks whether sending is allowed.
        setBtnSubmitType();
    }

    @Click(R.id.btn_submit_chat)
    void sendChatClickListener() {
        // The text is trimmed, so input made only of whitespace counts as empty.
        String msg = chatMessage.getText().toString().trim();
        if (!StringUtils.isBlank(msg)) {
            try {
                // The message is sent before the UI is updated. If the send throws, no bubble is
                // added and the text stays in the box.
                chat.sendMessage(msg);
                // Own messages are shown as right bubbles with the member's head image.
                updateChatUI(msg,ChatMessageAdapter.VALUE_RIGHT_TEXT,application.getMemberModel().getHeadImageUrl());
                chatMessage.setText("");
                listView.requestFocus();
                listView.getRefreshableView().setSelection(listView.getHeight());
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        } else {
            UIHelper.ToastMessage(this, "不能发送空内容！");
        }
    }

    /**
     * REUSE runs the method at once when already on the UI thread, and otherwise posts it there.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setBtnSubmitType() {
        // Sending is allowed only when the box has text, the merchant is marked online and the
        // chat has been created.
        if (!chatMessage.isEmpty() && isOnLine && chat != null) {
            btn_submit_chat.setEnabled(true);
            btn_submit_chat.setTextColor(getResources().getColor(R.color.white));
            btn_submit_chat.setBackgroundResource(R.drawable.letter_confirm_btn);
        } else {
            btn_submit_chat.setEnabled(false);
            btn_submit_chat.setTextColor(getResources().getColor(R.color.font_grey_color));
            btn_submit_chat.setBackgroundResource(R.drawable.message_confirm_btn);
        }
    }

    //修改UI线程
    @UiThread
    void updateChatUI(String message, int tag, String faceIcon) {
        ChatListViewModel cListViewModel = new ChatListViewModel();
        cListViewModel.setText(message);
        cListViewModel.setTag(tag);
        cListViewModel.setChatFace(faceIcon);
        // A live bubble is stamped with the current time, not a server time.
        cListViewModel.setDatetime(new Date().getTime());
        adapter.addItemNotifyChange(cListViewModel);
    }

    @UiThread
    void setOnlineTip() {
        UIHelper.ToastMessage(this, "客服已上线!");
        setBtnSubmitType();
    }

    @UiThread
    void setOfflineTip() {
        ChatListViewModel cListViewModel = new ChatListViewModel();
        // The offline notice is an item with only a tag and no text.
        cListViewModel.setTag(ChatMessageAdapter.VALUE_OFFLINE_TEXT);
        adapter.addItemNotifyChange(cListViewModel);
        setBtnSubmitType();
    }

    @Click(R.id.header_back_btn)
    void backListener() {
        // Disconnects the shared XMPP connection before closing; the system back press is routed
        // here as well.
        XmppConnectionManager.getInstance().disconnect();
        finish();
    }

    @Click(R.id.more_message_tip)
    void getHistoryMessage() {
        // Same paging as a pull-down: the next older page, or messages before now if no page has
        // arrived yet.
        getFindChatLog(mpm.getShopId(), 10, datetime != null ? datetime : new Date().getTime());
    }

    @Override
    public void onBackPressed() {
        backListener();
    }

}
