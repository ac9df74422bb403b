/*
 * Tests the chat screen against a real XMPP server that is started once for the class, with a
 * member account and merchant_101 registered on it. memberAndMerchantTalk logs the merchant in
 * through Smack directly and opens MessageActivity from a product. It then exchanges plain chat
 * text and JSON control messages (online state, accepted, updateSource) in both directions,
 * checking the send button's state along the way. The other test only checks that four screens
 * pass the same shop and merchant ids to the chat screen.
 */
package com.eltatix.szapp.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.enums.OrderStatus;
import com.eltatix.szapp.model.MessageParameterModel;
import com.eltatix.szapp.model.OrderModel;
import com.eltatix.szapp.model.altering.ChatListViewModel;
import com.eltatix.szapp.ui.order.LogisticsMessagesActivity_;
import com.eltatix.szapp.ui.order.OrderActivity_;
import com.eltatix.szapp.ui.order.OrderDetailsActivity_;
import com.eltatix.szapp.ui.shop.ShopNetworkActivity_;
import com.eltatix.szapp.ui.viscidityproduct.ProductDetails_;
import com.eltatix.szapp.util.Md5Encrypter;
import com.eltatix.szapp.xmpp.XmppConnectionManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.ChatServer;

/** Chat with the merchant, through prosody serving the app's XMPP hosts on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    /**
     * Shared by both tests: started in startChat and stopped in stopChat.
     */
    private static ChatServer chat;

    @BeforeClass
    public static void startChat() {
        chat = ChatServer.start();
        // The member's password is registered as Md5Encrypter.md5 of the plain value, not the
        // plain value itself.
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
        // The backend is given the chat server before every test, after the app has been pointed
        // at it.
        server.backend().chat(chat);
    }

    @Test
    public void memberAndMerchantTalk() throws Exception {
        // Every message that a chat delivers to the merchant lands here; the test polls it with a
        // 10-second limit.
        BlockingQueue<Message> toMerchant = new LinkedBlockingQueue<>();
        XMPPTCPConnection merchant = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost("im.example").setPort(5222).setServiceName("im.example")
                .setUsernameAndPassword("merchant_101", "merchant-secret").build());
        merchant.connect().login();
        List<Chat> chats = new ArrayList<>();
        // Records each chat opened toward the merchant, so the merchant can later reply on
        // chats.get(0), and feeds that chat's messages into toMerchant.
        ChatManager.getInstanceFor(merchant).addChatListener((created, local) -> {
            chats.add(created);
            created.addMessageListener((c, message) -> toMerchant.add(message));
        });
        try {
            Application app = server.logIn();
            Activity product = Robolectric.buildActivity(ProductDetails_.class,
                    ProductDetails_.intent(app).productId(1L).get()).setup().get();
            server.settle();
            // The customer button on the product page starts MessageActivity; that intent is built
            // into the screen below.
            product.findViewById(R.id.header_right_customer).performClick();
            // A slow chat server: while the test holds the lock of XmppConnectionManager.getInstance(), the
            // screen's background connect waits. The history and the merchant's online state come and the
            // member types, but there is no chat to send in yet.
            MessageActivity screen;
            ListView list;
            EditText input;
            synchronized (XmppConnectionManager.class) {
                screen = Robolectric.buildActivity(MessageActivity_.class,
                        shadowOf(product).getNextStartedActivity()).setup().get();
                list = ((PullToRefreshListView) screen.findViewById(R.id.ptrlv_message)).getRefreshableView();
                // The wait needs both the history's reply to be listed and backend().busy(300) to
                // be false. idleMainLooper then runs any main-thread work still queued.
                server.settleUntil(() -> texts(list).contains("有的，今天下单明天发货。") && !server.backend().busy(300));
                ShadowLooper.idleMainLooper();
                // The last list item is the newest message, which shows that history is listed
                // oldest first.
                assertEquals("the history, oldest first", "好的，谢谢。", texts(list).get(texts(list).size() - 1));

                input = (EditText) screen.findViewById(R.id.clt_chat_message);
                screen.findViewById(R.id.btn_submit_chat).performClick();
                // An empty input is refused with a toast before any chat is needed.
                assertEquals("不能发送空内容！", ShadowToast.getTextOfLatestToast());
                input.setText("这件衬衫有41码吗？");
                // With text typed but no chat yet, send stays disabled; it is enabled after the
                // lock is released and the connect completes.
                assertFalse(screen.findViewById(R.id.btn_submit_chat).isEnabled());
            }
            // Once the chat exists, the member sends what was typed.
            server.settleUntil(() -> screen.findViewById(R.id.btn_submit_chat).isEnabled());
            screen.findViewById(R.id.btn_submit_chat).performClick();
            // poll returns null if nothing arrives within 10 seconds, so a missing message fails
            // at getBody.
            Message received = toMerchant.poll(10, TimeUnit.SECONDS);
            assertEquals("这件衬衫有41码吗？", received.getBody());
            // The sender is the member's full address with something possibly following it, hence
            // startsWith.
            assertTrue(received.getFrom().startsWith("member_1@chat.example"));

            // The merchant replies on the chat the listener recorded, and the reply then appears
            // in the member's list.
            chats.get(0).sendMessage("有的，41码有货。");
            server.settleUntil(() -> texts(list).contains("有的，41码有货。"));

            // The merchant goes offline, then back online, while the member has text typed: the send
            // button follows.
            input.setText("有别的颜色吗？");
            // Each notice is a normal-type message whose body is JSON with a name field. After
            // each one, send must be enabled only while the merchant is online, and the online
            // notice leaves 客服已上线! as the latest toast.
            for (String state : new String[] {"offline", "online"}) {
                Message notice = new Message(received.getFrom(), Message.Type.normal);
                notice.setBody("{\"name\":\"" + state + "\"}");
                merchant.sendStanza(notice);
                server.settleUntil(() -> screen.findViewById(R.id.btn_submit_chat).isEnabled() == state.equals("online"));
            }
            assertEquals("客服已上线!", ShadowToast.getTextOfLatestToast());

            // The merchant accepts the chat and asks what it is about: the product it was opened from.
            Message accepted = new Message(received.getFrom(), Message.Type.normal);
            accepted.setBody("{\"name\":\"accepted\"}");
            merchant.sendStanza(accepted);
            // After accepted, the screen's next message to the merchant is updateSource JSON whose
            // args.sourceId is 1, the product the screen was opened from.
            JsonObject source = new Gson().fromJson(toMerchant.poll(10, TimeUnit.SECONDS).getBody(), JsonObject.class);
            assertEquals("updateSource", source.get("name").getAsString());
            assertEquals("1", source.getAsJsonObject("args").get("sourceId").getAsString());
            screen.findViewById(R.id.header_back_btn).performClick();
            assertTrue(screen.isFinishing());
        } finally {
            // In finally, so the merchant connection closes even when an assertion fails.
            merchant.disconnect();
        }
    }

    /**
     * The product, the shop, an order and its logistics open the chat with the shop and
     * the shop's merchant, the account the chat talks to.
     */
    @Test
    public void productShopOrderAndLogisticsChatWithTheShopsMerchant() {
        Application app = server.logIn();
        Activity product = Robolectric.buildActivity(ProductDetails_.class,
                ProductDetails_.intent(app).productId(1L).get()).setup().get();
        Activity shop = Robolectric.buildActivity(ShopNetworkActivity_.class,
                ShopNetworkActivity_.intent(app).shopId(1).get()).setup().get();
        Activity orders = Robolectric.buildActivity(OrderActivity_.class,
                OrderActivity_.intent(app).title("订单").status(OrderStatus.DELIVERED).get()).setup().get();
        server.settle();
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.order_list_view)).getRefreshableView();
        // Clicking at the header count picks the first data row below the pull-to-refresh headers.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(orders).getNextStartedActivity();
        Activity order = Robolectric.buildActivity(OrderDetailsActivity_.class, detail).setup().get();
        // The logistics page reuses the OrderModel that the order list put into the detail intent
        // as the model extra.
        Activity logistics = Robolectric.buildActivity(LogisticsMessagesActivity_.class,
                LogisticsMessagesActivity_.intent(app).model((OrderModel) detail.getSerializableExtra("model")).get())
                .setup().get();
        server.settle();

        // Pairs each screen with its chat button id. Every click must start MessageActivity with
        // an mpm extra for shop 1 and merchant 101, and the assertion message names the failing
        // screen.
        Object[][] entries = {{product, R.id.header_right_customer}, {shop, R.id.btn_message},
                {order, R.id.btn_chat}, {logistics, R.id.btn_chat}};
        for (Object[] entry : entries) {
            Activity from = (Activity) entry[0];
            from.findViewById((Integer) entry[1]).performClick();
            Intent chat = shadowOf(from).getNextStartedActivity();
            assertEquals(MessageActivity_.class.getName(), chat.getComponent().getClassName());
            MessageParameterModel mpm = (MessageParameterModel) chat.getSerializableExtra("mpm");
            assertEquals(from.getClass().getSimpleName(), 1, mpm.getShopId());
            assertEquals(from.getClass().getSimpleName(), 101, mpm.getMerchantId());
        }
    }

    private static List<String> texts(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        // Returns an empty list while the adapter is null. Only ChatListViewModel items with text
        // are kept, so other rows are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ChatListViewModel && ((ChatListViewModel) item).getText() != null) {
                texts.add(((ChatListViewModel) item).getText());
            }
        }
        return texts;
    }
}
