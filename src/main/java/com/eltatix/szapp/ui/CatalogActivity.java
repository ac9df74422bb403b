/*
 * Shows a two-pane catalog: top-level categories in a list on the left, and a grid of the selected
 * category's child items with icons on the right. After injection the catalog service is created;
 * once views are bound the category list is fetched in the background, the first entry becomes
 * selected and its grid items are fetched. The categoryId field is shared state: the left adapter
 * highlights the row whose id matches it, and tapping a row updates it, redraws the list and
 * reloads the grid. Grid taps open a product list, and back presses go through an exit helper that
 * keeps the last press time.
 */
package com.eltatix.szapp.ui;

import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.ProductCategoryModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CataLogService;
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
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.catalog)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class CatalogActivity extends BaseActivity {

    /**
     * 目录文本
     */
    @ViewById(R.id.main_header_name)
    TextView tv_title;
    /**
     * 左侧ListView
     */
    @ViewById(R.id.catalog_left_listView)
    ListView leftListView;
    /**
     * 右侧GridView
     */
    @ViewById(R.id.catalog_right_gridView)
    GridView rightGridView;
    /**
     * 左侧ListView的quickAdapter
     */
    private QuickAdapter<ProductCategoryModel> leftQuickAdapter;
    /**
     * 目录ID
     */
    private int categoryId;
    /**
     * 退出时间
     */
    private long mExitTime = 0;

    /**
     * Created in afterInject, which runs before afterViews, so it already exists when the first
     * load starts.
     */
    private CataLogService cataLogService;

    @AfterInject
    void afterInject() {
        cataLogService = CcmallClient.createService(CataLogService.class);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText(R.string.tab_catalog);
        loadCatalog();
    }

    /**
     * catalog列表加载
     */
    @Background
    void loadCatalog() {
        cataLogService.getCatalog(new QueryParameter(), new AbstractCallBack<List<ProductCategoryModel>>() {
            @Override
            public void successful(List<ProductCategoryModel> productCategoryModels, Response response) {
                // With an empty list categoryId stays at its default 0 and no grid load starts;
                // otherwise the first category becomes the selection.
                if (!productCategoryModels.isEmpty()) {
                    categoryId = productCategoryModels.get(0).getId();
                    loadCatalogRight(categoryId);
                }
                // Runs after categoryId is set, so when the adapter binds rows the first category
                // is already drawn as selected; an empty list still builds an empty adapter.
                initCatalog(productCategoryModels);
            }

            @Override
            public void error(MyNetWorkError myNetWorkError) {
                // A failed load only shows a toast and leaves both panes as they were.
                UIHelper.ToastMessage(CatalogActivity.this, myNetWorkError.errorStr);
            }
        });
    }

    /**
     * catalogRight列表加载
     *
     * @param categoryId 根据categoryId
     */
    @Background
    void loadCatalogRight(int categoryId) {
        cataLogService.getCatalogAndIcon(new QueryParameter(categoryId), new AbstractCallBack<List<ProductCategoryModel>>() {
            @Override
            public void successful(List<ProductCategoryModel> productCategoryModels, Response response) {
                // A null or empty result clears the grid so it matches the selected category.
                if (productCategoryModels == null || productCategoryModels.isEmpty()) {
                    productCategoryModels = new ArrayList<ProductCategoryModel>();
                }
                initCatalogRight(productCategoryModels);
            }

            @Override
            public void error(MyNetWorkError myNetWorkError) {
                UIHelper.ToastMessage(CatalogActivity.this, myNetWorkError.errorStr);
            }
        });
    }

    @UiThread
    void initCatalog(List<ProductCategoryModel> data) {
        // convert reads categoryId each time a row is bound, so changing the field and calling
        // notifyDataSetChanged is enough to move the highlight without a new adapter.
        leftQuickAdapter = new QuickAdapter<ProductCategoryModel>(this, R.layout.catalog_left_item, data) {
            @Override
            protected void convert(BaseAdapterHelper helper, final ProductCategoryModel item) {
                final Button btn = (Button) helper.getView().findViewById(R.id.catalog_left_item_btn);
                btn.setText(item.getName());
                if (item.getId() == categoryId) {
                    btn.setBackgroundResource(R.drawable.catalog_selected);
                    btn.setTextColor(getResources().getColor(R.color.font_yellow_color));
                } else {
                    btn.setBackgroundResource(R.drawable.catalog);
                    btn.setTextColor(getResources().getColor(R.color.font_black_color));
                }
                // Captured per bind, so the click listener scrolls to the position of the row that
                // was actually tapped even when row views are reused.
                final int position = helper.getPosition();
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        leftCatalogClick(item.getId(), position);
                    }
                });
            }
        };
        leftListView.setAdapter(leftQuickAdapter);
    }

    @UiThread
    void leftCatalogClick(int categoryId, int position) {
        // The field must change before the list is redrawn, otherwise rebinding would still
        // highlight the old row.
        this.categoryId = categoryId;
        //position顶部
        leftListView.smoothScrollToPositionFromTop(position, 0, 500);
        leftQuickAdapter.notifyDataSetChanged();
        // The argument, not the field, is passed here; both hold the same id at this point.
        loadCatalogRight(categoryId);

    }

    @UiThread
    void initCatalogRight(List<ProductCategoryModel> data) {
        // A new adapter replaces the grid's adapter on every load, so the grid shows only the
        // latest category's items, and an empty list clears it.
        QuickAdapter<ProductCategoryModel> quickAdapter = new QuickAdapter<ProductCategoryModel>(this, R.layout.catalog_right_item, data) {
            @Override
            protected void convert(BaseAdapterHelper helper, ProductCategoryModel item) {
                helper.setText(R.id.catalog_right_item_name, item.getName());
                ImageView imageView = (ImageView) helper.getView().findViewById(R.id.catalog_right_item_image);
                // A blank icon URL shows the bundled default image instead of starting a load,
                // which also resets a reused cell's old picture.
                if (StringUtils.isBlank(item.getIconUrl())) {
                    imageView.setImageResource(R.drawable.catalog_default_image);
                } else {
                    ImageUtil.loadImage(CatalogActivity.this, item.getIconUrl(), imageView);
                }
            }
        };
        rightGridView.setAdapter(quickAdapter);
    }

    @ItemClick(R.id.catalog_right_gridView)
    void rightItemClick(ProductCategoryModel item) {
        // The tapped item's name and id are passed on to the product list screen.
        UIHelper.showProductList(this, item.getName(), Integer.valueOf(item.getId()));
    }

    @Override
    public void onBackPressed() {
        // mExitTime starts at 0 and holds whatever UIHelper.Exit returns, which is handed back to
        // it on the next back press.
        mExitTime = UIHelper.Exit(this, mExitTime);
    }

}
