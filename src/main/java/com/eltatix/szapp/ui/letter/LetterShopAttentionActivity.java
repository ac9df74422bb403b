/*
 * Shows the shops the user follows in a pull-to-refresh list fetched ten per page; a tap opens a
 * shop, and a long press asks for confirmation before unfollowing. shopService is built in
 * afterInject, and afterViews then binds the adapter, starts the first load and wires the refresh
 * gestures. The refresh listeners, loadList and its callbacks share pageNo and end. Pulling down
 * resets to page 1, and pulling up advances a page until a short page marks the end. The callbacks
 * roll back or clear the list according to the page they were issued for.
 */
package com.eltatix.szapp.ui.letter;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.ShopAttentionModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.service.ShopService;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

/**
 * 我的关注店铺
 */
@EActivity(R.layout.letter_attention_activity)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LetterShopAttentionActivity extends BaseActivity {
    /**
     * 界面数据正在加载中
     */
    @ViewById(R.id.ll_loading)
    LinearLayout ll_loading;

    /**
     * 界面数据为空的显示
     */
    @ViewById(R.id.full_empty_layout)
    LinearLayout full_empty_layout;

    /**
     * 关注店铺列表界面
     */
    @ViewById(R.id.common_pull_refresh_view)
    PullToRefreshListView attentionList;

    /**
     * 界面标题
     */
    @ViewById(R.id.header_title)
    TextView header_title;

    /**
     * 数据模型
     */
    private ShopAttentionModel shop;
    private QuickAdapter<ShopAttentionModel> adapter;
    private ShopService shopService;

    // 分页动态载入
    private int pageNo = 1;
    /**
     * Set once a page returns fewer than 10 items; while it is true, pulling up requests nothing.
     */
    private boolean end = false; // 最后一页标示

    /**
     * 初始化时调用
     */
    @AfterInject
    void afterInject() {
        // Must run before afterViews, because loadList there uses shopService.
        shopService = CcmallClient.createService(ShopService.class);
    }

    /**
     * 默认初始化调用
     */
    @AfterViews
    void afterViews() {
        header_title.setText("我关注的店铺");
        setListAdapter();
        loadList();
        setPullToRefresh();
    }

    /**
     * 下拉刷新列表配置
     */
    void setPullToRefresh() {
        attentionList.setMode(PullToRefreshBase.Mode.BOTH);
        attentionList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets paging so that the response replaces the list instead of appending to it.
                pageNo = 1;
                end = false;
                loadList();
                // The indicator is closed right away, without waiting for the request started
                // above.
                attentionList.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!end) {
                    pageNo++;
                    loadList();
                }
                attentionList.onRefreshComplete();
            }
        });
        ListView listView = attentionList.getRefreshableView();
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is the list position minus one, so the first shop sits at
                // position 1 of the refreshable ListView; it is kept in shop for delAttention.
                shop = adapter.getItem(position - 1);
                final AlertDialog alertDialog = new AlertDialog.Builder(LetterShopAttentionActivity.this).create();
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.fragment_custom_dialog);
                Button btnTrue = (Button)window.findViewById(R.id.custom_dialog_positive_btn);
                btnTrue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        delAttention();
                    }
                });
                Button btnFlase = (Button)window.findViewById(R.id.custom_dialog_negative_btn);
                btnFlase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                // Returning true consumes the long press, so it is not also handled as a tap.
                return true;
            }
        });
    }

    /**
     * 初始化适配器
     */
    @UiThread
    void setListAdapter() {
        // Created with a null list, so the adapter starts empty until loadList adds data.
        this.adapter = new QuickAdapter<ShopAttentionModel>(this, R.layout.attention_shop_list_item, null) {
            @Override
            protected void convert(BaseAdapterHelper helper, ShopAttentionModel shop) {
                LinearLayout ll_agent_num = (LinearLayout)helper.getView().findViewById(R.id.ll_agent_num);
                ll_agent_num.setVisibility(View.GONE);
                helper
                    .setText(R.id.shopName, shop.shopName)
                    .setText(R.id.tv_attention_number, shop.number + "");
                ImageView imageView = (ImageView)helper.getView().findViewById(R.id.iv_logo);
                if (StringUtils.isBlank(shop.logoUrl)) {
                    // A blank logo URL shows the bundled default image and loads nothing.
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_image));
                } else {
                    ImageUtil.loadImage(context, shop.logoUrl, imageView);
                }
            }
        };
        attentionList.setAdapter(adapter);
        attentionList.setEmptyView(full_empty_layout);
        // The loading layout is hidden as soon as the adapter is bound, and the empty view covers
        // the no-data case.
        ll_loading.setVisibility(View.GONE);
        attentionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same minus-one offset as the long-press handler.
                ShopAttentionModel shopAttentionModel = adapter.getItem(position - 1);
                UIHelper.showShop(LetterShopAttentionActivity.this, shopAttentionModel.id);
            }
        });
    }

    /**
     * 获取关注店铺列表
     */
    @Background
    void loadList() {
        // The page is captured now so the callbacks judge their own request, even if pageNo
        // changes in the meantime.
        final int page = pageNo;
        shopService.shops(new QueryParameter(10, page), new AbstractCallBack<List<ShopAttentionModel>>() {
            @Override
            public void error(MyNetWorkError error) {
                // Only a later page is rolled back, and only if no other request has moved pageNo
                // since. For example, a failed page 3 sets pageNo back to 2 so the next pull-up
                // asks for 3 again, while a failed page 1 leaves pageNo at 1.
                if (page > 1 && page == pageNo) {
                    pageNo--;
                }
            }

            @Override
            public void successful(List<ShopAttentionModel> list, Response response) {
                // A short page ends paging: page 2 with 7 items sets end, while exactly 10 items
                // leaves it open.
                if (list.size() < 10) {
                    end = true;
                }
                // Page 1 replaces the list, and later pages append to it.
                if (page == 1) {
                    adapter.clear();
                }
                adapter.addAll(list);
            }
        });
    }

    /**
     * 逛逛去
     */
    @Click(R.id.letter_attention_goToShopping)
    void goToShopping() {
        UIHelper.showHome(this);
    }

    /**
     * 删除这条关注信息
     */
    void delAttention() {
        // Uses the shop from the last long press; network errors are ignored and the list stays as
        // it was.
        shopService.del(new QueryParameter(shop.id), new AbstractCallBack<Boolean>() {
            @Override
            public void error(MyNetWorkError error) {
            }

            @Override
            public void successful(Boolean aBoolean, Response response) {
                // A false reply leaves the list unchanged and shows no message.
                if (aBoolean) {
                    // Reloads from page 1, which clears the adapter first.
                    pageNo = 1;
                    end = false;
                    loadList();
                    UIHelper.ToastMessage(LetterShopAttentionActivity.this, R.string.cancel_care_alert);
                }
            }
        });
    }

    /**
     * 返回按钮
     */
    @Click(R.id.header_left_btn)
    void backClick() {
        finish();
    }
}
