/*
 * Shows one promotion, identified by the target extra. It fetches the promotion on a background
 * thread, then fills a title, a banner, a horizontal floor menu and a vertical list of floors,
 * each with a grid of product slots. defaultFloorId is shared state: the menu adapter highlights
 * the floor with that id, and both menu clicks and scroll settling change it and then refresh the
 * menu. onScroll keeps the menu bar pinned to the top of the visible area once the list has
 * scrolled past it. A touch-release handler waits for scrolling to stop and then picks the floor
 * under the current scroll position.
 */
package com.eltatix.szapp.ui.activity;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.ActivityModel;
import com.eltatix.szapp.model.FloorModel;
import com.eltatix.szapp.model.PositionsModel;
import com.eltatix.szapp.progress.ProgressDialog;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.ActivityService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;
import com.eltatix.szapp.view.HorizontalListView;
import com.eltatix.szapp.view.MyGridView;
import com.eltatix.szapp.view.MyListView;
import com.eltatix.szapp.view.MyScrollView;

import java.math.BigDecimal;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.DrawableRes;
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

@EActivity(R.layout.product_activity_detail)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class DetailActivity extends BaseActivity implements MyScrollView.OnScrollListener {
    /**
     * Promotion key sent to the server in QueryParameter. ListActivity passes the promotion id as
     * text. A null value closes the screen.
     */
    @Extra
    String target;
    @ViewById(R.id.msv_activity)
    MyScrollView scrollView;
    @ViewById(R.id.ll_activity_parent)
    View ll_parent;
    @ViewById(R.id.header_title)
    TextView tv_title;
    @ViewById(R.id.lv_floor_content)
    MyListView mlv_floor;
    @ViewById(R.id.hlv_top)
    LinearLayout hlv_top;
    @ViewById(R.id.hlv_list)
    LinearLayout hlv_list;
    @ViewById(R.id.iv_activity_banner)
    ImageView iv_banner;


    @DrawableRes(R.drawable.activity_mark_icon)
    Drawable markIcon;

    @ColorRes(R.color.font_black_color)
    int blackColor;
    @ColorRes(R.color.font_pink_color)
    int pinkColor;

    @StringRes(R.string.RMB)
    String rmb;

    //楼层菜单
    private HorizontalListView hlv_top_floor;
    private ActivityService activityService;
    private QuickAdapter<FloorModel> floorMenuAdapter;
    //活动内容
    private ActivityModel model;
    private ProgressDialog progressDialog;
    //图片格子宽度
    private int gridWidth = 0;
    //楼层位置
    private int[] positionHeight;
    private int floorSize = 0;
    /**
     * Id of the floor highlighted in the menu. It starts as the first floor's id and is compared
     * by id, not by position.
     */
    private long defaultFloorId;

    @AfterInject
    void afterInject() {
        // Runs before afterViews, so activityService already exists when load() is called there.
        activityService = CcmallClient.createService(ActivityService.class);
    }

    @AfterViews
    void afterViews() {
        hlv_top_floor = (HorizontalListView) hlv_top.findViewById(R.id.hlv_common);
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        // Without a target there is nothing to fetch, so the dialog is hidden and back() finishes
        // the activity.
        if (target == null) {
            UIHelper.ToastMessage(this, "该活动不存在！");
            progressDialog.hide();
            back();
        } else {
            scrollView.setOnScrollListener(this);
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                private int lastY = 0;
                // Message code that tells this handler's scroll-settle messages apart from other
                // messages.
                private int touchEventId = -9983761;
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        View scroller = (View) msg.obj;
                        if (msg.what == touchEventId) {
                            // Scroll has stopped when two checks read the same scrollY. Otherwise
                            // the current value is recorded and checked again 50 ms later. For
                            // example, readings of 800, 950 and 950 call floorListener(950).
                            if (lastY == scroller.getScrollY()) {
                                floorListener(lastY);
                            } else {
                                handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 50);
                                lastY = scroller.getScrollY();
                            }
                        }
                    }
                };

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only a finger lift starts the check, after 100 ms, because a fling can keep
                    // scrolling after the lift.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 100);
                    }
                    // Returning false leaves the touch to the scroll view, so normal scrolling
                    // still works.
                    return false;
                }
            });

            ll_parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Re-pins the menu bar after any layout change, such as floors appearing once
                    // the adapters fill, and not only when the user scrolls.
                    onScroll(scrollView.getScrollY());
                }
            });
            gridWidth = Utils.getGridWidth(this, 2);
            load();
        }
    }


    /**
     * Runs on the UI thread because load() calls it from the network callback. The dialog is
     * hidden in every case, including a null model, which leaves only the empty layout.
     */
    @UiThread
    void init() {
        if (model != null) {
            tv_title.setText(model.getName());
            ImageUtil.loadImage(this, model.getBannerUrl(), iv_banner);
            // A promotion with no floors gets no menu and no floor list, so the menu-dependent
            // code never runs for it.
            if (!model.getFloors().isEmpty()) {
                defaultFloorId = model.getFloors().get(0).getId();
                initFloorsCaption();
                initFloors();
            }
        }
        progressDialog.hide();
    }

    @Background
    void load() {
        activityService.findActivity(new QueryParameter(target), new AbstractCallBack<ActivityModel>() {

            @Override
            public void successful(ActivityModel activityModel, Response response) {
                // A null response body keeps the previous model, which is null on the first load.
                if (activityModel != null) {
                    model = activityModel;
                }
                init();
            }

            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(DetailActivity.this, error.errorStr);
                progressDialog.hide();
                // On failure the screen closes after showing the error text.
                finish();
            }
        });

    }

    private void initFloorsCaption() {
        floorMenuAdapter = new QuickAdapter<FloorModel>(this, R.layout.product_activity_hlv_item, model.getFloors()) {
            @Override
            protected void convert(BaseAdapterHelper helper, FloorModel item) {
                TextView tv_name = (TextView) helper.getView().findViewById(R.id.tv_floor_name);
                // Rows are recycled, so each branch sets both the text colour and the icon. This
                // stops a row that was highlighted before from keeping its pink look.
                if (defaultFloorId == item.getId()) {
                    tv_name.setTextColor(pinkColor);
                    // setCompoundDrawables draws using the drawable's bounds, so the bounds are
                    // set to the icon's natural size first.
                    markIcon.setBounds(0, 0, markIcon.getMinimumWidth(), markIcon.getMinimumHeight());
                    tv_name.setCompoundDrawables(markIcon, null, null, null);
                } else {
                    tv_name.setTextColor(blackColor);
                    tv_name.setCompoundDrawables(null, null, null, null);
                }
                tv_name.setText(item.getAlias());
            }
        };
        hlv_top_floor.setAdapter(floorMenuAdapter);
        hlv_top_floor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FloorModel floorModel = model.getFloors().get(position);
                defaultFloorId = floorModel.getId();
                if (position == 0) {
                    // The first floor scrolls to the top of the list. Any other floor scrolls to
                    // its row's top plus hlv_list's top. For example, a row at 900 with hlv_list
                    // at 400 scrolls to 1300.
                    scrollView.smoothScrollTo(0, hlv_list.getTop());
                } else {
                    scrollView.smoothScrollTo(0, mlv_floor.getChildAt(position).getTop() + hlv_list.getTop());
                }
                floorMenuAdapter.notifyDataSetChanged();
            }
        });
    }


    private void initFloors() {

        QuickAdapter<FloorModel> quickAdapter = new QuickAdapter<FloorModel>(this, R.layout.product_activity_mlv_item, model.getFloors()) {
            @Override
            protected void convert(BaseAdapterHelper helper, FloorModel item) {
                helper.setText(R.id.tv_item_caption, "—— " + item.getCaption() + " ——");
                // Each floor row builds its own grid adapter over that floor's positions every
                // time the row is bound.
                initPositions((MyGridView) helper.getView().findViewById(R.id.gv_floor_content), item.getPositions());
            }
        };
        mlv_floor.setAdapter(quickAdapter);
    }

    private void initPositions(MyGridView gv, final List<PositionsModel> data) {

        QuickAdapter<PositionsModel> quickAdapter = new QuickAdapter<PositionsModel>(this, R.layout.product_activity_grid_item, data) {
            @Override
            protected void convert(BaseAdapterHelper helper, PositionsModel item) {
                ImageView imageView = (ImageView) helper.getView().findViewById(R.id.activity_grid_item_image);
                TextView tv_name = (TextView) helper.getView().findViewById(R.id.activity_grid_item_name);
                TextView tv_price = (TextView) helper.getView().findViewById(R.id.activity_grid_item_price);
                TextView tv_originalPrice = (TextView) helper.getView().findViewById(R.id.activity_grid_item_original_price);

                // Width and height both use gridWidth, so product images are square.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(gridWidth, gridWidth));
                // Resets the original price and its strike-through first, because a recycled cell
                // may have shown one.
                tv_originalPrice.setText("");
                tv_originalPrice.getPaint().setFlags(tv_originalPrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                // Product id 0 marks an empty slot. It gets the placeholder image and no text, and
                // the click listener below ignores it.
                if (item.getProductId() == 0) {
                    imageView.setImageResource(R.drawable.default_image);
                    tv_name.setText("");
                    tv_price.setText("");
                } else {
                    tv_name.setText(item.getProductName());
                    tv_price.setText(String.format(rmb, item.getPrice()));
                    // BigDecimal.compareTo returns 1 when greater. The struck-through original
                    // price appears only when it is above zero and above the current price. For
                    // example, 99 against 79 shows a struck-through 99, while 79 against 79 shows
                    // nothing.
                    if (item.getOriginalPrice().compareTo(BigDecimal.ZERO) == 1 && item.getOriginalPrice().compareTo(item.getPrice()) == 1) {
                        //需要加入删除线
                        //原价
                        tv_originalPrice.setText(getString(R.string.RMB, item.getOriginalPrice()));
                        tv_originalPrice.getPaint().setFlags(tv_originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    if (StringUtils.isBlank(item.getImageUrl())) {
                        imageView.setImageResource(R.drawable.default_image);
                    } else {
                        ImageUtil.loadImage(DetailActivity.this, item.getImageUrl(), imageView);
                    }
                }
            }
        };
        gv.setAdapter(quickAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PositionsModel positionsModel = data.get(position);
                if (positionsModel.getProductId() == 0) {
                    return;
                }
                UIHelper.showProductDetail(DetailActivity.this, positionsModel.getProductId());
            }
        });
    }

    @Override
    public void onScroll(int scrollY) {
        // The bar sits at its place in the layout until the scroll passes it, then follows the
        // scroll. With hlv_list at 400, scrollY 100 keeps it at 400, and scrollY 600 lays it out
        // at 600.
        int parentTop = Math.max(scrollY, hlv_list.getTop());
        hlv_top.layout(0, parentTop, hlv_list.getWidth(), parentTop + hlv_list.getHeight());
    }

    @UiThread
    void floorListener(int scrollY) {
        if (model == null) {
            return;
        }
        // Floor top positions are computed once, on the first settle after a load, and reused
        // afterwards. Each top is the row's top plus hlv_list's top, matching the scroll target
        // used for menu clicks.
        if (positionHeight == null) {
            if (model.getFloors().isEmpty()) {
                return;
            }
            floorSize = model.getFloors().size();
            positionHeight = new int[floorSize];
            for (int i = 0; i < floorSize; i++) {
                positionHeight[i] = mlv_floor.getChildAt(i).getTop() + hlv_list.getTop();
            }

        }
        // At or above the first floor's top, the first floor is highlighted. With tops {400, 900,
        // 1500}: scrollY 300 selects floor 0, 1000 selects floor 1, and 1600 selects floor 2.
        if (scrollY > positionHeight[0]) {
            for (int i = 0; i < floorSize; i++) {
                // The last floor has no upper bound, so it is taken whenever scrollY reaches its
                // top. When it is not reached, the false first test in the next condition stops
                // positionHeight[i + 1] from being read past the end.
                if (i + 1 == floorSize && scrollY >= positionHeight[i]) {
                    defaultFloorId = model.getFloors().get(i).getId();
                    break;
                }
                if (scrollY >= positionHeight[i] && scrollY < positionHeight[i + 1]) {
                    defaultFloorId = model.getFloors().get(i).getId();
                }
            }
        } else {
            defaultFloorId = model.getFloors().get(0).getId();
        }

        // Redraws the menu so the highlight moves to the newly chosen floor.
        floorMenuAdapter.notifyDataSetChanged();
    }

    @Click(R.id.header_left)
    void back() {
        finish();
    }


}
