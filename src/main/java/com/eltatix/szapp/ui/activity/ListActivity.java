/*
 * Lists promotions fetched from the server, showing each one's date range and banner, and opens
 * DetailActivity with the tapped promotion's id as its target. The service is created after
 * injection, before the views are set up. afterView then starts the background load and attaches
 * the click handling. When the request finishes, successfully or not, the callback builds the
 * adapter on the UI thread and hides the progress dialog.
 */
package com.eltatix.szapp.ui.activity;

import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.ActivityModel;
import com.eltatix.szapp.progress.ProgressDialog;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.ActivityService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

/**
 * 活动列表
 */
@EActivity(R.layout.product_activity_list)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ListActivity extends BaseActivity {
    @ViewById(R.id.activity_lv)
    ListView activity_lv;
    @ViewById(R.id.header_title)
    TextView header_title;
    /**
     * Created in afterInject, which runs before afterView, so loadAttentionList never sees it
     * unset.
     */
    ActivityService activityService;
    private ProgressDialog progressDialog;


    @UiThread
    void initAdapter(List<ActivityModel> list) {
        // The adapter is built only once. Later calls reattach the first adapter with its original
        // list and ignore the list passed in.
        if (quickAdapter == null) {
            quickAdapter = new QuickAdapter<ActivityModel>(this, R.layout.listactivity_list_item, list) {
                @Override
                protected void convert(BaseAdapterHelper helper, ActivityModel item) {
                    // The label text goes through StringUtils.toDBC before display.
                    helper.setText(R.id.list_tv, StringUtils.toDBC("活动时间：" + item.getStarAndEndTime()));
                    ImageView list_image = (ImageView) helper.getView().findViewById(R.id.list_image);
                    // A blank banner URL shows the built-in placeholder instead of loading an
                    // image.
                    if (StringUtils.isBlank(item.getBannerUrl())) {
                        list_image.setImageResource(R.drawable.default_image);
                    } else {
                        ImageUtil.loadImage(ListActivity.this, item.getBannerUrl(), list_image);
                    }
                }
            };
        }
        activity_lv.setAdapter(quickAdapter);
    }

    QuickAdapter<ActivityModel> quickAdapter;

    @AfterViews
    void afterView() {
        header_title.setText(R.string.activity_list_head);
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        loadAttentionList();
        // Wrapped in @UiThread, so the listener is posted to the UI thread rather than set inside
        // this call.
        initListView();
    }

    @UiThread
    void initListView() {
        activity_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from whatever adapter is attached, and its id is sent to the
                // detail screen as text.
                ActivityModel activityModel = (ActivityModel) parent.getAdapter().getItem(position);
                DetailActivity_.intent(ListActivity.this).target("" + activityModel.getId()).start();
            }
        });
    }

    @ItemClick(R.id.activity_lv)
    void lvItemClick(ActivityModel activityModel) {
        // Opens the same detail screen as the listener in initListView, passing the id the same
        // way.
        DetailActivity_.intent(ListActivity.this).target("" + activityModel.getId()).start();
    }

    @Background
    void loadAttentionList() {
        // The empty QueryParameter asks for the list without a specific target.
        activityService.findActivityList(new QueryParameter(), new AbstractCallBack<List<ActivityModel>>() {

            @Override
            public void successful(List<ActivityModel> activityModels, Response response) {
                // initAdapter is marked @UiThread, so the adapter is built on the UI thread even
                // though this callback may run elsewhere.
                initAdapter(activityModels);
                progressDialog.hide();
            }

            @Override
            public void error(MyNetWorkError error) {
                progressDialog.hide();
                // On error the dialog is hidden and initAdapter is called with a null list.
                initAdapter(null);
            }
        });
    }

    @Click(R.id.header_left)
    void back() {
        finish();
    }

    @AfterInject
    void afterInject() {
        activityService = CcmallClient.createService(ActivityService.class);
    }


}
