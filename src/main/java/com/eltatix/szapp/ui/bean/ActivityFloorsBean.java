/*
 * Fills the home screen's activity-floor area from a server list of floors, laying out each floor
 * by how many grids it has. loadActivityFloors fetches the list in the background. Its success
 * callback shows the area and passes the list to setActivityFloorPlan, which picks one of the
 * fixed row layouts for each floor. Every image is sized in units of one third of the screen
 * width. Each image also gets a click listener that opens a shop, a shop product list, the
 * activity list or a promotion detail, depending on its type. The layout views are bound by id
 * from the host HomeActivity.
 */
package com.eltatix.szapp.ui.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.FloorGridModel;
import com.eltatix.szapp.model.FloorModel;
import com.eltatix.szapp.model.LinkedImage;
import com.eltatix.szapp.param.OnlineProductQueryParameter;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.HomeService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.activity.DetailActivity_;
import com.eltatix.szapp.ui.activity.ListActivity_;
import com.eltatix.szapp.ui.home.HomeActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;

import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.client.Response;

@EBean
public class ActivityFloorsBean {
    @RootContext
    HomeActivity homeActivity;
    @ViewById(R.id.home_activity_floors_view)
    View homeActivityFloorsView;
    @ViewById(R.id.home_activity_floor_one)
    View home_activity_floor_one;
    @ViewById(R.id.home_activity_floor_two)
    View home_activity_floor_two;
    @ViewById(R.id.home_activity_floor_two_2)
    View home_activity_floor_two_2;
    @ViewById(R.id.home_activity_floor_three)
    View home_activity_floor_three;
    @ViewById(R.id.floor_three_image_1)
    View floor_three_image_1;
    @ViewById(R.id.floor_three_image_2)
    View floor_three_image_2;
    @ViewById(R.id.floor_three_image_3)
    View floor_three_image_3;
    @ViewById(R.id.floor_one_image)
    View floor_one_image;
    @ViewById(R.id.floor_two_1_image_1)
    View floor_two_1_image_1;
    @ViewById(R.id.floor_two_1_image_2)
    View floor_two_1_image_2;
    @ViewById(R.id.floor_two_2_image_1)
    View floor_two_2_image_1;
    @ViewById(R.id.floor_two_2_image_2)
    View floor_two_2_image_2;
    private HomeService homeService;
    /**
     * One third of the screen width in pixels, set before any floor is drawn. For example, a 1080
     * px wide screen gives 360, so a wide grid is 720 x 360.
     */
    private int imageDimens;

    @AfterInject
    void AfterInjection() {
        homeService = CcmallClient.createService(HomeService.class);
    }

    @Background
    public void loadActivityFloors() {

        homeService.getActivityFloors(new QueryParameter(), new AbstractCallBack<List<FloorModel>>() {
            @Override
            public void successful(List<FloorModel> floorModels, Response response) {
                homeActivityFloorsView.setVisibility(View.VISIBLE);
                setActivityFloorPlan(floorModels);
            }

            // Failures are ignored, so the floor area keeps whatever visibility it already had.
            @Override
            public void error(MyNetWorkError error) {

            }
        });
    }

    private void setActivityFloorPlan(List<FloorModel> floorModels) {
        // An empty list hides the whole floor area.
        if (!floorModels.isEmpty()) {
            imageDimens = Utils.getScreenWidth(homeActivity) / 3;
            // Floors with the same grid count share one layout row, so a later such floor replaces
            // the images of an earlier one. Floors with no grids or more than three are skipped.
            for (FloorModel floorModel : floorModels) {
                int imageNum = floorModel.getGrids().size();
                switch (imageNum) {
                    case 1:
                        showOneFloor(floorModel);
                        break;
                    case 2:
                        showActivityTwoFloor(floorModel);
                        break;
                    case 3:
                        showActivityThreeFloor(floorModel);
                        break;
                }
            }
        } else {
            homeActivityFloorsView.setVisibility(View.GONE);
        }
    }

