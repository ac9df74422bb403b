/*
 * Tests becoming a shop's agent. openDetails opens the shop page, taps its agent button and
 * follows the started intents to the agent details screen, whose button asks the server and then
 * opens a success or a fail screen. The tests cover a shop with a free place, a shop with none, an
 * agent with no quota left who swaps one shop for another, and a request sent to a closed port.
 * Agency rows are read straight from the server's agencies table through agencyOf.
 */
package com.eltatix.szapp.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.LocalHost;
import com.eltatix.szapp.R;
import com.eltatix.szapp.Screens;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Become the agent of a shop from its page; a full shop, or a full quota of my own and a shop replaced; no reach of the server. */
@RunWith(RobolectricTestRunner.class)
public class ShopAgentDetailsActivityTest {

    /**
     * One server serves all three tests.
     */
    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void agentBecomesTheShopsAgentUntilTheShopHasNoPlaceLeft() {
        server.logIn();
        ShopAgentDetailsActivity details = openDetails(2);
        assertEquals("数码专营店", Screens.text(details, R.id.shop_name));
        // Shop 2 shows 19 free places before the tap.
        assertEquals("19", Screens.text(details, R.id.agent_places));

        details.findViewById(R.id.agent_now).performClick();
        server.settle();
        ShopAgentSuccessActivity success = Screens.open(shadowOf(details).getNextStartedActivity());
        assertEquals(success.getString(R.string.n_success_tip), Screens.text(success, R.id.success_tip));
        // The server now holds an agency row pairing agent 1 with shop 2.
        assertNotNull(agencyOf(1, 2));

        // Shop 1901 shows 0 places, so the same tap leads to the fail screen with the shop's
        // no-places tip.
        ShopAgentDetailsActivity full = openDetails(1901);
        assertEquals("0", Screens.text(full, R.id.agent_places));
        full.findViewById(R.id.agent_now).performClick();
        server.settle();
        ShopAgentFailActivity fail = Screens.open(shadowOf(full).getNextStartedActivity());
        assertEquals(fail.getString(R.string.shop_no_places_fail_tip), Screens.text(fail, R.id.fail_tip));
    }

    @Test
    public void agentWithNoPlaceLeftReplacesOneShopByTheNewOne() {
        // Logs in as another account, the one whose agencies the test later checks under agent id
        // 1901.
        server.logIn("13800001901", "654321");
        ShopAgentDetailsActivity details = openDetails(2);
        details.findViewById(R.id.agent_now).performClick();
        server.settle();

        ShopAgentFailActivity fail = Screens.open(shadowOf(details).getNextStartedActivity());
        // Settles again because the fail screen loads the agent's current shops from the server.
        server.settle();
        // The tip is formatted with 1, the number of shops the agent holds, and the list below
        // shows that single shop.
        assertEquals(String.format(fail.getString(R.string.my_no_places_fail_tip), 1), Screens.text(fail, R.id.fail_tip));
        ListView shops = (ListView) fail.findViewById(R.id.lv_agent_shop);
        assertEquals(1, shops.getAdapter().getCount());
        // Replace on the only row opens a confirm dialog, and its btn_true sends the swap.
        shops.getAdapter().getView(0, null, shops).findViewById(R.id.replace).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_true).performClick();
        server.settle();

        Intent next = shadowOf(fail).getNextStartedActivity();
        assertEquals(ShopAgentSuccessActivity_.class.getName(), next.getComponent().getClassName());
        // After the swap, the agent's agency for shop 1 is gone and one for shop 2 exists.
        assertNull(agencyOf(1901, 1));
        assertNotNull(agencyOf(1901, 2));
    }

    @Test
    public void aRequestThatNeverReachesTheServerKeepsTheDetailsForAnotherTry() {
        server.logIn();
        ShopAgentDetailsActivity details = openDetails(2);
        // The same details, opened again when the server is out of reach.
        LocalHost.pointAt(LocalHost.closedPort());
        // Screens.open rebuilds the details from the same intent, so the new screen sends its
        // requests to the closed port.
        ShopAgentDetailsActivity offline = Screens.open(details.getIntent());
        server.settle();
        offline.findViewById(R.id.agent_now).performClick();
        server.settle();

        // The failed request starts no screen, does not finish the details, enables the button
        // again and shows the network error toast.
        assertNull(shadowOf(offline).getNextStartedActivity());
        assertFalse(offline.isFinishing());
        assertTrue(offline.findViewById(R.id.agent_now).isEnabled());
        assertEquals("网络异常，请求超时", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the shop page and taps its agent button, which opens the agent details for an agent. */
    private ShopAgentDetailsActivity openDetails(int shopId) {
        ShopNetworkActivity shop = Robolectric.buildActivity(ShopNetworkActivity_.class,
                ShopNetworkActivity_.intent(RuntimeEnvironment.getApplication()).shopId(shopId).get()).setup().get();
        server.settle();
        shop.findViewById(R.id.btn_agent_shop).performClick();
        server.settle();
        // The shop page may start other activities before the details, so the loop drops intents
        // until the details one. If none matches, next becomes null and the loop throws a
        // NullPointerException.
        Intent next;
        do {
            next = shadowOf(shop).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(ShopAgentDetailsActivity_.class.getName()));
        ShopAgentDetailsActivity details = Screens.open(next);
        server.settle();
        return details;
    }

    /**
     * Returns the first agency row for the agent and shop pair, or null if the server holds none.
     */
    private Object agencyOf(long agentId, long shopId) {
        return server.backend().rows("agencies", a -> a.get("agentId").getAsLong() == agentId
                && a.get("shopId").getAsLong() == shopId).stream().findFirst().orElse(null);
    }
}
