/*
 * Shows a fixed introduction screen: it sets the header title and closes on the title back button
 * or the back key.
 */
package com.eltatix.szapp.ui.agenthelper;

import android.view.Window;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

//代言人说明
@EActivity(R.layout.agent_intiroduction_activity)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class AgentIntroductionActivity extends BaseActivity {
    @ViewById(R.id.header_title)
    TextView tv_title;

    /**
     * Filled from the launching intent's extras by AndroidAnnotations; without that extra it keeps
     * the int default of 0.
     */
    @Extra
    int shopId;

    @AfterViews
    void afterViews() {
        tv_title.setText("代言人");

    }

    @Click(R.id.btn_title_left)
    void backClick() {
        finish();
    }



    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity and backClick calls finish too, so both paths
        // close it the same way.
        super.onBackPressed();
        backClick();
    }
}