    @UiThread
    void showOneFloor(FloorModel floorModel) {
        // The single-image row spans the full width at a height of one third of it.
        ImageView iv = (ImageView) home_activity_floor_one.findViewById(R.id.floor_one_image);
        iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageDimens));
        // Only the first grid is used.
        FloorGridModel floorGridModel = floorModel.getGrids().iterator().next();
        showImageAndListener(iv, floorGridModel.getImage());
        home_activity_floor_one.setVisibility(View.VISIBLE);
    }

    @UiThread
    void showActivityTwoFloor(FloorModel floorModel) {
        // Reads two grids; setActivityFloorPlan only calls this with exactly two.
        Iterator<FloorGridModel> it = floorModel.getGrids().iterator();
        FloorGridModel floorGridModel_1 = it.next();
        FloorGridModel floorGridModel_2 = it.next();
        // Two one-unit grids at positions 1 and 2 are drawn in the three-cell row, which leaves
        // its third cell as it was.
        if (floorGridModel_1.getLeft() == 1 && floorGridModel_1.getWidth() == 1 && floorGridModel_2.getLeft() == 2 && floorGridModel_2.getWidth() == 1) {
            showActivityThreeFloor(floorModel);
        } else {
            ImageView iv_1;
            ImageView iv_2;
            // A narrow grid at position 1 beside a wide one at position 2, in either list order,
            // uses the narrow-then-wide row; any other pair uses the wide-then-narrow row. For
            // example, (left 2, width 2) then (left 1, width 1) matches the second clause and
            // gives a 360 px cell, then a 720 px cell, on a 1080 px screen.
            if ((floorGridModel_1.getLeft() == 1 && floorGridModel_1.getWidth() == 1 && floorGridModel_2.getLeft() == 2 && floorGridModel_2.getWidth() == 2)
                    || (floorGridModel_2.getLeft() == 1 && floorGridModel_2.getWidth() == 1 && floorGridModel_1.getLeft() == 2 && floorGridModel_1.getWidth() == 2)) {
                home_activity_floor_two.setVisibility(View.VISIBLE);
                iv_1 = (ImageView) home_activity_floor_two.findViewById(R.id.floor_two_1_image_1);
                iv_2 = (ImageView) home_activity_floor_two.findViewById(R.id.floor_two_1_image_2);
                iv_1.setLayoutParams(new LinearLayout.LayoutParams(imageDimens, imageDimens));
                iv_2.setLayoutParams(new LinearLayout.LayoutParams(imageDimens * 2, imageDimens));
            } else {
                home_activity_floor_two_2.setVisibility(View.VISIBLE);
                iv_1 = (ImageView) home_activity_floor_two_2.findViewById(R.id.floor_two_2_image_1);
                iv_2 = (ImageView) home_activity_floor_two_2.findViewById(R.id.floor_two_2_image_2);
                iv_1.setLayoutParams(new LinearLayout.LayoutParams(imageDimens * 2, imageDimens));
                iv_2.setLayoutParams(new LinearLayout.LayoutParams(imageDimens, imageDimens));
            }

            // iv_1 is the leftmost cell, so the grid at position 1 goes there. If the first grid
            // sits at 1, list order is kept; if it sits at 2, the two are swapped. With any other
            // left value neither branch runs and both cells stay empty.
            if (floorGridModel_1.getLeft() == 1) {
                showImageAndListener(iv_1, floorGridModel_1.getImage());
                showImageAndListener(iv_2, floorGridModel_2.getImage());
            }
            if (floorGridModel_1.getLeft() == 2) {
                showImageAndListener(iv_1, floorGridModel_2.getImage());
                showImageAndListener(iv_2, floorGridModel_1.getImage());
            }
        }
    }

    private void showActivityThreeFloor(FloorModel floorModel) {

        home_activity_floor_three.setVisibility(View.VISIBLE);
        ImageView iv_1 = (ImageView) home_activity_floor_three.findViewById(R.id.floor_three_image_1);
        ImageView iv_2 = (ImageView) home_activity_floor_three.findViewById(R.id.floor_three_image_2);
        ImageView iv_3 = (ImageView) home_activity_floor_three.findViewById(R.id.floor_three_image_3);

        iv_1.setLayoutParams(new LinearLayout.LayoutParams(imageDimens, imageDimens));
        iv_2.setLayoutParams(new LinearLayout.LayoutParams(imageDimens, imageDimens));
        iv_3.setLayoutParams(new LinearLayout.LayoutParams(imageDimens, imageDimens));

        for (FloorGridModel floorGridModel : floorModel.getGrids()) {
            switch (floorGridModel.getLeft()) {
                case 1:
                    showImageAndListener(iv_1, floorGridModel.getImage());
                    break;
                case 2:
                    showImageAndListener(iv_2, floorGridModel.getImage());
                    break;
                case 3:
                    showImageAndListener(iv_3, floorGridModel.getImage());
                    break;
                default:
                    break;
            }

        }

    }

    @UiThread
    void showImageAndListener(ImageView iv_1, LinkedImage image) {
        ImageUtil.loadImage(homeActivity, image.getUrl(), iv_1);
        // The click listener is attached only when the view exists.
        if (iv_1 != null)
            iv_1.setOnClickListener(new FloorImageClick(image));
    }

    /**
     * Click handler that keeps the image it was made for. The target, and the shop id for product
     * lists, are parsed as integers where needed, so a non-numeric value throws
     * NumberFormatException on tap.
     */
    class FloorImageClick implements View.OnClickListener {
        LinkedImage image;

        public FloorImageClick(LinkedImage image) {
            this.image = image;
        }

        @Override
        public void onClick(View v) {
            // A null type, or any type other than the four handled, does nothing.
            if (image.getType() != null) {
                switch (image.getType()) {
                    case SHOP:
                        UIHelper.showShop(homeActivity, Integer.parseInt(image.getTarget()));
                        break;
                    case SHOP_PRODUCT_LIST:
                        OnlineProductQueryParameter parameter = new OnlineProductQueryParameter();
                        // The product list opens with an empty name filter.
                        parameter.name = "";
                        UIHelper.showShopRecyclerListActivity(homeActivity, Integer.parseInt(image.getShopId()), parameter, Integer.parseInt(image.getTarget()));
                        break;
                    case ACTIVITY_LIST:
                        ListActivity_.intent(homeActivity).start();
                        break;
                    case PROMOTION:
                        DetailActivity_.intent(homeActivity).target(image.getTarget()).start();
                        break;
                }
            }
        }
    }

}
