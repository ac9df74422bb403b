/*
 * Lets the user narrow a product query by category, brand, region, price range and two lists of
 * per-product options (norms and properties), then returns the edited query to the caller. After
 * views bind it fills the price boxes from the incoming OnlineProductQueryParameter and fetches a
 * FilterModel in the background; initFilters then shows only the sections the model has content
 * for. Each section opens a chooser through UIHelper, and onFilterResult writes the pick into
 * queryParameter and the shown caption, with choose_index carrying which norm or property row was
 * tapped. The finish button folds in the price boxes and returns queryParameter and catalogId with
 * RESULT_OK.
 */
package com.eltatix.szapp.ui.product;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.FilterType;
import com.eltatix.szapp.model.FilterChildModel;
import com.eltatix.szapp.model.FilterModel;
import com.eltatix.szapp.model.KeyValueModel;
import com.eltatix.szapp.param.OnlineProductQueryParameter;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CataLogService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.MyListView;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

@EActivity(R.layout.product_filter_view)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class FilterActivity extends BaseActivity {

    /**
     * Null means no category is selected; onFilterResult sets it back to null when the category
     * chooser returns an empty key.
     */
    @Extra
    Integer catalogId;
    /**
     * Edited in place throughout and sent back whole in finishClick; afterViews dereferences it,
     * so the caller must supply it.
     */
    @Extra
    OnlineProductQueryParameter queryParameter;
    @Extra
    String keyword;
    /**
     * Stays null until the first successful load; the catalog and brand click handlers dereference
     * it.
     */
    private FilterModel filterModel;
    @ViewById(R.id.rl_product_filter_catalog)
    View rl_catalog;
    @ViewById(R.id.rl_product_filter_brand)
    View rl_brand;
    @ViewById(R.id.min_price)
    EditText minPriceEt;
    @ViewById(R.id.max_price)
    EditText maxPriceEt;
    @ViewById(R.id.rl_product_filter_sex)
    View rl_sex;
    @ViewById(R.id.rl_product_filter_age)
    View rl_age;
    @ViewById(R.id.ll_product_filter_norm_attr)
    View ll_norm_attr;
    @ViewById(R.id.mlv_product_filter_norms)
    MyListView mlv_norms;
    @ViewById(R.id.mlv_product_filter_items)
    MyListView mlv_items;
    @ViewById(R.id.tv_product_filter_brand)
    TextView tv_brand;
    @ViewById(R.id.tv_product_filter_catalog)
    TextView tv_catalog;
    @ViewById(R.id.tv_product_filter_location)
    TextView tv_location;
    @ViewById(R.id.header_title)
    TextView tv_title;
    @ViewById(R.id.btn_title_right)
    Button btnFinish;
    @StringRes(R.string.catalog)
    String catalogStr;
    @StringRes(R.string.brand)
    String brandStr;
    @ColorRes(R.color.font_pink_color)
    int fontPinkColor;
    private QuickAdapter<FilterChildModel> normQuickAdapter;
    private QuickAdapter<FilterChildModel> itemQuickAdapter;
    @App
    BaseApplication application;
    // region 变量
    private CataLogService catalogService;
    private static final int ADDRESS_REQUEST_CODE = 1;
    private static final int FILTER_REQUEST_CODE = 2;
    /**
     * Shared by both option lists: ItemClickListener sets it before opening the chooser and
     * onFilterResult uses it to pick the slot to write.
     */
    private int choose_index;
    // endregion

    @AfterInject
    void afterInject() {
        // Service is created before views bind because afterViews immediately calls
        // loadFilterList.
        catalogService = CcmallClient.createService(CataLogService.class);
    }

    @AfterViews
    void afterViews() {
        btnFinish.setVisibility(View.VISIBLE);
        btnFinish.setText(R.string.btn_ready);
        // compareTo returns -1, 0 or 1, so this only pre-fills strictly positive bounds; a zero or
        // negative bound leaves the box empty.
        if (queryParameter.minPrice != null && queryParameter.minPrice.compareTo(BigDecimal.ZERO) == 1) {
            minPriceEt.setText(queryParameter.minPrice.toString());
        }
        if (queryParameter.maxPrice != null && queryParameter.maxPrice.compareTo(BigDecimal.ZERO) == 1) {
            maxPriceEt.setText(queryParameter.maxPrice.toString());
        }
        loadFilterList();
    }

    @Background
    void loadFilterList() {

        // The query combines the current catalogId with queryParameter, so after a category change
        // the reload reflects the new category.
        catalogService.getFilters(new QueryParameter(catalogId, queryParameter), new AbstractCallBack<FilterModel>() {
            @Override
            public void successful(FilterModel t, Response response) {
                // A null model or a network error leaves filterModel and the sections unchanged;
                // initFilters is posted to the UI thread only on a non-null result.
                if (t != null) {
                    FilterActivity.this.filterModel = t;
                    initFilters();
                }
            }

            @Override
            public void error(MyNetWorkError retrofitError) {
            }
        });
    }

    @UiThread
    void initFilters() {
        // The title prefers the category name and falls back to the search keyword when the name
        // is blank.
        if (!StringUtils.isBlank(filterModel.getProductCategoryName())) {
            tv_title.setText(filterModel.getProductCategoryName() + "-"
                    + getString(R.string.filter));
        } else {
            tv_title.setText(keyword + "-" + getString(R.string.filter));
        }
        if (!filterModel.getCategories().isEmpty()) {
            rl_catalog.setVisibility(View.VISIBLE);
        }
        if (!filterModel.getBrands().isEmpty()) {
            if (queryParameter.brandIds != null) {
                for (KeyValueModel model : filterModel.getBrands()) {
                    // Only the first selected brand id is matched; brand keys are parsed as ints,
                    // so brandIds {12} shows the value of the brand keyed "12".
                    if (queryParameter.brandIds[0] == Integer.parseInt(model.getKey())) {
                        tv_brand.setText(model.getValue());
                    }
                }
            }
            rl_brand.setVisibility(View.VISIBLE);
        }
        if (filterModel.getAge()) {
            rl_age.setVisibility(View.VISIBLE);
        }
        if (filterModel.getSex()) {
            rl_sex.setVisibility(View.VISIBLE);
        }
        // Hidden first so that a reload where both lists are empty hides the block; either
        // non-empty list shows it again.
        ll_norm_attr.setVisibility(View.GONE);
        if (!filterModel.getNorms().isEmpty()) {
            ll_norm_attr.setVisibility(View.VISIBLE);
            initNorms();
        } else {
            // Clearing the adapter drops rows left over from the previous category's norms.
            mlv_norms.setAdapter(null);
        }
        if (!filterModel.getProperties().isEmpty()) {
            ll_norm_attr.setVisibility(View.VISIBLE);
            initItems();
        } else {
            mlv_items.setAdapter(null);
        }
    }

    @UiThread
    void initNorms() {
        normQuickAdapter = new QuickAdapter<FilterChildModel>(this, R.layout.product_filter_item, filterModel.getNorms()) {

            @Override
            protected void convert(BaseAdapterHelper helper, FilterChildModel filterChildModel) {
                // Records the row's position in the norms list, which is the same slot used in
                // queryParameter.normItems, so a click can be mapped back to its slot.
                filterChildModel.setIndex(filterModel.getNorms().indexOf(filterChildModel));
                helper.setText(R.id.product_filter_menu, filterChildModel.getCaption())
                        .setText(R.id.product_filter_choosed, filterChildModel.getDefaultCaption());
            }
        };
        mlv_norms.setAdapter(normQuickAdapter);
        mlv_norms.setOnItemClickListener(new ItemClickListener(FilterType.NORM));
    }

    @UiThread
    void initItems() {
        itemQuickAdapter = new QuickAdapter<FilterChildModel>(this, R.layout.product_filter_item, filterModel.getProperties()) {
            @Override
            protected void convert(BaseAdapterHelper helper, FilterChildModel filterChildModel) {
                // Same slot mapping as for norms, against queryParameter.properties.
                filterChildModel.setIndex(filterModel.getProperties().indexOf(filterChildModel));
                helper.setText(R.id.product_filter_menu, filterChildModel.getCaption())
                        .setText(R.id.product_filter_choosed, filterChildModel.getDefaultCaption());
            }
        };
        mlv_items.setAdapter(itemQuickAdapter);
        mlv_items.setOnItemClickListener(new ItemClickListener(FilterType.ITEM));
    }

    @Click(R.id.rl_product_filter_location)
    void regionClickListener() {
        UIHelper.showRegion(this, ADDRESS_REQUEST_CODE);
    }

    @Click(R.id.rl_product_filter_catalog)
    void catalogClickListener() {
        // The current category id is passed as the preselected key, or an empty key when no
        // category is chosen.
        UIHelper.showFilterChoose(this, catalogStr, FilterType.CATEGORY, filterModel.getCategories(),
                catalogId == null ? "" : catalogId.toString(), FILTER_REQUEST_CODE);
    }

    @Click(R.id.rl_product_filter_brand)
    void brandClickListener() {
        // Empty unless a brand is already selected, in which case the first brand id becomes the
        // chooser's preselected key.
        String defaultKey = "";
        if (queryParameter.brandIds != null) {
            if (!StringUtils.isBlank(queryParameter.brandIds[0].toString())) {
                defaultKey = queryParameter.brandIds[0].toString();
            }
        }
        UIHelper.showFilterChoose(this, brandStr, FilterType.BRAND, filterModel.getBrands(), defaultKey, FILTER_REQUEST_CODE);
    }

    @OnActivityResult(ADDRESS_REQUEST_CODE)
    void onAddressResult(int result_code, Intent data) {
        if (result_code == RESULT_OK) {
            // The chooser returns a display name and a region code; only the code goes into the
            // query.
            tv_location.setText(data.getStringExtra("regionName"));
            queryParameter.region = data.getStringExtra("region");
        }
    }

    @OnActivityResult(FILTER_REQUEST_CODE)
    void onFilterResult(int result_code, Intent data) {
        if (result_code == RESULT_OK) {
            FilterType type = (FilterType) data.getSerializableExtra("type");
            KeyValueModel model = (KeyValueModel) data.getExtras().getSerializable("mapModel");
            switch (type) {
                case CATEGORY:
                    // An empty key means no category; otherwise the key is parsed, e.g. "7"
                    // becomes catalogId 7.
                    catalogId = model.getKey().equals("") ? null : Integer.valueOf(Integer.parseInt(model.getKey()));
                    // Brands, norms and properties belong to the old category, so selections and
                    // lists are cleared before the new category's filters are fetched.
                    resetFilter();
                    loadFilterList();
                    tv_catalog.setText(model.getValue());
                    break;
                case BRAND:
                    // brandIds holds one slot; a blank key clears it to null, otherwise slot 0
                    // receives the parsed key.
                    if (queryParameter.brandIds == null) {
                        queryParameter.brandIds = new Integer[1];
                    }
                    if (StringUtils.isBlank(model.getKey())) {
                        queryParameter.brandIds = null;
                    } else {
                        queryParameter.brandIds[0] = Integer.parseInt(model.getKey());
                    }
                    tv_brand.setText(model.getValue());
                    break;
                case NORM:
                    if (queryParameter.normItems == null) {
                        // Allocated lazily with one slot per norm; each slot is a one-element
                        // array holding the chosen key, or "" when the pick was blank.
                        queryParameter.normItems = new String[filterModel.getNorms().size()][];
                    }
                    if (StringUtils.isBlank(model.getKey())) {
                        queryParameter.normItems[choose_index] = new String[]{""};
                    } else {
                        queryParameter.normItems[choose_index] = new String[]{model.getKey()};
                    }
                    // The row's shown caption is updated in the model, then the adapter is
                    // refreshed so the list redraws it.
                    filterModel.getNorms().get(choose_index).setDefaultCaption(model.getValue());
                    normQuickAdapter.notifyDataSetChanged();
                    break;
                case ITEM:
                    if (queryParameter.properties == null) {
                        // Same per-slot scheme as norms, sized to the properties list.
                        queryParameter.properties = new String[filterModel.getProperties().size()][];
                    }
                    if (StringUtils.isBlank(model.getKey())) {
                        queryParameter.properties[choose_index] = new String[]{""};
                    } else {
                        queryParameter.properties[choose_index] = new String[]{model.getKey()};
                    }
                    filterModel.getProperties().get(choose_index).setDefaultCaption(model.getValue());
                    itemQuickAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    private void resetFilter() {
        // Clears only the category-dependent selections; region and price bounds stay.
        queryParameter.brandIds = null;
        queryParameter.normItems = null;
        queryParameter.properties = null;
        filterModel.setBrands(new ArrayList<KeyValueModel>());
        filterModel.setNorms(new ArrayList<FilterChildModel>());
        filterModel.setProperties(new ArrayList<FilterChildModel>());
    }

    @Click(R.id.btn_title_right)
    void finishClick() {
        // Folds the price boxes into queryParameter before it is put into the result intent.
        resultMethod();
        Intent intent = new Intent();
        intent.putExtra("param", queryParameter);
        intent.putExtra("catalogId", catalogId);
        setResult(RESULT_OK, intent);
        finish();
        application.getAppManager().killActivity(this);
    }

    /**
     * Worked example: boxes "50" and "20" both parse to positive values and are stored, then the
     * swap below leaves minPrice 20 and maxPrice 50.
     */
    private boolean resultMethod() {
        String minPriceStr = minPriceEt.getText().toString();
        String maxPriceStr = maxPriceEt.getText().toString();
        BigDecimal minPrice = null;
        BigDecimal maxPrice = null;
        // A blank box clears its bound. A non-positive value or non-numeric text keeps the
        // previous bound.
        if (StringUtils.isBlank(minPriceStr)) {
            queryParameter.minPrice = null;
        } else {
            minPrice = parsePrice(minPriceStr);
            if (minPrice != null && minPrice.compareTo(BigDecimal.ZERO) == 1) {
                queryParameter.minPrice = minPrice;
            }
        }
        if (StringUtils.isBlank(maxPriceStr)) {
            queryParameter.maxPrice = null;
        } else {
            maxPrice = parsePrice(maxPriceStr);
            if (maxPrice != null && maxPrice.compareTo(BigDecimal.ZERO) == 1) {
                queryParameter.maxPrice = maxPrice;
            }
        }
        // Swap the bounds when entered in reverse order
        if (minPrice != null && maxPrice != null) {
            if (minPrice.compareTo(maxPrice) == 1) {
                queryParameter.minPrice = maxPrice;
                queryParameter.maxPrice = minPrice;
            }
        }

        return true;
    }

    /**
     * Returns null instead of throwing on text BigDecimal cannot parse, such as "1.2.3"; exponent
     * forms like "1e3" parse to 1000.
     */
    private static BigDecimal parsePrice(String text) {
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Click(R.id.btn_title_left)
    void backClickListener() {
        finish();
    }

    /**
     * One listener per list; type decides whether the norm or the property selections are read and
     * which chooser type is opened.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        private FilterType type;

        public ItemClickListener(FilterType type) {
            this.type = type;
        }

        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view,
                                int position,
                                long id) {
            FilterChildModel model = (FilterChildModel) parent.getItemAtPosition(position);
            String defaultKey = "";
            // Stored before opening the chooser so onFilterResult knows which slot the returned
            // pick belongs to.
            choose_index = model.getIndex();
            if (type == FilterType.NORM) {
                if (queryParameter.normItems != null) {
                    if (queryParameter.normItems[choose_index] != null) {
                        // The slot's current key becomes the chooser's preselected key; a slot
                        // cleared to {""} yields an empty key.
                        defaultKey = queryParameter.normItems[choose_index][0];
                    }
                }
            } else {
                if (queryParameter.properties != null) {
                    if (queryParameter.properties[choose_index] != null) {
                        defaultKey = queryParameter.properties[choose_index][0];
                    }
                }
            }
            UIHelper.showFilterChoose(FilterActivity.this, model.getCaption(), type, model.getItems(), defaultKey, FILTER_REQUEST_CODE);
        }
    }
}
