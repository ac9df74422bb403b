/*
 * Lists the shops the current member acts as agent for, each row with its logo, name, categories
 * and a grid of product images, and opens a shop when a row or product is tapped. After injection
 * it builds the agent service and takes the member model; after views it starts the first
 * background load, whose result reaches updateAgentAdapter. The first load, successful or failed,
 * builds the adapter and pull-to-refresh listeners in initView; later pull-downs replace the rows.
 * onResume sends the user to login when they are neither logged in nor set to auto-login.
 */
package com.eltatix.szapp.ui.letter;

import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.ListShopModel;
import com.eltatix.szapp.model.MemberModel;
import com.eltatix.szapp.model.ProductModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.letter_frient_agent)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LetterMyAgentingActivity extends BaseActivity {
    @App
    BaseApplication application;
    /**
     * Created once in afterInject; loadData needs it, so no load can start before injection has
     * run.
     */
    private AgentService agentService;
    private QuickAdapter<ListShopModel> agentAdapter;
    @ViewById(R.id.letter_header_title)
    TextView tv_title;
    @ViewById(R.id.letter_listView)
    PullToRefreshListView listView;
    /**
     * Holds the rows of the current load; action 2 swaps it for the new list and action 3 appends
     * to it.
     */
    List<ListShopModel> listShopModels;
    @ViewById(R.id.full_empty_tv)
    TextView fullEmptyTv;
    MemberModel memberModel;

    @Override
    protected void onResume() {
        super.onResume();
        // A missing autoLogin preference reads as false, so without a login this opens the login
        // screen on every resume, first start included.
        if (!application.getIsLogin() && !SharedPrefsUtil.getBooleanValue(this,"autoLogin",false)) {
            UIHelper.showLogin(this);
        }
    }

    @AfterInject
    void afterInject() {
        agentService = CcmallClient.createService(AgentService.class);
        memberModel = application.getMemberModel();
    }

    @AfterViews
    void afterViews() {
        tv_title.setText("我的代言");
        // Action 1 marks the first load, the only one that builds the adapter and attaches the
        // list listeners.
        loadData(1);
    }

    @UiThread
    void initView() {
        initlistViewListener();
        // The adapter is built only once; later calls to initView reattach the same instance.
        if (agentAdapter == null) {
            agentAdapter = new QuickAdapter<ListShopModel>(this, R.layout.tab_list_fragment_lay1_item, listShopModels) {
                @Override
                protected void convert(BaseAdapterHelper helper, final ListShopModel item) {
                    helper.setText(R.id.shop_name, item.getName());
                    helper.setText(R.id.category, "经营品类：" + item.getProductCategories().toString());
                    ImageView shopLogo = (ImageView) helper.getView().findViewById(R.id.shop_imageUrl);
                    GridView gridView = (GridView) helper.getView().findViewById(R.id.gv_shop_product);
                    LinearLayout itemLayout = (LinearLayout) helper.getView().findViewById(R.id.item);
                    // A null logo URL shows the bundled default face instead.
                    if (item.getLogoUrl() != null) {
                        ImageUtil.loadImage(context,item.getLogoUrl(), shopLogo);
                    } else {
                        shopLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.default_face));
                    }
                    // Rows are recycled, so the else branch clears the grid adapter and both
                    // listeners. Without that, a shop with no products would show, and react to,
                    // the products of whichever shop last used the view. When products exist, the
                    // whole row and every grid tile open the same shop, and the tile position is
                    // ignored.
                    if (!item.getProducts().isEmpty()) {
                        initProductImg(gridView, item.getProducts());
                        itemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIHelper.showShop(LetterMyAgentingActivity.this, item.getId());
                            }
                        });
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                shopItemClick(item.getId());
                            }
                        });
                    } else {
                        gridView.setAdapter(null);
                        gridView.setOnItemClickListener(null);
                        itemLayout.setOnClickListener(null);
                    }
                }
            };
        }
        listView.setAdapter(agentAdapter);
    }

    @UiThread
    void initProductImg(GridView gridView, List<ProductModel> productModels) {
        // Three tiles per screen width, less 20 each: a screen width of 1080 gives 1080 / 3 - 20 =
        // 340 for each square image.
        final int finalDimens = Utils.getScreenWidth(this) / 3 - 20;
        QuickAdapter<ProductModel> quickAdapter = new QuickAdapter<ProductModel>(this, R.layout.gridview_image_item, productModels) {
            @Override
            protected void convert(BaseAdapterHelper helper, ProductModel model) {
                ImageView imageView = (ImageView) helper.getView().findViewById(R.id.gridview_image_iv);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(finalDimens, finalDimens));
                ImageUtil.loadImage(context,model.getImageUrl(), imageView);
            }
        };
        gridView.setAdapter(quickAdapter);
    }

    @ItemClick(android.R.id.list)
    void listItemClick(ListShopModel model) {
        shopItemClick(model.getId());
    }

    /**
     * Shared by the list item click and the product grid taps, so each path opens the shop by its
     * id.
     */
    void shopItemClick(int id) {
        UIHelper.showShop(this, id);
    }

    /**
     * Runs off the UI thread. Action 1 is the first load, 2 replaces the list on pull-down, and 3
     * appends. A failure shows its message and leaves the list unchanged; a failed first load
     * sets up the empty list, so pull-down can try again.
     */
    @Background
    void loadData(final int action) {
        // The request is asynchronous: this method returns before the callback runs, and the
        // callback uses action to decide how the result is applied.
        agentService.agentedShops(new QueryParameter(memberModel.getId()), new AbstractCallBack<List<ListShopModel>>() {
            @Override
            public void successful(List<ListShopModel> data, Response res) {
                updateAgentAdapter(action, data);
            }

            @Override
            public void error(MyNetWorkError e) {
                UIHelper.ToastMessage(LetterMyAgentingActivity.this, e.errorStr);
                if (action == 1) {
                    updateAgentAdapter(action, new ArrayList<ListShopModel>());
                }
            }
        });
    }

    /**
     * Actions 2 and 3 call agentAdapter directly, so they require a completed action 1. The pull
     * listeners that trigger them are only attached in initView, which keeps that order. Any other
     * action value is ignored.
     */
    void updateAgentAdapter(int action, List<ListShopModel> data) {
        if (action == 1) {
            // Action 1 hands the list to initView, which runs on the UI thread and wraps it in the
            // adapter.
            listShopModels = data;
            initView();
        } else if (action == 2) {
            agentAdapter.clear();
            listShopModels = data;
            agentAdapter.addAll(listShopModels);
        } else if (action == 3) {
            listShopModels.addAll(data);
            agentAdapter.addAll(data);
        }
    }

    void initlistViewListener() {
        // BOTH enables pull-down and pull-up. The empty view shows when the adapter has no rows,
        // for example after a failed first load. The proxy call with (true, false) targets only
        // the pull-down header, so the labels below apply to refreshing, not to the pull-up
        // footer.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setEmptyView(fullEmptyTv);
        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
        listView.getLoadingLayoutProxy(true, false).setPullLabel(""); // 刚下拉时，显示的提示
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新"); // 刷新时
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadData runs in the background and returns at once, so the refresh indicator
                // closes here before the new rows arrive; the list updates later from the
                // callback.
                loadData(2);
                listView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (agentAdapter.getCount() > 0) {
                }
                listView.onRefreshComplete();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list adds its loading header as row 0 of the inner list, so
                // positions run one ahead of adapter indexes: tapping the first shop reports 1 and
                // reads item 0.
                UIHelper.showShop(LetterMyAgentingActivity.this, agentAdapter.getItem(position - 1).getId());
            }
        });
    }

    @Click(R.id.header_back_iv)
    void backClick() {
        finish();
    }
}
