/*
 * Lets the user pick a region by walking down the tree that Region.getRegions returns for a parent
 * code, starting at "CN". A tap on a region with children replaces the list with those children.
 * It also appends to two paths: regionName for display names and region for comma-joined parent
 * codes. Back and the header button pop one level from both paths. A tap on a region without
 * children returns the joined names and that region's code to the caller.
 */
package com.eltatix.szapp.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.Region;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_region)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class RegionActivity extends Activity {

    @ViewById(R.id.header_title)
    TextView title;

    @ViewById(R.id.region_listView)
    ListView regionListView;

    List<Region> regions;

    QuickAdapter<Region> regionQuickAdapter;

    private String regionName = "";//用于显示已选择了哪些省或市或县
    /**
     * Comma-joined codes of the parents walked so far. Its last entry is the parent of the list on
     * screen, and back() reloads the entry before it.
     */
    private String region = "CN";

    //初始化title和数据源,初始化listView
    @AfterViews
    void afterViews() {
        title.setTextSize(20);
        title.setText(R.string.selection_region);
        regions = loadRegions("CN");
        initListView();
        updateListView();
    }

    //初始化列表项
    void initListView() {
        // Starts without data; updateListView fills it from regions.
        regionQuickAdapter = new QuickAdapter<Region>(this, R.layout.listview_item_simple, null) {
            @Override
            protected void convert(BaseAdapterHelper helper, Region item) {
                helper.setText(R.id.simple_value, item.value);
            }
        };
        regionListView.setAdapter(regionQuickAdapter);
    }

    @ItemClick(R.id.region_listView)
    void itemClick(Region item) {
        List<Region> regions = loadRegions(item.code);
        // An empty child list marks a leaf, which ends the selection instead of descending.
        if (!regions.isEmpty()) {
            this.regions = regions;
            regionName += item.value + " ";
            region += "," + item.code;
            title.setText(regionName);
            //refresh listview
            updateListView();
            regionListView.setSelection(0);
        } else {
            regionName += item.value;
            Intent intent = new Intent();
            intent.putExtra("regionName", regionName.trim());//省+空格+市+空格+
            // 县
            intent.putExtra("region", item.code);
            setResult(RESULT_OK, intent);//传一个code
            finish();
        }
    }

    //刷新列表项
    void updateListView() {
        // Clearing first keeps the adapter holding only the current level.
        regionQuickAdapter.clear();
        regionQuickAdapter.addAll(regions);
        regionQuickAdapter.notifyDataSetChanged();
    }

    //加载区域数据
    private List<Region> loadRegions(String code) {
        return Region.getRegions(code);
    }

    //返回到上一层数据
    private void back() {
        if (region.equals("CN")) {
            finish();
        } else {
            String[] parts = region.split(",");
            int lastIndex = regionName.trim().lastIndexOf(" ");
            // For example, region "CN,A,B" reloads the children of "A" and becomes "CN,A".
            if (parts.length > 1) {//上上一级
                regions = loadRegions(parts[parts.length - 2]);
                region = region.substring(0, region.lastIndexOf(","));
            } else {//上一级
                regions = loadRegions(parts[0]);
                region = "CN";
            }
            // For example, regionName "Prov City " trims to "Prov City", where lastIndex is 4, so
            // "Prov " is kept. "Prov " trims to a string with no space, giving -1, so the name
            // clears and the default title returns.
            regionName = lastIndex > 1 ? regionName.substring(0, lastIndex + 1) : "";
            title.setText(lastIndex > 1 ? regionName : getString(R.string.selection_region));
            updateListView();
            regionListView.setSelection(0);
        }
    }

    //返回按钮
    @Click(R.id.header_left_btn)
    void leftBack() {
        back();
    }

    //监听返回按钮
    @Override
    public void onBackPressed() {
        // Back walks up one level instead of closing, until the root "CN" is reached.
        back();
    }
}
