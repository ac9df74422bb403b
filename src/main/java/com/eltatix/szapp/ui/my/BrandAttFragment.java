/*
 * Shows a paged list of followed brands in a pull-to-refresh list. Pulling down reloads page 1,
 * and pulling up fetches the next page until a page shorter than 10 sets end. A long press asks
 * for confirmation, then deletes the brand and reloads from page 1. pageNo, end and brand are
 * shared between the refresh listeners and the network callbacks.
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.BrandAttentionModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.BrandAttentionService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.CustomDialogFragment;
import com.eltatix.szapp.view.CustomDialogFragment_;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.client.Response;

@EFragment
public class BrandAttFragment extends Fragment {

    private PullToRefreshListView attentionList;
    private QuickAdapter<BrandAttentionModel> adapter;
    private BrandAttentionModel brand;
    /**
     * The next page number to request, starting at 1. A failed load rolls it back.
     */
    private int pageNo = 1;
    @ViewById(R.id.full_empty_layout)
    LinearLayout full_empty_layout;
    @ViewById(R.id.ll_loading)
    LinearLayout ll_loading;
    private CustomDialogFragment cdf;

    /**
     * Set true once a page returns fewer than 10 items, which stops pull-up loads until a
     * pull-down or a delete resets it.
     */
    private boolean end = false;
    private BrandAttentionService brandService;
    private Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context and service are prepared here because onCreateView uses both right away.
        context = getActivity();
        brandService = CcmallClient.createService(BrandAttentionService.class);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.pull_refresh_view, container, false);
        attentionList = (PullToRefreshListView) v.findViewById(R.id.common_pull_refresh_view);
        // The adapter must exist before loadList runs, because its callback clears and fills that
        // adapter.
        setListAdapter();
        setPullToRefresh();
        loadList();
        return v;
    }

    void setPullToRefresh() {
        attentionList.setMode(PullToRefreshBase.Mode.BOTH);
        attentionList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down resets paging and the end flag before reloading. onRefreshComplete
                // runs at once instead of waiting for the response.
                pageNo = 1;
                end = false;
                loadList();
                attentionList.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!end) {
                    pageNo++;
                    loadList();
                }
                attentionList.onRefreshComplete();
            }
        });
        ListView listView = attentionList.getRefreshableView();
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // List positions are one ahead of adapter indices here, so a long press on
                // position 3 targets adapter item 2. The item is kept in brand for delAttention.
                brand = adapter.getItem(i - 1);
                cdf = CustomDialogFragment_.builder().title(getString(R.string.delete)).message(getString(R.string.del_borwsedlog)).build();
                cdf.setNegativeBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cdf.onDestroyView();
                    }
                });

                cdf.setPositiveBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        delAttention();
                        cdf.onDestroyView();
                    }
                });

                cdf.show(getFragmentManager(), null);
                return true;
            }
        });
    }

    @UiThread
    void setListAdapter() {
        // The adapter starts empty and is filled by loadList's callback.
        adapter = new QuickAdapter<BrandAttentionModel>(context, R.layout.attention_brand_list_item, null) {
            @Override
            protected void convert(BaseAdapterHelper helper, BrandAttentionModel brand) {
                helper.setText(R.id.brandName, brand.getBrandName()).setText(R.id.tv_attention_number, "" + brand.getNumber());
                ImageView imageView = (ImageView) helper.getView().findViewById(R.id.brandLogo);
                ImageUtil.loadImage(context, brand.getLogoUrl(), imageView);
            }
        };
        attentionList.setAdapter(adapter);
        attentionList.setEmptyView(full_empty_layout);
        ll_loading.setVisibility(View.GONE);
    }

    @Background
    void loadList() {
        // The page is captured in a local so the callback knows which page it answers even if
        // pageNo changes meanwhile.
        final int page = pageNo;
        brandService.brands(new QueryParameter(10, page), new AbstractCallBack<List<BrandAttentionModel>>() {
            @Override
            public void successful(List<BrandAttentionModel> result, Response response) {
                // With a page size of 10, a result of 7 sets end. A full result of 10 leaves end
                // false, so the next pull-up asks for another page, which may come back empty.
                if (result.size() < 10) {
                    end = true;
                }
                // Only a first-page response replaces the contents; later pages are appended.
                if (page == 1) {
                    adapter.clear();
                }
                adapter.addAll(result);
            }

            @Override
            public void error(MyNetWorkError error) {
                // Rolls pageNo back only if no newer pull has moved it. For example, a failed page
                // 3 while pageNo is still 3 drops it to 2, so the next pull retries page 3.
                if (page > 1 && pageNo == page) {
                    pageNo--;
                }
            }
        });
    }

    @Background
    void delAttention() {
        // Deletes whichever brand the last long press stored. A true result resets paging and
        // reloads page 1, then shows a toast.
        brandService.del(new QueryParameter(brand.getId()), new AbstractCallBack<Boolean>() {
            @Override
            public void successful(Boolean result, Response response) {
                if (result) {
                    pageNo = 1;
                    end = false;
                    loadList();
                    UIHelper.ToastMessage(context, R.string.cancel_care_alert);
                }
            }

            @Override
            public void error(MyNetWorkError error) {

            }
        });
    }

    @Click(R.id.tv_home_attention)
    void goToHome() {
        UIHelper.showHome(getActivity());
    }
}
