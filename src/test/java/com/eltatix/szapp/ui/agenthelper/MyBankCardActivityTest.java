/*
 * Exercises binding a bank card in three ways: from MyBankCardActivity with no card into
 * UpdateBankCardActivity, editing the branch of an existing card, and AddBankCardActivity opened
 * by its own intent. Each flow fills the text fields through fill(), or edits one field, then
 * picks a bank and a three-step region through Screens.pick where needed, and submits. It then
 * checks the agents row the backend stored, not just the toasts. The 13800000002 login is agent 2,
 * which starts without a card; the default login is agent 1, which already has one.
 */
package com.eltatix.szapp.ui.agenthelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.Screens;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Bind my bank card (bank list and region picker) from my card screen; the unrouted card form. */
@RunWith(RobolectricTestRunner.class)
public class MyBankCardActivityTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void bindsACardThatTheServerKeeps() {
        // With this account the card screen shows no_bank_card, the entry for binding a first
        // card.
        server.logIn("13800000002", "654321");
        MyBankCardActivity cards = Robolectric.setupActivity(MyBankCardActivity_.class);
        server.settle();
        assertEquals(View.VISIBLE, cards.findViewById(R.id.no_bank_card).getVisibility());
        cards.findViewById(R.id.no_bank_card).performClick();
        // The card screen starts the form for a result; the intent is kept so that the form's
        // result can be returned to it later.
        Intent formIntent = shadowOf(cards).getNextStartedActivityForResult().intent;
        UpdateBankCardActivity form = Screens.open(formIntent);

        // The card number given here has eleven digits, and the first submit is refused with the
        // card-number toast; the nineteen-digit number set afterwards is accepted.
        fill(form, "李四", "310104199202022345", "62270012345");
        form.findViewById(R.id.select_bank_tip).performClick();
        Screens.pick(form, R.id.mylistview, "中国建设银行");
        form.findViewById(R.id.open_region).performClick();
        // The region is picked in three steps, ending at 徐汇区; the backend later stores that choice
        // as bankRegion 310104.
        Screens.pick(form, R.id.region_listView, "上海市", "市辖区", "徐汇区");
        form.findViewById(R.id.submit).performClick();
        assertEquals("银行卡号填写错误", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.bank_card_code)).setText("6227001234567890123");
        form.findViewById(R.id.submit).performClick();
        server.settle();

        // Row 2 of agents belongs to the 13800000002 login. It now holds the chosen bank's code,
        // the full card number, the picked district's value and the branch that fill() wrote into
        // address.
        JsonObject agent = server.backend().row("agents", 2);
        assertEquals("CCB", agent.get("bankCode").getAsString());
        assertEquals("6227001234567890123", agent.get("bankAccountNo").getAsString());
        assertEquals("310104", agent.get("bankRegion").getAsString());
        assertEquals("徐汇支行", agent.get("bankBranchName").getAsString());
        // Handing the form's result back makes the card screen reload: bank_list shows,
        // last_4_code reads the number's last four digits (0123), and no_bank_card hides.
        shadowOf(cards).receiveResult(formIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        server.settle();
        assertEquals(View.VISIBLE, cards.findViewById(R.id.bank_list).getVisibility());
        assertEquals("尾号 0123", Screens.text(cards, R.id.last_4_code));
        assertEquals(View.GONE, cards.findViewById(R.id.no_bank_card).getVisibility());
    }

    @Test
    public void editsTheBranchKeepingTheShownRegion() {
        server.logIn();
        MyBankCardActivity cards = Robolectric.setupActivity(MyBankCardActivity_.class);
        server.settle();
        cards.findViewById(R.id.bank_item).performClick();
        UpdateBankCardActivity form = Screens.open(shadowOf(cards).getNextStartedActivityForResult().intent);
        server.settle();
        // Opening the existing card loads the form from the server, so address already holds agent
        // 1's branch.
        assertEquals("朝阳支行", Screens.text(form, R.id.address));

        ((EditText) form.findViewById(R.id.address)).setText("望京支行");
        form.findViewById(R.id.submit).performClick();
        server.settle();
        assertEquals("绑定银行卡成功", ShadowToast.getTextOfLatestToast());
        JsonObject agent = server.backend().row("agents", 1);
        assertEquals("望京支行", agent.get("bankBranchName").getAsString());
        // bankRegion stays 110105 even though the region picker was never touched, so submitting
        // keeps the region the form was loaded with.
        assertEquals("110105", agent.get("bankRegion").getAsString());
    }

    @Test
    public void unroutedCardFormChecksEachFieldThenSaves() {
        server.logIn("13800000002", "654321");
        // The form is built straight from its own intent with tag(0), not reached from another
        // screen.
        AddBankCardActivity form = Robolectric.buildActivity(AddBankCardActivity_.class,
                AddBankCardActivity_.intent(RuntimeEnvironment.getApplication()).tag(0).get()).setup().get();
        form.findViewById(R.id.submit).performClick();
        // One click on the empty form leaves six toasts counted, the latest asking for the opening
        // address, so all of its field checks run on a single submit.
        assertEquals("请填写开户地址", ShadowToast.getTextOfLatestToast());
        assertEquals(6, ShadowToast.shownToastCount());

        fill(form, "李四", "310104199202022345", "6222020200007654321");
        form.findViewById(R.id.bank_name).performClick();
        Screens.pick(form, R.id.mylistview, "中国工商银行");
        form.findViewById(R.id.open_region).performClick();
        Screens.pick(form, R.id.region_listView, "北京市", "市辖区", "朝阳区");
        form.findViewById(R.id.submit).performClick();
        server.settle();

        JsonObject agent = server.backend().row("agents", 2);
        assertEquals("ICBC", agent.get("bankCode").getAsString());
        assertEquals("110105", agent.get("bankRegion").getAsString());
        // After a successful save, this form starts MyBankCardActivity instead of returning a
        // result.
        assertEquals(MyBankCardActivity_.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fills the four text fields that both forms share by id. The address always gets 徐汇支行, the
     * branch later checked in bindsACardThatTheServerKeeps.
     */
    private static void fill(Activity form, String name, String identityNo, String cardNo) {
        ((EditText) form.findViewById(R.id.true_name)).setText(name);
        ((EditText) form.findViewById(R.id.id_card)).setText(identityNo);
        ((EditText) form.findViewById(R.id.bank_card_code)).setText(cardNo);
        ((EditText) form.findViewById(R.id.address)).setText("徐汇支行");
    }
}
