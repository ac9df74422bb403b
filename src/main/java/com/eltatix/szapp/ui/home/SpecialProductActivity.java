/*
 * Shows the products returned by getMobileSpecial in a grid of square cells. afterViews sets a
 * fixed title and calls loadData, which makes the request off the UI thread. A non-empty result
 * goes to init, which builds the grid adapter on the UI thread. An empty or failed response leaves
 * the grid without an adapter, and tapping a cell opens that product's detail screen.
 */
package com.eltatix.szapp.ui.home;

import android.graphics.Paint;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.ProductModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.HomeService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;

import java.math.BigDecimal;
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
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

@EActivity(R.layout.special_product_view)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class SpecialProductActivity extends BaseActivity {

    @ViewById(R.id.header_title)
    TextView tv_title;
    @ViewById(R.id.base_grid)
    GridView gridView;

    private HomeService homeService;
    /**
     * Format pattern for prices; each price is passed to String.format with it.
     */
    @StringRes(R.string.RMB)
    String rmb;

    @AfterInject
    void afterInject() {
        homeService = CcmallClient.createService(HomeService.class);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText("手机专享");
        loadData();
    }

    @UiThread
    void init(List<ProductModel> productModels) {
        // Two square cells per row, e.g. (1080 - 30) / 2 = 525 px on a 1080-wide screen.
        final int finalDimens = (Utils.getScreenWidth(this) - 30) / 2;
        QuickAdapter<ProductModel> quickAdapter = new QuickAdapter<ProductModel>(this, R.layout.special_product_item_view, productModels) {
            @Override
            protected void convert(BaseAdapterHelper helper, ProductModel item) {
                ImageView imageView = (ImageView) helper.getView().findViewById(R.id.iv_special_product);
                TextView tv_original_price = (TextView) helper.getView().findViewById(R.id.tv_special_product_original_price);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(finalDimens, finalDimens));
                // A blank image URL shows the bundled default image instead of loading from the
                // network.
                if (StringUtils.isBlank(item.getImageUrl())) {
                    imageView.setImageResource(R.drawable.default_image);
                } else {
                    ImageUtil.loadImage(SpecialProductActivity.this, item.getImageUrl(), imageView);
                }

                helper.setText(R.id.tv_special_product_name, item.getName());
                helper.setText(R.id.tv_special_product_price, String.format(rmb, item.getPrice()));
                // The original price is shown only when it is greater than zero; zero or less
                // leaves that text empty.
                if (item.getOriginalPrice().compareTo(BigDecimal.ZERO) == 1) {
                    tv_original_price.setText(String.format(rmb, item.getOriginalPrice()));
                    // ORing in the flag adds strikethrough without dropping the paint's other
                    // flags.
                    tv_original_price.getPaint().setFlags(tv_original_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    // Clearing matters because cells are recycled and could otherwise keep another
                    // product's original price.
                    tv_original_price.setText("");
                }

            }
        };
        gridView.setAdapter(quickAdapter);
    }

    @Background
    void loadData() {
        homeService.getMobileSpecial(new QueryParameter(), new AbstractCallBack<List<ProductModel>>() {
            @Override
            public void successful(List<ProductModel> productModels, Response response) {
                // An empty list builds no adapter, so the grid stays blank.
                if (!productModels.isEmpty()) {
                    init(productModels);
                }
            }

            @Override
            public void error(MyNetWorkError error) {

            }
        });
    }

    @ItemClick({R.id.base_grid})
    void itemClick(ProductModel model) {
        // Opens the detail screen by the tapped product's id.
        UIHelper.showProductDetail(this, model.getId());
    }

    @Click(R.id.iv_back)
    void backClick() {
        finish();
    }
}
