package com.eltatix.szapp.ui.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.letter.LetterSharePublishActivity_;
import com.eltatix.szapp.ui.my.LoginActivity_;
import com.eltatix.szapp.ui.shop.ShopNetworkActivity_;
import com.eltatix.szapp.ui.social.PublishActivity_;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** "Share to Hi" from a shop's share popup. */
@RunWith(RobolectricTestRunner.class)
public class ShareOutPopWindowTest {

    @ClassRule public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
        server.openMain();
    }

    /** A guest is sent to log in first, then shares the shop as a notion; a member goes to publish with the link filled in. */
    @Test
    public void guestLogsInFirstMemberPublishesTheLink() {
        ShopNetworkActivity_ shop = Robolectric.buildActivity(ShopNetworkActivity_.class,
                ShopNetworkActivity_.intent(RuntimeEnvironment.getApplication()).shopId(1).get()).setup().get();
        server.settle();

        shareToHi(shop);
        ShadowActivity.IntentForResult toLogin = shadowOf(shop).getNextStartedActivityForResult();
        while (toLogin.requestCode < 0) {
            toLogin = shadowOf(shop).getNextStartedActivityForResult();
        }
        assertEquals(LoginActivity_.class.getName(), toLogin.intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity_.class, toLogin.intent).setup().get();
        server.logInOn(login, "13800000001", "123456");
        // The popup starts a second, plain login screen beside the shop's for-result one, so the
        // answer is handed back under the shop's request code, as the system delivers it.
        shop.onActivityResult(toLogin.requestCode, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Intent notion = nextStarted(shop, LetterSharePublishActivity_.class.getName());
        assertEquals("潮流服饰店", notion.getStringExtra("title"));
        assertEquals("1", notion.getStringExtra("linkTarget"));

        shareToHi(shop);
        Intent publish = nextStarted(shop, PublishActivity_.class.getName());
        Activity publishing = Robolectric.buildActivity(PublishActivity_.class, publish).setup().get();
        assertEquals("潮流服饰店", ((TextView) publishing.findViewById(R.id.letter_share_publish_linkTarget)).getText().toString());
        assertEquals(publishing.getString(R.string.publish_tip_shop),
                ((EditText) publishing.findViewById(R.id.letter_share_publish_content)).getHint().toString());
    }

    private static void shareToHi(Activity shop) {
        shop.findViewById(R.id.btn_share_shop).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_share_hi).performClick();
    }

    /** The started screens, skipped until the one of that class. */
    private static Intent nextStarted(Activity from, String className) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (!className.equals(next.getComponent().getClassName())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }
}
