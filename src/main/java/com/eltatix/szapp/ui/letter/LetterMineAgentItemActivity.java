/*
 * Lets the member choose one of their own agent items and returns it to the caller as the activity
 * result. `initData` fetches the items in the background, and `groupList` splits them by type and
 * rebuilds `list` in the order products, shops, brands. `initView` then builds the adapter over
 * `list`. Each group's first row shows a caption, and the row button sets `RESULT_OK` with the
 * chosen item before closing.
 */
package com.eltatix.szapp.ui.letter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.MyAgentItemModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.letter_mine_agent_item)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LetterMineAgentItemActivity extends BaseActivity {

    @App
    BaseApplication application;

    @ViewById(R.id.letter_header_title)
    TextView tv_title;

    @ViewById(R.id.letter_mine_agent_item_lv)
    ListView listView;

    @ViewById(R.id.custom_progress)
    View progress;

    @ViewById(R.id.letter_mine_agent_empty)
    TextView tv_empty;

    private AgentService agentService;

    /**
     * The adapter's rows in display order; the three lists below hold each type's group and decide
     * which rows get a caption.
     */
    private List<MyAgentItemModel> list = new ArrayList<>();

    private List<MyAgentItemModel> productList = new ArrayList<>();

    private List<MyAgentItemModel> brandList = new ArrayList<>();

    private List<MyAgentItemModel> shopList = new ArrayList<>();

    @AfterInject
    void afterInject() {
        agentService = CcmallClient.createService(AgentService.class);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText("选择我的代理");
        progress.setVisibility(View.VISIBLE);
        initData();
    }

    /**
     * Runs 500 ms after being queued on the UI thread; both callback paths reach it, so the
     * spinner is hidden either way.
     */
    @UiThread(delay = 500)
    void initView() {
        QuickAdapter<MyAgentItemModel> quickAdapter = new QuickAdapter<MyAgentItemModel>(this, R.layout.letter_mine_agent_group_item, list) {
            @Override
            protected void convert(BaseAdapterHelper helper, final MyAgentItemModel item) {
                TextView tv_caption = (TextView) helper.getView().findViewById(R.id.agent_item_group);
                // Rows are recycled, so the caption is reset to hidden and shown again only for
                // the first item of its group.
                tv_caption.setVisibility(View.GONE);
                switch (item.getType()) {
                    case PRODUCT:
                        // `indexOf` is 0 only for the group's first entry; for example with
                        // products [P1, P2] the caption appears above P1 alone.
                        if(productList.indexOf(item) == 0) {
                            tv_caption.setVisibility(View.VISIBLE);
                            tv_caption.setText("我代理的商品");
                        }
                        break;
                    case SHOP:
                        if(shopList.indexOf(item) == 0) {
                            tv_caption.setVisibility(View.VISIBLE);
                            tv_caption.setText("我代理的店铺");
                        }
                        break;
                    case BRAND:
                        if(brandList.indexOf(item) == 0) {
                            tv_caption.setVisibility(View.VISIBLE);
                            tv_caption.setText("我代理的品牌");
                        }
                        break;
                }
                if (StringUtils.isBlank(item.getImageUrl())) {
                    // A blank URL shows the bundled default image instead of leaving the recycled
                    // row's old picture.
                    helper.setImageResource(R.id.agent_item_image, R.drawable.default_image);
                } else {
                    ImageUtil.loadImage(LetterMineAgentItemActivity.this, item.getImageUrl(), (ImageView) helper.getView().findViewById(R.id.agent_item_image));
                }
                helper.setText(R.id.agent_item_name, item.getName())
                ;

                helper.getView().findViewById(R.id.agent_item_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // The item travels in the result under the key "AgentItem"; `putExtra`
                        // accepts it only because the model is `Serializable` or `Parcelable`.
                        intent.putExtra("AgentItem", item);
                        setResult(Activity.RESULT_OK, intent);
                        backClick();
                    }
                });
            }
        };
        // The empty text appears when `list` has no rows, for example after an error or an empty
        // result.
        listView.setEmptyView(tv_empty);
        listView.setAdapter(quickAdapter);
        progress.setVisibility(View.GONE);
    }

    @Background
    void initData() {
        agentService.myAgentItems(new QueryParameter(""), new AbstractCallBack<List<MyAgentItemModel>>() {
            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(LetterMineAgentItemActivity.this, error.errorStr);
                // `initView` is still called after an error, so the empty view is shown and the
                // spinner is dropped.
                initView();
            }

            @Override
            public void successful(List<MyAgentItemModel> result, Response response) {
                groupList(result);
                initView();
            }
        });
    }

    private void groupList(List<MyAgentItemModel> result) {
        // A null or empty result leaves every list empty, and the screen shows only the empty
        // view.
        if (result == null || result.isEmpty())
            return;
        for (MyAgentItemModel m : result) {
            // Items of any type other than the three handled here are left out of `list`.
            switch (m.getType()) {
                case PRODUCT:
                    productList.add(m);
                    break;
                case SHOP:
                    shopList.add(m);
                    break;
                case BRAND:
                    brandList.add(m);
                    break;
            }
        }
        // Concatenation order fixes the display order; for example [B1, P1, S1, P2] becomes [P1,
        // P2, S1, B1], with captions on P1, S1 and B1.
        if(!productList.isEmpty()) {
            list.addAll(productList);
        }
        if(!shopList.isEmpty()) {
            list.addAll(shopList);
        }
        if(!brandList.isEmpty()) {
            list.addAll(brandList);
        }
    }

    @Click(R.id.letter_header_back_img)
    void backClick() {
        finish();
    }
}
