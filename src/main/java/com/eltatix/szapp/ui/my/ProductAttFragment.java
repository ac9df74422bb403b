/*
 * Shows a paged list of products fetched from AttentionService in a pull-to-refresh list, where a
 * tap opens a product and a confirmed long-press removes it. onCreateView finds the list, starts
 * the first loadList(1) and wires the listeners. loadList runs the request in the background. The
 * first page builds the adapter through initAdapter, and later pages are appended through
 * updateAdapter. pageNo and end are shared between the pull listeners and the request callbacks:
 * pull-down resets both, pull-up advances pageNo unless end is set, and a short page sets end. A
 * delete request drops the row from the adapter only after the server reports success.
 */
package com.eltatix.szapp.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.AttentionModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AttentionService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.CustomDialogFragment;
import com.eltatix.szapp.view.CustomDialogFragment_;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.client.Response;

@EFragment(R.layout.pull_refresh_view)
public class ProductAttFragment extends Fragment {

    /**
     * Created by initAdapter each time an action-1 load finishes. Later pages and deletions change
     * its contents in place, and both click listeners read items from it.
     */
    private QuickAdapter<AttentionModel> adapter;

    private PullToRefreshListView attentionList;

    private AttentionService attentionService;

    private Context context;

    @ViewById(R.id.full_empty_layout)
    View full_empty_layout;

    @ViewById(R.id.ll_loading)
    LinearLayout ll_loading;

    /**
     * One-based page number sent with every request. Pull-down resets it to 1, pull-up increments
     * it before loading, and an empty load-more page steps it back.
     */
    private int pageNo = 1;

    /**
     * Set when a page returns fewer than 10 items, so pull-up only closes the indicator instead of
     * requesting another page. Pull-down clears it.
     */
    private boolean end = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pull_refresh_view, container, false);
        attentionList = (PullToRefreshListView) v.findViewById(R.id.common_pull_refresh_view);
        // The request starts before the listeners are set. Its result arrives later through
        // initAdapter on the UI thread.
        loadList(1);
        initListView();
        return v;
    }

    @AfterInject
    void afterInject() {
        context = getActivity();
        // Runs before onCreateView, so the service already exists when the first loadList call
        // uses it.
        attentionService = CcmallClient.createService(AttentionService.class);
    }

    //初始化适配器
    @UiThread
    void initAdapter(List<AttentionModel> list) {
        // The error path of an action-1 load also ends here, with list null. In that case the
        // empty view set below takes the place of the rows.
        adapter = new QuickAdapter<AttentionModel>(context, R.layout.product_list_item_listview, list) {
            @Override
            protected void convert(BaseAdapterHelper helper, AttentionModel product) {
                helper.setText(R.id.product_name, product.getName())
                        .setText(R.id.product_price, String.format(context.getResources().getString(R.string.RMB), product.getPrice()))
                        .setText(R.id.saleNum, String.format(context.getResources().getString(R.string.product_SaleNum), product.getSaleNum()))
                        .setText(R.id.shop_area, product.getRegion());
                ImageView imageView = (ImageView) helper.getView().findViewById(R.id.product_imageUrl);
                // Products without an image URL get the bundled default picture instead of a load
                // request.
                if (StringUtils.isBlank(product.getImageUrl())) {
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_image));
                } else {
                    ImageUtil.loadImage(context, product.getImageUrl(), imageView);
                }

            }
        };
        attentionList.setAdapter(adapter);
        // Pull-down refreshes also arrive here as action 1, so the pull indicator is closed here.
        // The initial loading view is hidden as well.
        attentionList.onRefreshComplete();
        attentionList.setEmptyView(full_empty_layout);
        ll_loading.setVisibility(View.GONE);
    }

    //action: 1 首次加载, 2 刷新, 3 加载更多
    @UiThread
    void updateAdapter(List<AttentionModel> list, int action) {

        switch (action) {
            case 2:
                //刷新完成之后将原来的列表清空
                adapter.clear();
                adapter.addAll(list);
                break;
            case 3:
                //加载更多，无数据时回退页码
                if (list != null && !list.isEmpty()) {
                    adapter.addAll(list);
                } else {
                    // An empty page means there is nothing past it, so the page number goes back.
                    // For example, pageNo 4 returning nothing resets it to 3, and the next pull-up
                    // asks for page 4 again.
                    pageNo--;
                }
                attentionList.onRefreshComplete();
                break;
        }
    }

    //初始化设置listview属性
    @UiThread
    void initListView() {
        // BOTH enables pull-down refresh and pull-up paging. Only the footer (pull-up) labels are
        // replaced below.
        attentionList.setMode(PullToRefreshBase.Mode.BOTH);

        //上拉时显示文本
        ILoadingLayout endLabels = attentionList.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多");
        endLabels.setReleaseLabel("放开以加载更多");

        attentionList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                end = false;
                loadList(1);//下拉刷新
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Once end is set, the pull-up gesture still has to be closed explicitly, or the
                // footer indicator would stay spinning.
                if (!end) {
                    pageNo++;
                    loadList(3);//上拉加载
                } else {
                    attentionList.onRefreshComplete();
                }
            }
        });
        ListView listView = attentionList.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header row the pull-to-refresh list adds, so one is
                // subtracted to get the adapter index.
                final AttentionModel product = adapter.getItem(position - 1);
                UIHelper.showProductDetail(getActivity(), product.getId());
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final AttentionModel product = adapter.getItem(position - 1);
                final CustomDialogFragment cdf = CustomDialogFragment_.builder().title(getString(R.string.delete)).message(getString(R.string.del_attention)).build();
                cdf.setNegativeBtn(new View.OnClickListener() {//取消
                    @Override
                    public void onClick(View v) {
                        cdf.onDestroyView();
                    }
                });
                cdf.setPositiveBtn(new View.OnClickListener() {//确定
                    @Override
                    public void onClick(View v) {
                        // The delete runs in the background. The row disappears only if the server
                        // reports success.
                        delAttention(product);
                        cdf.onDestroyView();
                    }
                });
                cdf.show(getFragmentManager(), null);
                return true;
            }
        });
    }

    @Background
    void loadList(final int action) {
        // Requests page pageNo with 10 items per page. Action 1 (first load or pull-down) rebuilds
        // the adapter, and any other action appends through updateAdapter.
        attentionService.products(new QueryParameter(10, pageNo), new AbstractCallBack<List<AttentionModel>>() {
            @Override
            public void error(MyNetWorkError error) {
                if (action == 1) {
                    initAdapter(null);
                } else {
                    attentionList.onRefreshComplete();
                }
            }

            @Override
            public void successful(List<AttentionModel> list, Response response) {
                if (action == 1) {
                    initAdapter(list);
                } else {
                    updateAdapter(list, 3);
                }
                // A page shorter than the page size of 10 is treated as the last one. For example,
                // 7 items sets end, and later pull-ups then do nothing.
                if (list.size() < 10) {
                    end = true;
                }
            }
        });
    }

    @Click(R.id.btn_good_to_shopping)
    void goToShopping() {
        UIHelper.showHome(getActivity());
    }

    @Background
    void delAttention(final AttentionModel product) {
        // On failure nothing happens: the row stays and no message is shown.
        attentionService.del(new QueryParameter(product.getId()), new AbstractCallBack<Boolean>() {
            @Override
            public void error(MyNetWorkError error) {

            }

            @Override
            public void successful(Boolean aBoolean, Response response) {
                // Removes the same object taken from the adapter at long-press time, then confirms
                // with a toast.
                adapter.remove(product);
                UIHelper.ToastMessage(context, R.string.cancel_care_alert);
            }
        });
    }


}
