/*
 * Lets the member report a target by picking a reason. `afterInject` prepares the report from the
 * `type` and `targetId` extras and the current member id. `loadData` fetches the reasons for that
 * type, and `updateView` shows them. Tapping a reason stores it on the report and submits it in
 * the background; on success a toast is shown and the screen closes.
 */
package com.eltatix.szapp.ui.letter;

import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.ImpeachmentType;
import com.eltatix.szapp.model.altering.AlteringImpeachment;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.ShareService;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.UIHelper;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.letter_impeachment)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LetterImpeachmentActivity extends BaseActivity {

    @ViewById(R.id.letter_header_title)
    TextView tv_title;

    @ViewById(R.id.lv_reasons)
    ListView lv_reasons;

    private QuickAdapter<String> quickAdapter;

    @App
    BaseApplication application;

    private ShareService shareService;

    @Extra
    Long targetId;

    /**
     * Chooses which reason list the server returns, and is stored on the report.
     */
    @Extra
    ImpeachmentType type;          //举报类型

    private AlteringImpeachment impeachment;

    @AfterInject
    void afterInject() {
        shareService = CcmallClient.createService(ShareService.class);

        // One report object is built per screen; only the reason changes between taps.
        impeachment = new AlteringImpeachment();
        impeachment.setType(type);
        impeachment.setMemberId(application.getMemberId());
        impeachment.setTargetId(targetId);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText("举报");
        initView();
        loadData();
    }

    @UiThread
    void initView() {
        quickAdapter = new QuickAdapter<String>(this, R.layout.listview_item_simple, null) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.simple_value, item);
            }
        };
        lv_reasons.setAdapter(quickAdapter);
    }

    @UiThread
    void updateView(List<String> result) {
        // Clearing first makes a new result replace the shown reasons rather than append to them.
        quickAdapter.clear();
        quickAdapter.addAll(result);
    }

    @Background
    void loadData() {
        shareService.reasons(new QueryParameter(type), new AbstractCallBack<List<String>>() {
            @Override
            public void error(MyNetWorkError error) {
                // On failure the list stays empty and only the error text is shown.
                UIHelper.ToastMessage(LetterImpeachmentActivity.this, error.errorStr);
            }

            @Override
            public void successful(List<String> result, Response response) {
                updateView(result);
            }
        });
    }

    /**
     * `item` is the tapped reason string; each tap sends a separate request with that reason.
     */
    @ItemClick(R.id.lv_reasons)
    void itemClick(String item) {
        impeachment.setReason(item);
        addImpeachment();
    }

    @Background
    void addImpeachment() {
        shareService.addImpeachment(new QueryParameter(impeachment), new AbstractCallBack<Object>() {
            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(LetterImpeachmentActivity.this, error.errorStr);
            }

            @Override
            public void successful(Object result, Response response) {
                // The screen closes only after a successful submit; after an error the member
                // stays and can pick again.
                UIHelper.ToastMessage(LetterImpeachmentActivity.this, "举报成功！");
                backClick();
            }
        });
    }

    @Click(R.id.letter_header_back_img)
    void backClick() {
        finish();
    }

}
