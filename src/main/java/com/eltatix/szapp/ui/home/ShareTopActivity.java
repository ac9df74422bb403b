/*
 * Shows two ranked "hot share" lists, one of shops and one of products, switched by tabs.
 * afterInject creates the HomeService, and afterViews sets the title and opens the shop tab. Each
 * tab click restyles both tab headers and swaps the visible panel. While that tab's list is still
 * empty, the click also starts a background request; a successful non-empty response replaces the
 * list field and builds its adapter on the UI thread. Failed or empty responses leave the list
 * empty, so the next click on that tab requests again. Row and grid taps open the shop or product
 * screen by id.
 */
package com.eltatix.szapp.ui.home;

import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.ProductModel;
import com.eltatix.szapp.model.ShopModel;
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

import java.util.ArrayList;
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

@EActivity(R.layout.share_top_view)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ShareTopActivity extends BaseActivity {

    @ViewById(R.id.header_title)
    TextView tv_title;
    @ViewById(R.id.tv_shop_title)
    TextView tvShopTitle;
    @ViewById(R.id.tv_product_title)
    TextView tvProductTitle;
    @ViewById(R.id.lint_tab_shop)
    View lineShop;
    @ViewById(R.id.lint_tab_product)
    View lineProduct;
    @ViewById(R.id.ll_share_top_shop)
    View llShop;
    @ViewById(R.id.ll_share_top_product)
    View llProduct;
    @ViewById(R.id.lv_share_top_shop)
    ListView lvShop;
    @ViewById(R.id.lv_share_top_product)
    ListView lvProduct;
    /**
     * Created in afterInject, so it exists before afterViews triggers the first request.
     */
    private HomeService homeService;
    /**
     * These lists stay empty until a non-empty response arrives, and their emptiness is what tells
     * a tab click to fetch.
     */
    private List<ProductModel> productModelList = new ArrayList<>();
    private List<ShopModel> shopModelList = new ArrayList<>();

    @AfterInject
    void afterInject() {
        homeService = CcmallClient.createService(HomeService.class);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText("热门分享");
        // Opening on the shop tab also starts the first shop request.
        tabShopClick();
    }

    @Click(R.id.ll_tab_shop)
    void tabShopClick() {
        tvShopTitle.setTextColor(getResources().getColor(R.color.font_orange_color));
        tvProductTitle.setTextColor(getResources().getColor(R.color.font_black_color));
        lineShop.setVisibility(View.VISIBLE);
        lineProduct.setVisibility(View.GONE);
        llShop.setVisibility(View.VISIBLE);
        llProduct.setVisibility(View.GONE);
        // Fetches only while nothing has loaded yet, so switching back and forth does not repeat a
        // successful request.
        if (shopModelList.isEmpty()) {
            loadShareTopShop();
        }
    }

    @Click(R.id.ll_tab_product)
    void tabProductClick() {
        tvShopTitle.setTextColor(getResources().getColor(R.color.font_black_color));
        tvProductTitle.setTextColor(getResources().getColor(R.color.font_orange_color));
        lineShop.setVisibility(View.GONE);
        lineProduct.setVisibility(View.VISIBLE);
        llShop.setVisibility(View.GONE);
        llProduct.setVisibility(View.VISIBLE);
        if (productModelList.isEmpty()) {
            loadShareTopProduct();
        }
    }

    @Background
    void loadShareTopShop() {
        // Runs off the UI thread; the views are touched only in initShop, which is annotated to
        // run on the UI thread.
        homeService.getShareTopShop(new QueryParameter(), new AbstractCallBack<List<ShopModel>>() {
            @Override
            public void successful(List<ShopModel> shopModels, Response response) {
                // An empty response keeps the old list and builds no adapter.
                if (!shopModels.isEmpty()) {
                    shopModelList = shopModels;
                    initShop();
                }
            }

            // Failures are ignored, and the shop panel stays as it was.
            @Override
            public void error(MyNetWorkError error) {

            }
        });
    }

    @Background
    void loadShareTopProduct() {
        homeService.getShareTopProduct(new QueryParameter(), new AbstractCallBack<List<ProductModel>>() {
            @Override
            public void successful(List<ProductModel> productModels, Response response) {
                if (!productModels.isEmpty()) {
                    productModelList = productModels;
                    initProduct();
                }
            }

            @Override
            public void error(MyNetWorkError error) {

            }
        });
    }

    @UiThread
    void initShop() {
        // The size is read once when the adapter is built, and the rank checks below use it to
        // avoid indexing past the end of the list.
        final int size = shopModelList.size();
        QuickAdapter<ShopModel> shopAdapter = new QuickAdapter<ShopModel>(this, R.layout.share_top_shop_item, shopModelList) {
            @Override
            protected void convert(BaseAdapterHelper helper, final ShopModel item) {
                ImageView imageView = (ImageView) helper.getView().findViewById(R.id.iv_share_top_shop);
                ImageView iv_icon = (ImageView) helper.getView().findViewById(R.id.iv_order_icon);
                GridView gridView = (GridView) helper.getView().findViewById(R.id.gv_shop_product);
                helper.setText(R.id.tv_shop_name, item.getName())
                        .setText(R.id.tv_share_num, item.getSharedNum() + "")
                        .setText(R.id.tv_attended_num, item.getAttendedNum() + "");
                if (StringUtils.isBlank(item.getLogoUrl())) {
                    imageView.setImageResource(R.drawable.default_image);
                } else {
                    ImageUtil.loadImage(ShareTopActivity.this, item.getLogoUrl(), imageView);
                }
                // Rows are recycled, so the badge is made visible again on each bind before its
                // rank is decided.
                iv_icon.setVisibility(View.VISIBLE);
                // Badges go to the items whose ids match the first three list entries. With 5
                // shops, entries 0, 1 and 2 get the no1, no2 and no3 icons and entries 3 and 4
                // have the badge hidden. With 2 shops, size > 2 fails and the third check is
                // skipped.
                if (size > 0 && shopModelList.get(0).getId() == item.getId()) {
                    iv_icon.setImageResource(R.drawable.no1_icon);
                } else if (size > 1 && shopModelList.get(1).getId() == item.getId()) {
                    iv_icon.setImageResource(R.drawable.no2_icon);
                } else if (size > 2 && shopModelList.get(2).getId() == item.getId()) {
                    iv_icon.setImageResource(R.drawable.no3_icon);
                } else {
                    iv_icon.setVisibility(View.GONE);
                }
                if (!item.getProducts().isEmpty()) {
                    // Tapping a product thumbnail opens the whole shop, just as tapping the row
                    // does.
                    initProductImg(gridView, item.getProducts());
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            shopItemClick(item);
                        }
                    });
                } else {
                    // Clearing the adapter and listener keeps a recycled row from showing the
                    // previous shop's thumbnails or opening it.
                    gridView.setAdapter(null);
                    gridView.setOnItemClickListener(null);
                }
            }
        };
        lvShop.setAdapter(shopAdapter);
    }

    @UiThread
    void initProductImg(GridView gridView, List<ProductModel> productModels) {
        // Fits three thumbnails per row: each side is a third of the screen width minus 20, e.g.
        // 1080 / 3 - 20 = 340.
        final int finalDimens =Utils.getScreenWidth(this)/3-20;
        QuickAdapter<ProductModel> quickAdapter = new QuickAdapter<ProductModel>(this,R.layout.gridview_image_item,productModels){

            @Override
            protected void convert(BaseAdapterHelper helper, ProductModel model) {
                ImageView imageView = (ImageView) helper.getView().findViewById(R.id.gridview_image_iv);
                // Forces every thumbnail to a square of the computed side.
                imageView.setLayoutParams(new FrameLayout.LayoutParams(finalDimens,finalDimens));
                ImageUtil.loadImage(ShareTopActivity.this, model.getImageUrl(), imageView);
            }
        } ;
        gridView.setAdapter(quickAdapter);
    }

    @UiThread
    void initProduct() {
        // Captured once for the top-three rank checks below, like the shop list.
        final int size = productModelList.size();
        QuickAdapter<ProductModel> productAdapter = new QuickAdapter<ProductModel>(this, R.layout.share_top_product_item, productModelList) {
            @Override
            protected void convert(BaseAdapterHelper helper, ProductModel item) {
                ImageView imageView = (ImageView) helper.getView().findViewById(R.id.iv_share_top_product);
                ImageView iv_icon = (ImageView) helper.getView().findViewById(R.id.iv_order_icon);
                helper.setText(R.id.tv_product_name, item.getName()).setText(R.id.tv_share_num, item.getSharedNum() + "").setText(R.id.tv_attended_num, item.getAttendedNum() + "");
                // A blank image URL falls back to the bundled default image instead of a network
                // load.
                if (StringUtils.isBlank(item.getImageUrl())) {
                    imageView.setImageResource(R.drawable.default_image);
                } else {
                    ImageUtil.loadImage(ShareTopActivity.this, item.getImageUrl(), imageView);
                }
                iv_icon.setVisibility(View.VISIBLE);
                // Uses the same top-three badge rule as the shop list, matching ids against the
                // first three products.
                if (size > 0 && productModelList.get(0).getId() == item.getId()) {
                    iv_icon.setImageResource(R.drawable.no1_icon);
                } else if (size > 1 && productModelList.get(1).getId() == item.getId()) {
                    iv_icon.setImageResource(R.drawable.no2_icon);
                } else if (size > 2 && productModelList.get(2).getId() == item.getId()) {
                    iv_icon.setImageResource(R.drawable.no3_icon);
                } else {
                    iv_icon.setVisibility(View.GONE);
                }
            }
        };
        lvProduct.setAdapter(productAdapter);
    }

    /**
     * A row tap opens the shop screen for that shop's id.
     */
    @ItemClick({R.id.lv_share_top_shop})
    void shopItemClick(ShopModel shopModel) {
        UIHelper.showShop(this,shopModel.getId());
    }

    @ItemClick({R.id.lv_share_top_product})
    void productItemClick(ProductModel model) {
        // A row tap opens the detail screen for that product's id.
        UIHelper.showProductDetail(this,model.getId());
    }

    @Click({R.id.iv_back})
    void backClick() {
        finish();
    }

}
