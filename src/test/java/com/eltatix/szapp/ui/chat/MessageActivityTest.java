package com.eltatix.szapp.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.enums.ChatSourceType;
import com.eltatix.szapp.model.MessageParameterModel;
import com.eltatix.szapp.model.altering.ChatListViewModel;
import com.eltatix.szapp.util.Md5Encrypter;
import com.eltatix.szapp.util.UIHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.ChatServer;

/** J25: chat with the merchant, through prosody serving the app's XMPP hosts on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    private static ChatServer chat;

    @BeforeClass
    public static void startChat() {
        chat = ChatServer.start();
        chat.register("member_1", "chat.example", Md5Encrypter.md5("123456"));
        chat.register("merchant_101", "im.example", "merchant-secret");
    }

    @AfterClass
    public static void stopChat() {
        chat.stop();
    }

    @Before
    public void fresh() {
        server.pointApp();
        server.backend().chat(chat);
    }

    @Test
    public void memberAndMerchantTalk() throws Exception {
        BlockingQueue<Message> toMerchant = new LinkedBlockingQueue<>();
        XMPPTCPConnection merchant = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost("im.example").setPort(5222).setServiceName("im.example")
                .setUsernameAndPassword("merchant_101", "merchant-secret").build());
        merchant.connect().login();
        List<Chat> chats = new ArrayList<>();
        ChatManager.getInstanceFor(merchant).addChatListener((created, local) -> {
            chats.add(created);
            created.addMessageListener((c, message) -> toMerchant.add(message));
        });
        try {
            server.logIn();
            MessageParameterModel shop = new MessageParameterModel();
            shop.setShopId(1);
            shop.setMerchantId(101);
            shop.setShopName("潮流服饰店");
            shop.setChatSourceType(ChatSourceType.SHOP);
            Activity from = Robolectric.setupActivity(Activity.class);
            UIHelper.showMessageActivity(from, shop);
            MessageActivity screen = Robolectric.buildActivity(MessageActivity_.class,
                    shadowOf(from).getNextStartedActivity()).setup().get();
            ListView list = ((PullToRefreshListView) screen.findViewById(R.id.ptrlv_message)).getRefreshableView();
            server.settleUntil(() -> texts(list).contains("有的，今天下单明天发货。"));
            assertEquals("the history, oldest first", "好的，谢谢。", texts(list).get(texts(list).size() - 1));

            EditText input = (EditText) screen.findViewById(R.id.clt_chat_message);
            screen.findViewById(R.id.btn_submit_chat).performClick();
            assertEquals("不能发送空内容！", ShadowToast.getTextOfLatestToast());

            input.setText("这件衬衫有41码吗？");
            server.settleUntil(() -> screen.findViewById(R.id.btn_submit_chat).isEnabled());
            screen.findViewById(R.id.btn_submit_chat).performClick();
            Message received = toMerchant.poll(10, TimeUnit.SECONDS);
            assertEquals("这件衬衫有41码吗？", received.getBody());
            assertTrue(received.getFrom().startsWith("member_1@chat.example"));

            chats.get(0).sendMessage("有的，41码有货。");
            server.settleUntil(() -> texts(list).contains("有的，41码有货。"));
        } finally {
            merchant.disconnect();
        }
    }

    private static List<String> texts(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ChatListViewModel && ((ChatListViewModel) item).getText() != null) {
                texts.add(((ChatListViewModel) item).getText());
            }
        }
        return texts;
    }
}
