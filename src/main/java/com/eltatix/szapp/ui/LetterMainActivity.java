/*
 * Hosts four tabs (feeds, friend list, sharing and the "my" page) in a TabHost, with four radio
 * buttons serving as the tab bar. onCreate registers the activity with the app manager and a
 * receiver for feed push broadcasts; afterViews adds the tabs, picks the starting tab from the
 * currentTab extra and fetches the new-friend count in the background. updateTabHost keeps one
 * radio button checked through lastChecked and switches the tab by tag. A static refresh listener
 * is run when the agent button is clicked while already selected, and a static flag set by the
 * receiver makes onRestart return to the agent tab.
 */
package com.eltatix.szapp.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.FriendService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.letter.LetterMyActivity_;
import com.eltatix.szapp.ui.social.FeedsActivity_;
import com.eltatix.szapp.ui.social.FriendListActivity_;
import com.eltatix.szapp.ui.social.ShareActivity_;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.UIHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.client.Response;

/**
 * 快信主页
 */
@EActivity(R.layout.letter_main)
public class LetterMainActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "LetterMainActivity";
    /**
     * The button updateTabHost treats as selected; null until its first call.
     */
    RadioButton lastChecked;
    @ViewById(R.id.radio_agent)
    RadioButton rbAgent;
    @ViewById(R.id.radio_contacts)
    RadioButton rbAddressList;
    @ViewById(R.id.radio_sharing)
    RadioButton rbSharing;
    @ViewById(R.id.radio_my)
    RadioButton rbMy;
    @ViewById(R.id.tab_agent_number)
    TextView tv_agent_number;
    @ViewById(R.id.rl_letter_main)
    public RelativeLayout rl_letter_main;

    @Extra
    String currentTab;

    @App
    BaseApplication application;

    /**
     * Static, so it is shared by every instance and outlives the activity that set it.
     */
    public static RefreshListener mRefreshListener;
    TabHost mTabHost;

    @ViewById(R.id.iv_new_friend_status)
    ImageView ivNewFriend;

    private IntentFilter intentFilter;

    private PushFeedReceiver pushFeedReceiver;
    /**
     * 0 or 1; set to 1 by the receiver and cleared in onRestart once the agent tab is shown.
     */
    private static int PUSH_FEED_STATE = 0;

    private static final int REQUEST_SHARING = 3;
    private static final int REQUEST_ADDRESSS = 4;
    private static final int REQUEST_MY = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        application.getAppManager().addActivity(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction("eltatix.feed.PUSH_CHANGE");
        pushFeedReceiver = new PushFeedReceiver();
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        registerReceiver(pushFeedReceiver, intentFilter);
    }

    @AfterViews
    void afterViews() {
        mTabHost = getTabHost();
        initTabView();
        countNew();
    }

    @Click(R.id.radio_agent)
    void rbAgentClick() {
        // A radio button's check change fires before its click handler, so a click that newly
        // selects agent finds the flag set and only clears it; a click on the already-checked
        // button fires no change, finds false and triggers the refresh.
        if (!isRbAgentFirstChecked) {
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh();
            }
        } else {
            isRbAgentFirstChecked = false;
        }
    }

    boolean isRbAgentFirstChecked = false;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked callbacks still reach updateTabHost, which ignores them because the button is
        // not checked.
        if (buttonView.getId() == R.id.radio_agent && isChecked) {
            isRbAgentFirstChecked = true;
        }
        updateTabHost((RadioButton) buttonView);
    }

    @Background
    public void countNew() {
        FriendService friendService = CcmallClient.createService(FriendService.class);
        friendService.countNew(new QueryParameter(), new AbstractCallBack<Integer>() {
            @Override
            public void successful(Integer integer, Response response) {
                // The count is stored under "countNewFriend", and the new-friend marker is shown
                // only when it is above zero.
                SharedPrefsUtil.putIntValue(LetterMainActivity.this,"countNewFriend",integer);
                ivNewFriend.setVisibility(integer>0?View.VISIBLE:View.GONE);
            }
            // Failures are ignored, leaving the marker as it is.
            @Override
            public void error(MyNetWorkError myNetWorkError) {

            }
        });
    }

    @UiThread
    void initTabView() {
        Intent agent = FeedsActivity_.intent(this).get();
        Intent address = FriendListActivity_.intent(this).get();
        Intent sharing = ShareActivity_.intent(this).get();
        Intent my = LetterMyActivity_.intent(this).get();
        mTabHost.addTab(mTabHost.newTabSpec("TAB_AGENT").setIndicator("TAB_AGENT").setContent(agent));
        mTabHost.addTab(mTabHost.newTabSpec("TAB_ADDRESSLIST").setIndicator("TAB_ADDRESSLIST").setContent(address));
        mTabHost.addTab(mTabHost.newTabSpec("TAB_SHARING").setIndicator("TAB_SHARING").setContent(sharing));
        mTabHost.addTab(mTabHost.newTabSpec("TAB_MY").setIndicator("TAB_MY").setContent(my));
        // A null extra selects agent; an unknown tag matches no branch, so no button is checked
        // and the TabHost stays on its first added tab.
        if (currentTab == null) {
            updateTabHost(rbAgent);
        } else if (currentTab.equals("TAB_AGENT")) {
            updateTabHost(rbAgent);
            if (rbAgentClick != null) {
                rbAgentClick.onRbAgentClick();
            }
        } else if (currentTab.equals("TAB_ADDRESSLIST")) {
            updateTabHost(rbAddressList);
        } else if (currentTab.equals("TAB_SHARING")) {
            updateTabHost(rbSharing);
        } else if (currentTab.equals("TAB_MY")) {
            updateTabHost(rbMy);
        }
        // Listeners are attached after the starting tab is chosen, so the setChecked calls above
        // reach neither onCheckedChanged nor the first-check flag.
        rbAgent.setOnCheckedChangeListener(this);
        rbAddressList.setOnCheckedChangeListener(this);
        rbSharing.setOnCheckedChangeListener(this);
        rbMy.setOnCheckedChangeListener(this);
    }

    /**
     * setChecked fires onCheckedChanged, which calls back in here; lastChecked is reassigned only
     * after the old button is unchecked, so the nested call for the old button finds it equal to
     * lastChecked and does nothing, while the nested call for the new button switches the tab.
     */
    private void updateTabHost(RadioButton button) {
        if (null == lastChecked) {
            lastChecked = button;
            lastChecked.setChecked(true);
        } else if (lastChecked.getId() != button.getId()) {
            lastChecked.setChecked(false);
            lastChecked = button;
            lastChecked.setChecked(true);
        }
        if (button.isChecked()) {
            switch (button.getId()) {
                case R.id.radio_sharing:
                    mTabHost.setCurrentTabByTag("TAB_SHARING");
                    break;
                case R.id.radio_contacts:
                    mTabHost.setCurrentTabByTag("TAB_ADDRESSLIST");
                    break;
                case R.id.radio_my:
                    mTabHost.setCurrentTabByTag("TAB_MY");
                    break;
                // The default branch covers the agent button.
                default:
                    mTabHost.setCurrentTabByTag("TAB_AGENT");
            }
        }

    }

    class PushFeedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only records the push; the tab switch waits until the activity is restarted.
            PUSH_FEED_STATE = 1;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (PUSH_FEED_STATE == 1) {
            // The flag is cleared after switching, so one push causes one return to the agent tab.
            updateTabHost(rbAgent);
            PUSH_FEED_STATE = 0;
        }
    }

    @Click(R.id.next)
    void toStore() {
        UIHelper.showHome(this);
    }

    public interface RefreshListener {
        void onRefresh();
    }

    public interface rbAgentClick {
        void onRbAgentClick();
    }

    rbAgentClick rbAgentClick;

    public void setRefreshListener(RefreshListener refreshListener) {
        // Writes the static field, so the listener registered last replaces any earlier one for
        // all instances.
        LetterMainActivity.mRefreshListener = refreshListener;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(pushFeedReceiver);
    }
}
