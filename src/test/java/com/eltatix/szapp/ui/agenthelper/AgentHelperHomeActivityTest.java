/*
 * Checks the agent helper home screen and the withdrawal path that starts from it. The sums, agent
 * code and level image are read off the screen for the default login. A second login, with no
 * agent record, is checked for the sign-up panel. A withdrawal of 100 runs through the amount
 * screen and the SMS code screen, and the backend's agent row must then show the reduced balance.
 * The last two tests cover an unreachable server and an agent without a bank card.
 */
package com.eltatix.szapp.ui.agenthelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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
import org.robolectric.shadows.ShadowToast;

/** The agent's income summary and a withdrawal, from the agent helper's home screen. */
@RunWith(RobolectricTestRunner.class)
public class AgentHelperHomeActivityTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void agentSeesTheSumsAndLevelTheServerKeeps() {
        // The default logIn account is an agent, so the summary list is shown.
        server.logIn();
        AgentHelperHomeActivity home = openHome();

        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_home_listview).getVisibility());
        // The amounts appear in the form a Java double prints, so 88 reads "88.0".
        assertEquals("88.0", Screens.text(home, R.id.unsettledIncome));
        assertEquals("520.0", Screens.text(home, R.id.history_income));
        assertEquals("120.0", Screens.text(home, R.id.withdrawal_number));
        assertEquals("9DDJ", Screens.text(home, R.id.code));
        // The level picture is identified by the resource id its drawable was created from.
        assertEquals(R.drawable.p2,
                shadowOf(((ImageView) home.findViewById(R.id.level)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void strangerSeesTheSignUpPanelThatLeadsToTheIntroduction() {
        // This account has no agent record, so the sign-up panel replaces the summary list.
        server.logIn("13800000004", "654321");
        AgentHelperHomeActivity home = openHome();

        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_no_agent).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_home_listview).getVisibility());
        home.findViewById(R.id.btnsubmit).performClick();
        AgentIntroductionActivity introduction = Screens.open(shadowOf(home).getNextStartedActivity());
        assertEquals("代言人", Screens.text(introduction, R.id.header_title));
    }

    @Test
    public void withdrawalWithTheSmsCodeLowersTheWithdrawableSum() {
        server.logIn();
        AgentHelperHomeActivity home = openHome();
        home.findViewById(R.id.go_withdrawal).performClick();
        server.settle();
        WithdrawActivity withdraw = Screens.open(shadowOf(home).getNextStartedActivity());
        EditText sum = (EditText) withdraw.findViewById(R.id.withdrawal_sum);
        // The amount field starts filled with the whole withdrawable sum, 120.0.
        assertEquals("120.0", sum.getText().toString());

        // 49.99 is turned away before any request, since the tip shows without settling. The
        // assertion at the end of the test shows that the minimum here is 50.00.
        sum.setText("49.99");
        withdraw.findViewById(R.id.submit).performClick();
        assertEquals(withdraw.getString(R.string.agent_helper_withdrawal_sum_tip), ShadowToast.getTextOfLatestToast());
        // 100 is accepted and leads on to the SMS code screen.
        sum.setText("100");
        withdraw.findViewById(R.id.submit).performClick();
        server.settle();
        WithdrawSmsActivity sms = Screens.open(shadowOf(withdraw).getNextStartedActivity());
        sms.findViewById(R.id.btn_timer).performClick();
        server.settle();
        ((EditText) sms.findViewById(R.id.codeET)).setText(server.backend().lastCode("13800000001"));
        sms.findViewById(R.id.submitBtn).performClick();
        server.settle();

        Intent result = shadowOf(sms).getNextStartedActivity();
        assertEquals(WithdrawResultsActivity_.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("result", false));
        // 120.00 minus 100 leaves 20.00, which the backend stores with two decimals.
        assertEquals("20.00", server.backend().row("agents", 1).get("withdrawableAmount").getAsString());

        // 20.00 left is not over 50.00: the home screen turns the next withdrawal away.
        home.findViewById(R.id.go_withdrawal).performClick();
        server.settle();
        // The home screen still starts a screen, but with result false.
        assertFalse(shadowOf(home).getNextStartedActivity().getBooleanExtra("result", true));
    }

    @Test
    public void aBalanceThatCannotBeReadIsShownAsTheNetworkError() {
        server.logIn();
        AgentHelperHomeActivity home = openHome();
        home.findViewById(R.id.go_withdrawal).performClick();
        server.settle();
        Intent withdrawal = shadowOf(home).getNextStartedActivity();
        // The server is out of reach by the time the withdrawal screen asks for the balance.
        LocalHost.pointAt(LocalHost.closedPort());
        WithdrawActivity withdraw = Screens.open(withdrawal);
        ((EditText) withdraw.findViewById(R.id.withdrawal_sum)).setText("100");
        withdraw.findViewById(R.id.submit).performClick();
        server.settle();
        // The failed balance request is reported with the network timeout message.
        assertEquals("网络异常，请求超时", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agentWithNoCardIsSentToBindOneFirst() {
        // This account is an agent with no bank card, so withdrawing first leads to the card
        // binding screen with tag 1.
        server.logIn("13800001901", "654321");
        AgentHelperHomeActivity home = openHome();
        home.findViewById(R.id.go_withdrawal).performClick();
        server.settle();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(UpdateBankCardActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("tag", 0));
    }

    private AgentHelperHomeActivity openHome() {
        // Settling after setup lets the summary request finish before any test reads the screen.
        AgentHelperHomeActivity home = Robolectric.setupActivity(AgentHelperHomeActivity_.class);
        server.settle();
        return home;
    }
}
