/*
 * Introduces being an agent and, when a shop is given, offers a submit button that opens that
 * shop's agent details and closes this page.
 */
package com.eltatix.szapp.ui.shop;

import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.UIHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.shop_agent_intiroduction_activity)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ShopAgentIntroductionActivity extends BaseActivity {

    @ViewById(R.id.header_title)
    TextView tv_title;

    @ViewById
    Button submit;

    @Extra
    int shopId;


    @AfterViews
    void afterViews() {
        tv_title.setText("代言人");
        // shopId stays 0 when no shop id is passed, leaving nothing to apply for, so the button is
        // hidden.
        if (shopId == 0) {
            submit.setVisibility(View.GONE);
        }
    }

    @Click(R.id.submit)
    void submit() {
        // The true flag marks a first agent request, which the details screen passes on to the
        // success and fail screens.
        UIHelper.showShopAgentDetailsActivity(this, shopId, true);
        backClick();
    }

    @Click(R.id.iv_back)
    void backClick() {
        finish();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backClick();
    }


}
