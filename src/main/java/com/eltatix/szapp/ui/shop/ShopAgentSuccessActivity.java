/*
 * Confirms a successful agent request. The member model is read from the application after
 * injection, so afterViews can use the member's phone. When isFirst is set, it shows the code
 * block, the agent code if one was passed, and a tip formatted with the phone run through
 * Utils.hiddenMobileMiddleNumber. Otherwise it shows the plain follow-up tip. The share button
 * opens the friend share screen on top of this one.
 */
package com.eltatix.szapp.ui.shop;

import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.MemberModel;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.ui.letter.FriendShareActivity_;
import com.eltatix.szapp.util.Utils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.shop_agent_success_activity)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ShopAgentSuccessActivity extends BaseActivity {

    @ViewById(R.id.header_title)
    TextView tv_title;

    @ViewById(R.id.ll_code)
    LinearLayout linearLayoutCode;

    @ViewById(R.id.agent_code)
    TextView tvAgentCode;

    @ViewById(R.id.success_tip)
    TextView successTip;

    @StringRes(R.string.first_success_tip)
    String firstSuccessTip;

    @StringRes(R.string.n_success_tip)
    String nSuccessTip;

    @Extra
    boolean isFirst;

    @Extra
    int shopId;

    @Extra
    String agentCode;

    @Extra
    String searchTxt;

    @App
    BaseApplication application;

    /**
     * Set in afterInject, which runs before afterViews reads it.
     */
    MemberModel memberModel;



    @AfterInject
    void afterInject(){
        memberModel = application.getMemberModel();
    }


    @AfterViews
    void afterViews() {
        tv_title.setText("代言成功");
        if (isFirst) {
            linearLayoutCode.setVisibility(View.VISIBLE);
            // A null code leaves the layout's own text in place.
            if (agentCode != null) {
                tvAgentCode.setText(agentCode);
            }
            successTip.setText(String.format(firstSuccessTip, Utils.hiddenMobileMiddleNumber(memberModel.getMobilePhone())));
        } else {
            successTip.setText(nSuccessTip);
        }

    }

    @Click(R.id.go_share)
    void goShare() {
        // This screen is not finished here, so going back from sharing returns to it.
        FriendShareActivity_.intent(this).start();
    }

    @Click(R.id.black_shop)
    void blackShop() {
        finish();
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
