/*
 * Drives the agent helper's shop screens under Robolectric against a LocalBackend shared by the
 * class. One test walks from the helper home to the agented-shop list, into one shop's figures and
 * through dropping the agency, checking both the screens and the backend's agencies rows. The
 * other two open the social "my agencies" screen by its own intent: once with the backend
 * reachable, and once with the app pointed at a closed port. Each test logs in first and reads a
 * screen only after server.settle() has run behind the action that called the backend.
 */
package com.eltatix.szapp.ui.agenthelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.LocalHost;
import com.eltatix.szapp.R;
import com.eltatix.szapp.Screens;
import com.eltatix.szapp.model.ListShopModel;
import com.eltatix.szapp.ui.letter.LetterMyAgentingActivity;
import com.eltatix.szapp.ui.letter.LetterMyAgentingActivity_;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My agented shops, one shop's figures, and dropping the agency; the social view of my shops. */
@RunWith(RobolectricTestRunner.class)
public class AgentingShopActivityTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        // Runs before every test. The closed-port test changes where the app points, so each test
        // begins by pointing the app at this backend again.
        server.pointApp();
    }

    @Test
    public void listsMyShopsShowsTheFiguresAndDropsOne() {
        server.logIn();
        AgentHelperHomeActivity home = Robolectric.setupActivity(AgentHelperHomeActivity_.class);
        home.findViewById(R.id.agent_shop).performClick();
        // The home screen only starts the list activity; Screens.open turns that intent into a
        // running AgentingShopActivity that the test can read.
        AgentingShopActivity list = Screens.open(shadowOf(home).getNextStartedActivity());
        server.settle();
        ListView shops = (ListView) list.findViewById(R.id.mylistview);
        // The logged-in agent has one agented shop. Its row shows the name followed by 226.8, the
        // same value the figures screen later shows in been_agent_cost.
        assertEquals(1, shops.getAdapter().getCount());
        assertTrue(Screens.textOf(shops.getAdapter().getView(0, null, shops)).contains("潮流服饰店 226.8"));

        shadowOf(shops).performItemClick(0);
        // The list starts the figures screen for a result; the intent is kept so that the result
        // can be handed back to the list at the end.
        Intent opened = shadowOf(list).getNextStartedActivityForResult().intent;
        AgentingShopDataActivity data = Screens.open(opened);
        server.settle();
        assertEquals("2025-11-16", Screens.text(data, R.id.agent_data));
        assertEquals("42", Screens.text(data, R.id.sell_quantity));
        assertEquals("226.8", Screens.text(data, R.id.been_agent_cost));
        assertEquals("12", Screens.text(data, R.id.sell_quantity_cl));
        assertEquals(">平均值2%", Screens.text(data, R.id.return_rate));

        data.findViewById(R.id.del).performClick();
        // The delete button only opens a confirmation dialog; nothing is sent until btn_true
        // inside that dialog's window is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_true).performClick();
        server.settle();
        assertTrue(data.isFinishing());
        // No agencies row with agentId 1 remains on the backend, so the drop reached the server
        // and not just the screen.
        assertTrue(server.backend().rows("agencies", a -> a.get("agentId").getAsLong() == 1).isEmpty());
        // Robolectric does not deliver activity results on its own, so the finished screen's
        // result code and intent are passed back by hand. After that, the list reloads and shows
        // zero shops.
        shadowOf(list).receiveResult(opened, shadowOf(data).getResultCode(), shadowOf(data).getResultIntent());
        server.settle();
        assertEquals(0, shops.getAdapter().getCount());
    }

    /** The social side's "my agencies" (LetterMyActivity's entry) lists the same shops from the server. */
    @Test
    public void socialViewListsMyShops() {
        server.logIn();
        LetterMyAgentingActivity social = Robolectric.buildActivity(LetterMyAgentingActivity_.class,
                LetterMyAgentingActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        server.settle();
        ListView shops = ((PullToRefreshListView) social.findViewById(R.id.letter_listView)).getRefreshableView();
        // Items are offset by the header count because the pull-to-refresh list puts header views
        // ahead of the adapter's data rows.
        ListShopModel shop = (ListShopModel) shops.getAdapter().getItem(shops.getHeaderViewsCount());
        assertEquals("潮流服饰店", shop.getName());
        // Headers plus footers plus one means exactly one shop row is listed.
        assertEquals(shops.getHeaderViewsCount() + 1 + shops.getFooterViewsCount(), shops.getAdapter().getCount());
    }

    /** Its first load never reaches the server: the network error shows over the empty list. */
    @Test
    public void socialViewShowsAFailedFirstLoadOverTheEmptyList() {
        server.logIn();
        // With the app aimed at a closed port, the first load fails. The test then expects the
        // network-error toast, with full_empty_tv left visible.
        LocalHost.pointAt(LocalHost.closedPort());
        LetterMyAgentingActivity social = Robolectric.buildActivity(LetterMyAgentingActivity_.class,
                LetterMyAgentingActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        server.settle();
        assertEquals("网络异常，请求超时", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, social.findViewById(R.id.full_empty_tv).getVisibility());
    }
}
