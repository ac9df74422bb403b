/*
 * Walks the agent application form from a login screen through SMS validation to the product page.
 * The test logs in as member 4's phone and opens the form with UIHelper.showRegisterLetter and a
 * product of id 1. It fills the form and picks the region and bank with the app-wide Screens
 * helpers. An 8-digit identity number is refused with a toast, then an 18-digit one goes through.
 * The SMS code is taken from the backend, and the test checks the stored agent row, the app's
 * member model and the product details screen that follows.
 */
package com.eltatix.szapp.ui.letter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.Screens;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.ProductModel;
import com.eltatix.szapp.ui.my.LoginActivity_;
import com.eltatix.szapp.ui.product.DetailsActivity;
import com.eltatix.szapp.util.UIHelper;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The old agent application. Only LoginActivity's productModel branch reaches it, and no
 * caller fills productModel, so the test makes the call that branch makes.
 */
@RunWith(RobolectricTestRunner.class)
public class LetterRegisterActivityTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void applicationWithItsSmsCodeMakesTheMemberAnAgent() {
        // logIn returns the application, whose member model is checked at the end for the new
        // agent number.
        BaseApplication app = server.logIn("13800000004", "654321");
        ProductModel product = new ProductModel();
        product.setId(1);
        android.app.Activity login = Robolectric.setupActivity(LoginActivity_.class);
        // The same call LoginActivity's productModel branch makes: true, product 1 and two nulls.
        UIHelper.showRegisterLetter(login, true, product, null, null);
        LetterRegisterActivity form = Screens.open(shadowOf(login).getNextStartedActivity());
        server.settle();
        // In this mode the form shows name, region, bank and account fields.
        for (int field : new int[] {R.id.et_real_name, R.id.et_location, R.id.et_select_bank, R.id.et_bank_account_no}) {
            assertTrue(form.findViewById(field).isShown());
        }

        ((EditText) form.findViewById(R.id.et_real_name)).setText("王五");
        ((EditText) form.findViewById(R.id.et_identityNo)).setText("33010619");
        ((EditText) form.findViewById(R.id.et_bank_account_no)).setText("6222020200004444444");
        form.findViewById(R.id.et_location).performClick();
        // Picks the region level by level by name. Its stored code, 330106, is the bankRegion
        // asserted below.
        Screens.pick(form, R.id.region_listView, "浙江省", "杭州市", "西湖区");
        form.findViewById(R.id.et_select_bank).performClick();
        // Bank position 1 is the one stored as bankCode CCB.
        Screens.pick(form, R.id.lv_filter_choose, 1);
        form.findViewById(R.id.btn_opera).performClick();
        // The 8-digit identity number is refused before the form moves on. The 18-digit one below
        // passes.
        assertEquals("身份证号输入格式不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_identityNo)).setText("330106198808081234");
        form.findViewById(R.id.btn_opera).performClick();
        server.settle();

        LetterRegisterValidateActivity validate = Screens.open(shadowOf(form).getNextStartedActivity());
        ((EditText) validate.findViewById(R.id.codeET)).setText(server.backend().lastCode("13800000004"));
        validate.findViewById(R.id.finishBtn).performClick();
        server.settle();

        // Member 4 is the one logged in with 13800000004. The first agent row for that member is
        // the new one.
        JsonObject agent = server.backend().rows("agents", a -> a.get("memberId").getAsLong() == 4).get(0);
        assertEquals("CCB", agent.get("bankCode").getAsString());
        assertEquals("330106", agent.get("bankRegion").getAsString());
        // The app's member model now holds the same agent number as the stored row.
        assertEquals(agent.get("agentNo").getAsString(), app.getMemberModel().getAgent().getAgentNo());
        // After validation the app opens product 1's details, named 纯棉圆领T恤.
        DetailsActivity details = Screens.open(shadowOf(validate).getNextStartedActivity());
        server.settle();
        assertEquals("纯棉圆领T恤", Screens.text(details, R.id.tv_product_detail_name));
    }
}
