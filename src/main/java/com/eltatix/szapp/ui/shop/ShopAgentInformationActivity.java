/*
 * A static agent information page whose back arrow and system back both close it.
 */
package com.eltatix.szapp.ui.shop;

import android.view.Window;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.shop_agent_information_activity)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ShopAgentInformationActivity extends BaseActivity {


    @ViewById(R.id.header_title)
    TextView tv_title;


    @AfterViews
    void afterViews() {
        tv_title.setText("代言人");
    }


    @Click(R.id.iv_back)
    void backClick() {
        finish();
    }
    /**
     * super.onBackPressed already finishes the activity, so the finish in backClick repeats it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backClick();
    }


}
