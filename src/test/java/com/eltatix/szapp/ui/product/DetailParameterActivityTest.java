/*
 * Drives the product option screen (DetailParameterActivity_) under Robolectric against an
 * in-process LocalBackend, then checks toasts, started intents and the server's cart rows. Each
 * test opens the screen with open, choosing buy flag 0 (add to the cart) or 1 (buy now, which
 * starts checkout), picks one norm value per row with pick, types a quantity and taps confirm.
 * After every tap, server.settle lets the pending requests and their replies finish before
 * anything is asserted. Cart rows are read straight from the server's tables through line, so the
 * assertions check what was stored, not what the screen shows.
 */
package com.eltatix.szapp.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.CartProductModel;
import com.eltatix.szapp.ui.my.LoginActivity_;
import com.eltatix.szapp.ui.order.PlaceOrderActivity_;
import com.eltatix.szapp.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailParameterActivityTest {

    /**
     * One LocalBackend serves the whole class, and every test reaches its tables through
     * server.backend().
     */
    @ClassRule public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        // Runs before every test, so requests from screens built inside the test go to this
        // server.
        server.pointApp();
    }

    /** The stock caps the quantity; adding raises the server's cart; buying now opens checkout with the item. */
    @Test
    public void addToCartAndBuyNow() {
        // Adding needs a logged-in user; guestIsSentToLogIn shows that the same tap without this
        // opens the login screen.
        server.logIn();
        // Product 1 with buy flag 0, so confirm adds to the cart.
        Activity sku = open(0);
        pick(server, sku, 0, "白色");
        pick(server, sku, 1, "M");
        // Thirty is above the stock of the chosen white M item, so confirm is refused with the
        // stock toast and the field is cut back to 20, the stock it holds.
        type(sku, R.id.et_quantity_num, "30");
        sku.findViewById(R.id.btn_confirm).performClick();
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals("20", text(sku, R.id.et_quantity_num));
        type(sku, R.id.et_quantity_num, "2");
        sku.findViewById(R.id.btn_confirm).performClick();
        // Lets the add-to-cart request reach the server and its reply post the toast before the
        // toast and the row are read.
        server.settle();
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        // Item 101's line already held 2 (the guest test reads that count), so adding 2 gives 2 +
        // 2 = 4.
        assertEquals(4, line(101).get("number").getAsInt());

        // Buy flag 1 makes confirm start checkout rather than add to the cart.
        Activity buy = open(1);
        pick(server, buy, 0, "黑色");
        pick(server, buy, 1, "L");
        type(buy, R.id.et_quantity_num, "1");
        buy.findViewById(R.id.btn_confirm).performClick();
        server.settle();
        // getNextStartedActivity removes the intent it returns, so the checkout intent can be read
        // only once.
        Intent checkout = shadowOf(buy).getNextStartedActivity();
        assertEquals(PlaceOrderActivity_.class.getName(), checkout.getComponent().getClassName());
        // The productModels extra is a serialized list whose first entry carries the chosen norms
        // and quantity.
        CartProductModel item = (CartProductModel) ((java.util.List<?>) checkout.getSerializableExtra("productModels")).get(0);
        assertEquals("黑色 L 1", item.norm0Item + " " + item.norm1Item + " " + item.number);
    }

    /** A guest who adds is sent to log in, as the code does. */
    @Test
    public void guestIsSentToLogIn() {
        // No logIn here, so the screen runs as a guest.
        Activity sku = open(0);
        pick(server, sku, 0, "白色");
        pick(server, sku, 1, "M");
        type(sku, R.id.et_quantity_num, "1");
        sku.findViewById(R.id.btn_confirm).performClick();
        server.settle();
        assertEquals(LoginActivity_.class.getName(), shadowOf(sku).getNextStartedActivity().getComponent().getClassName());
        // The line for item 101 stays at 2, so the guest's tap stored nothing in the cart.
        assertEquals(2, line(101).get("number").getAsInt());
    }

    /** An agent code typed (checked by the server), then the code a WeChat share gives, go with the purchase. */
    @Test
    public void agentCodeTypedThenFromAShare() {
        server.logIn();
        Activity sku = open(0);
        // The agent button opens a dialog, and tv_write_agent in it opens a second one with the
        // code field, which dialog() then returns.
        sku.findViewById(R.id.btn_agent).performClick();
        dialog().findViewById(R.id.tv_write_agent).performClick();
        Dialog seek = dialog();
        ((EditText) seek.findViewById(R.id.et_agent_no)).setText("XXXX");
        // The typed code goes to the server. An unknown code gets a toast and the dialog stays
        // open, so the same field is filled again below.
        seek.findViewById(R.id.custom_dialog_builder_positive).performClick();
        server.settle();
        assertEquals("代号无效", ShadowToast.getTextOfLatestToast());
        ((EditText) seek.findViewById(R.id.et_agent_no)).setText("7KQ2");
        seek.findViewById(R.id.custom_dialog_builder_positive).performClick();
        server.settle();
        // The button caption now shows the agent the server matched to the code, with the code in
        // brackets.
        assertEquals("已选中：李四(7KQ2)", text(sku, R.id.btn_agent));
        pick(server, sku, 0, "白色");
        pick(server, sku, 1, "L");
        type(sku, R.id.et_quantity_num, "1");
        sku.findViewById(R.id.btn_confirm).performClick();
        server.settle();
        // Item 102 is the white L item chosen above, and its cart line records the code and INPUT
        // as the way it was given.
        assertEquals("7KQ2", line(102).get("agentSymbol").getAsString());
        assertEquals("INPUT", line(102).get("agentSymbolWay").getAsString());

        // WeChat is on the phone: the share goes to it, and it answers "shared" to the app's WXEntryActivity
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm makes the shadow package manager report
        // WeChat as installed, so the share can start an activity in that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        sku.findViewById(R.id.btn_agent).performClick();
        dialog().findViewById(R.id.btn_share).performClick();
        // The share can need more than one server round trip, so settling repeats until an
        // activity start is queued on the application.
        server.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // Building WXEntryActivity from weChatAnswer plays back the reply WeChat sends after a
        // successful share.
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer()).setup();
        server.settle();
        // The share replaces the selected agent with the sharer's code and raises product 1's
        // sharedNum on the server to 13.
        assertEquals("已选中：张三(9DDJ)", text(sku, R.id.btn_agent));
        assertEquals(13, server.backend().row("products", 1).get("sharedNum").getAsInt());
        sku.findViewById(R.id.btn_confirm).performClick();
        server.settle();
        assertEquals("9DDJ", line(102).get("agentSymbol").getAsString());
        assertEquals("SHARE", line(102).get("agentSymbolWay").getAsString());
    }

    /** What WeChat hands back after a successful share, checked the SDK's way. */
    private static Intent weChatAnswer() {
        // errCode 0 marks the share as successful, and toBundle writes the response into the
        // extras.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        // content and version are kept in locals because each goes into the intent twice: as its
        // own extra and as input to the checksum extra.
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int version = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, version, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", 2);
    }

    /**
     * Returns the first cart row for the item, and throws IndexOutOfBoundsException if the server
     * holds none.
     */
    private static JsonObject line(long itemId) {
        return server.backend().rows("cartProducts", c -> c.get("productItemId").getAsLong() == itemId).get(0);
    }

    /**
     * Builds the screen for product 1 through the generated intent builder and runs it to the
     * resumed state. Settling then lets the product's norms load before pick reads the list.
     */
    private static Activity open(int buyFlag) {
        Activity sku = Robolectric.buildActivity(DetailParameterActivity_.class, DetailParameterActivity_.intent(
                RuntimeEnvironment.getApplication()).productId(1).buyFlag(buyFlag).get()).setup().get();
        server.settle();
        return sku;
    }

    private static Dialog dialog() {
        ShadowDialog.getLatestDialog();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the norm item with this key in the norm row. */
    static void pick(LocalBackend server, Activity sku, int row, String key) {
        // getView is given no view to reuse, so the row's view is built from the adapter's current
        // data rather than taken from the screen.
        ListView norms = (ListView) sku.findViewById(R.id.mlv_norm);
        ViewGroup tags = (ViewGroup) norms.getAdapter().getView(row, null, norms).findViewById(R.id.tfl_norm_item);
        for (int i = 0; i < tags.getChildCount(); i++) {
            View holder = tags.getChildAt(i);
            // Each tag's first child carries the item's key as its tag, while the holder takes the
            // click. Every child whose tag matches is clicked.
            if (key.equals(((ViewGroup) holder).getChildAt(0).getTag())) {
                holder.performClick();
            }
        }
        // Settles so that any request a choice sends finishes before the next step reads the
        // screen or the server.
        server.settle();
    }

    private static void type(Activity sku, int id, String text) {
        ((EditText) sku.findViewById(id)).setText(text);
    }

    private static String text(Activity sku, int id) {
        return ((TextView) sku.findViewById(id)).getText().toString();
    }
}
