/*
 * Two-pane category browser. The left list holds top-level categories, fetched with a null parent
 * id. The first entry is selected automatically and its children are fetched into the right list.
 * categoryId holds the selected left entry and is shared by the left adapter's highlighting and
 * the click handler. Choosing another left entry updates it, redraws the left list and refetches
 * the right list. Requests start on background threads and adapter work is posted to the UI
 * thread. Tapping a right entry opens the third-level catalog screen.
 */
package com.eltatix.szapp.ui.catalog;

import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.CataLogModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CataLogService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;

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

@EActivity(R.layout.catalog_view)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class CategoryActivity extends BaseActivity {
    @ViewById(R.id.main_header_name)
    TextView tv_title;
    @ViewById(R.id.catalog_left_listView)
    ListView lv_catalog_left;
    @ViewById(R.id.catalog_right_listView)
    ListView lv_catalog_right;

    /**
     * Id of the highlighted left entry. It stays 0 until the first non-empty response, so before
     * then only a category whose id is 0 would be highlighted.
     */
    private int categoryId;
    private CataLogService cataLogService;
    private QuickAdapter<CataLogModel> leftQuickAdapter;
    /**
     * Time value handed to UIHelper.Exit on each back press and replaced by its return value; it
     * starts at 0.
     */
    private long mExitTime = 0;

    @AfterInject
    void afterInject(){
        cataLogService = CcmallClient.createService(CataLogService.class);
    }

    @AfterViews
    void afterViews(){
        init();
        // A null id means no parent, so the query asks for the top-level categories.
        loadLeftCatalog(null);
    }

    @UiThread
    void init(){
        tv_title.setText(R.string.tab_catalog);
    }

    @Background
    void loadLeftCatalog(Integer id){
        cataLogService.getCatagories(new QueryParameter(id), new AbstractCallBack<List<CataLogModel>>() {
            @Override
            public void successful(List<CataLogModel> cataLogModels, Response response) {
                // On an empty response nothing is selected and the right list is not loaded, but
                // the left list is still given an empty adapter.
                if(!cataLogModels.isEmpty()){
                    // categoryId is set before initLeftCatalog is posted, so when the rows are
                    // first drawn the first row is already the highlighted one.
                    categoryId = cataLogModels.get(0).id;
                    loadRightCatalog(categoryId);
                }
                initLeftCatalog(cataLogModels);
            }

            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(CategoryActivity.this, error.errorStr);
            }
        });
    }


    @UiThread
    void initLeftCatalog(List<CataLogModel> result){
        // A new adapter is built over each response list, replacing whatever the left list showed
        // before.
        leftQuickAdapter = new QuickAdapter<CataLogModel>(this,R.layout.catalog_left_item, result) {
            @Override
            protected void convert(BaseAdapterHelper helper,final CataLogModel model) {
                Button btn = (Button) helper.getView().findViewById(R.id.catalog_left_item_btn);
                btn.setText(model.name);
                // Example: with ids 3, 7 and 9 and categoryId 7, only the second button gets the
                // selected background and green text, and the others get grey. Both branches set
                // the colours because row views are reused.
                if(model.id == categoryId){
                    btn.setBackgroundResource(R.drawable.catalog_selected);
                    btn.setTextColor(getResources().getColor(R.color.font_green_color));
                }else{
                    btn.setBackgroundResource(R.drawable.catalog);
                    btn.setTextColor(getResources().getColor(R.color.font_grey_color));
                }
                // The click is taken on the button inside the row, not through a list item click.
                // The listener is rebound on every convert so it always carries the id of the
                // row's current model.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        leftCatalogClick(model.id);
                    }
                });
            }
        };
        lv_catalog_left.setAdapter(leftQuickAdapter);
    }

    @UiThread
    void leftCatalogClick(int catalogId){
        categoryId = catalogId;
        // notifyDataSetChanged re-runs convert for the visible rows, which moves the highlight to
        // the new categoryId.
        leftQuickAdapter.notifyDataSetChanged();
        loadRightCatalog(catalogId);
    }

    @Background
    void loadRightCatalog(int parentId){
        cataLogService.getCatagories(new QueryParameter(parentId), new AbstractCallBack<List<CataLogModel>>() {
            @Override
            public void successful(List<CataLogModel> cataLogModels, Response response) {
                initRightCatalog(cataLogModels);
            }

            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(CategoryActivity.this, error.errorStr);
            }
        });
    }

    @UiThread
    void initRightCatalog(List<CataLogModel> result){
        // Each response gets a new adapter, so the right list shows only the children of the
        // latest parent requested.
        QuickAdapter<CataLogModel> quickAdapter = new QuickAdapter<CataLogModel>(this, R.layout.catalog_right_item,result) {
            @Override
            protected void convert(BaseAdapterHelper helper, CataLogModel model) {
                ImageView imageView = (ImageView) helper.getView().findViewById(R.id.catalog_right_item_image);
                // A blank icon URL shows the bundled default image; any other value is loaded
                // through ImageUtil into the row's image view.
                if(StringUtils.isBlank(model.iconUrl)){
                    imageView.setImageResource(R.drawable.default_image);
                }else{
                    ImageUtil.loadImage(CategoryActivity.this,model.iconUrl,imageView);
                }
            }
        };
        lv_catalog_right.setAdapter(quickAdapter);
    }

    @ItemClick(R.id.catalog_right_listView)
    void rightItemClick(CataLogModel model){
        // Opens the third-level catalog screen for the tapped entry, passing its id and name.
        UIHelper.showCatalogThird(this,model.id,model.name);
    }
    @Override
    public void onBackPressed() {
        // The value returned by Exit is kept and passed back in on the next press.
        mExitTime = UIHelper.Exit(this,mExitTime);
    }
}
