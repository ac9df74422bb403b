/*
 * Fills the home page's shortcut grid and routes taps on its cells. show copies the given
 * shortcuts into the bean's own list and builds a QuickAdapter over that list on the activity's
 * gvHomeQuick grid, sizing each icon and loading its image. The item-click handler reads the
 * tapped shortcut's link type and target and opens the matching product, category, shop, shop
 * category, brand, activity list or promotion screen through UIHelper or activity intents.
 */
package com.eltatix.szapp.ui.bean;

import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.Shortcut;
import com.eltatix.szapp.param.OnlineProductQueryParameter;
import com.eltatix.szapp.ui.activity.DetailActivity_;
import com.eltatix.szapp.ui.activity.ListActivity_;
import com.eltatix.szapp.ui.home.HomeActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.RootContext;

@EBean
public class HomeQuickBean {
    @RootContext
    HomeActivity rootView;

    /**
     * The adapter is built over this exact list, so it is the grid's backing data; show replaces
     * its contents in place.
     */
    private List<Shortcut> shortcutList = new ArrayList<>();


    public void show(List<Shortcut> list){
        shortcutList.clear();
        // A null list leaves the list empty, so the grid is rebuilt with no cells instead of
        // failing.
        if(list != null){
            shortcutList.addAll(list);
        }
        initGridView();
    }

    private void initGridView(){
        // The size is derived from the value 45 once per show, and every cell gets it as both
        // width and height, so all icons are square and the same size.
        final int finalDimens = Utils.getScreenDimens(rootView, 45);
        QuickAdapter<Shortcut> quickAdapter = new QuickAdapter<Shortcut>(rootView,
                R.layout.home_quick_view, shortcutList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Shortcut item) {
                ImageView imageView = (ImageView) helper.getView().findViewById(R.id.iv_quick_image);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(finalDimens, finalDimens));
                // A blank URL skips loading, which leaves whatever drawable the image view already
                // holds.
                if (!StringUtils.isBlank(item.getImageUrl())){
                    ImageUtil.loadImage(rootView, item.getImageUrl(), imageView);
                }
                helper.setText(R.id.tv_quick_caption, item.getCaption());
            }
        };
        rootView.gvHomeQuick.setAdapter(quickAdapter);
    }

    @ItemClick(R.id.gv_home_quick)
    void quickItemClick (Shortcut shortcut){
        try{
            // A blank target means no screen opens for any type. Product, category and shop
            // targets are parsed as numbers, so a target such as "abc" throws
            // NumberFormatException, which the catch below logs.
            if (!StringUtils.isBlank(shortcut.getLink().getTarget())){
                switch (shortcut.getLink().getType()) {
                    case PRODUCT:
                        UIHelper.showProductDetail(rootView, Long.parseLong(shortcut.getLink().getTarget()));
                        break;
                    case PRODUCT_CATEGORY:
                        UIHelper.showProductList(rootView, "",Integer.valueOf(Integer.parseInt(shortcut.getLink().getTarget())));
                        break;
                    case SHOP:
                        UIHelper.showShop(rootView, Integer.parseInt(shortcut.getLink().getTarget()));
                        break;
                    case SHOP_CATEGORY :
                        // A shop category needs both the shop id and the category target; without
                        // a shop id nothing opens.
                        if (!StringUtils.isBlank(shortcut.getLink().getShopId())){
                            OnlineProductQueryParameter onlineProductQueryParameter = new OnlineProductQueryParameter();
                            // The query name is set to an empty string before the query is passed
                            // to the shop list screen.
                            onlineProductQueryParameter.name = "";
                            UIHelper.showShopRecyclerListActivity(rootView, Integer.parseInt(shortcut.getLink().getShopId()),onlineProductQueryParameter ,Integer.parseInt(shortcut.getLink().getTarget()));
                        }
                        break;
                    case BRAND:
                        UIHelper.showProductList(rootView, shortcut.getLink().getTarget());
                        break;
                    // The activity list opens without using the target, although a blank target
                    // still blocks it through the check above.
                    case ACTIVITY_LIST:
                        ListActivity_.intent(rootView).start();
                        break;
                    case PROMOTION:
                        DetailActivity_.intent(rootView).target(shortcut.getLink().getTarget()).start();
                        break;
                    default:
                        break;
                }
            }
        }catch (Exception e){
            // The catch also covers a null link. String.valueOf makes a null exception message log
            // as "null" instead of throwing again.
            Log.e("", String.valueOf(e.getMessage()), e);
        }
    }
}
