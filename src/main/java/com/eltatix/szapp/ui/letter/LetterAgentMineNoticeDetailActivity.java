/*
 * Shows one site message, fetched by its id, and lets the user delete it. The id arrives as an
 * intent extra. Once the views are bound, a background request reads the message, and the result
 * is drawn on the UI thread. Deleting goes through a confirm dialog and, on success, closes the
 * screen with RESULT_CANCELED. Leaving through the header button or the back key closes it with
 * RESULT_OK, so the caller can tell the two exits apart.
 */
package com.eltatix.szapp.ui.letter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.SiteMessageModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseFragment;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.letter_mine_notice_detail)
@WindowFeature(
        { Window.FEATURE_NO_TITLE })
public class LetterAgentMineNoticeDetailActivity extends BaseFragment {

    @App
    BaseApplication application;

    @ViewById(R.id.letter_header_title)
    TextView tv_title;
    @Extra
    long messageId;

    @ViewById(R.id.letter_message_title)
    TextView tv_caption;
    @ViewById(R.id.letter_message_content)
    TextView tv_content;
    @ViewById(R.id.letter_message_time)
    TextView tv_time;

    @ViewById(R.id.letter_header_right_del)
    ImageView letter_header_right_del;

    private SiteMessageModel siteMessage;
    private AgentService agentService;

    @Override
    protected void onResume() {
        super.onResume();

        // The login screen opens only when the user is neither logged in nor set to log in
        // automatically. The check runs on every resume, not just the first one.
        if (!application.getIsLogin() && !SharedPrefsUtil.getBooleanValue(this, "autoLogin", false)) {
            UIHelper.showLogin(this);
        }
    }

    @AfterInject
    void afterInject() {
        // Created after injection so the service exists before afterViews calls loadDetail.
        agentService = CcmallClient.createService(AgentService.class);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText("消息详情");
        letter_header_right_del.setVisibility(View.VISIBLE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extra is read again here from the intent. If the bundle lacks the key, getLong
            // yields 0 and overwrites the injected value.
            messageId = bundle.getLong("messageId");
        }
        loadDetail();
    }

    // Posted to the UI thread because it is called from the request callback. siteMessage must
    // already be set, which successful does just before calling it.
    @UiThread
    void init() {
        tv_caption.setText(siteMessage.getTitle());
        tv_content.setText(siteMessage.getContent());
        tv_time.setText(StringUtils.formatDateToYmd(siteMessage.getSendTimestamp()));
    }

    // Runs off the UI thread. The fetched model is stored in siteMessage before init draws it.
    @Background
    void loadDetail() {
        agentService.readSiteMessage(new QueryParameter(messageId), new AbstractCallBack<SiteMessageModel>() {
            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(LetterAgentMineNoticeDetailActivity.this, error.errorStr);
            }

            @Override
            public void successful(SiteMessageModel model, Response response) {
                siteMessage = model;
                init();
            }
        });
    }

    @Click(R.id.letter_header_right_del)
    void delClick() {

        // A new dialog is built on each click. Both buttons dismiss it first, and only the
        // positive button sends the delete request.
        final LetterSimpleDialog lsd = LetterSimpleDialog_.builder().title("删除通知").build();
        lsd.setNegativeBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lsd.getDialog().dismiss();
            }
        });
        lsd.setPositiveBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lsd.getDialog().dismiss();
                // On failure the error is shown and the screen stays open, since the dialog is
                // already dismissed.
                agentService.deleteSiteMessage(new QueryParameter(messageId), new AbstractCallBack<Object>() {
                    @Override
                    public void error(MyNetWorkError error) {
                        UIHelper.ToastMessage(LetterAgentMineNoticeDetailActivity.this, error.errorStr);
                    }

                    @Override
                    public void successful(Object result, Response response) {
                        UIHelper.ToastMessage(LetterAgentMineNoticeDetailActivity.this, R.string.del_success);
                        Intent intent = new Intent();
                        // RESULT_CANCELED marks a finished deletion, as opposed to the RESULT_OK
                        // that backClick sets.
                        setResult(Activity.RESULT_CANCELED, intent);
                        finish();
                    }
                });
            }
        });
        lsd.show(getSupportFragmentManager().beginTransaction(), "");
    }

    @Click(R.id.letter_header_moreBtn)
    void backClick() {
        Intent intent = new Intent();
        // RESULT_OK marks a plain exit with no deletion.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // backClick sets the result and finishes the activity before the default back handling
        // runs.
        backClick();
        super.onBackPressed();
    }
}
