/*
 * Lists the member's agent shops from AgentService in a pull-to-refresh list and reports a tapped
 * shop to the host activity through OnShopLinkSelectedClick. onAttach checks that the host
 * implements the interface, and onCreate keeps the context and creates the service. onCreateView
 * inflates the layout, sends the request, builds the adapter and sets up the pull gestures.
 * groupList filters each reply, keeping SHOP items, appending them to shopList and adding only the
 * new ones to the adapter. The whole list comes in one reply, so end is set at once and pull-up
 * fetches nothing more.
 */
package com.eltatix.szapp.ui.letter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.MyAgentItemModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;

import retrofit.client.Response;

@SuppressLint("NewApi")
@EFragment
public class MyAgentFragment extends Fragment {

    private QuickAdapter<MyAgentItemModel> adapter;
    /**
     * Only decides whether a reply clears the adapter first; the request itself carries no page
     * number.
     */
    private int pageNo = 1;
    private boolean end = false;

    /**
     * Holds the SHOP items received so far. groupList takes its size before adding in order to
     * tell which items are new.
     */
    List<MyAgentItemModel> shopList = new ArrayList<>();
    
    /**
     * Registered as the list's empty view, so it shows while the adapter has no rows.
     */
    TextView noData;

    private PullToRefreshListView attentionList;

    private Context context;
    /**
     * The host activity, set in onAttach; item taps are passed to it.
     */
    private OnShopLinkSelectedClick monShopLinkSelectedClick;
    private AgentService agentService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        agentService = CcmallClient.createService(AgentService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_agent_fragment, container, false);
        noData = (TextView) v.findViewById(R.id.no_data);
        attentionList = (PullToRefreshListView) v.findViewById(R.id.common_pull_refresh_view);
        // The request goes out before setListAdapter runs, and its callback uses adapter, so the
        // adapter has to be set up before the reply arrives.
        loadList();
        setListAdapter();
        setPullToRefresh();
        return v;
    }

    void setListAdapter() {
        adapter = new QuickAdapter<MyAgentItemModel>(context, R.layout.my_agent_shop_list_item, shopList) {
            @Override
            protected void convert(BaseAdapterHelper helper, MyAgentItemModel item) {
                helper.setText(R.id.shop_name, item.getName());
                ImageView imageView = (ImageView) helper.getView().findViewById(R.id.shop_imageUrl);
                if (StringUtils.isBlank(item.getImageUrl())) {
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_image));
                } else {
                    ImageUtil.loadImage(context, item.getImageUrl(), imageView);
                }
            }
        };
        attentionList.setAdapter(adapter);
        attentionList.setEmptyView(noData);
        attentionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Positions count the pull-to-refresh header row, so one is subtracted to index
                // the adapter.
                MyAgentItemModel myAgentItemModel = adapter.getItem(position - 1);
                monShopLinkSelectedClick.OnShopLinkClick(myAgentItemModel);
            }

        });
    }

    void loadList() {
        agentService.myAgentItems(new QueryParameter(""), new AbstractCallBack<List<MyAgentItemModel>>() {
            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(context, error.errorStr);
            }

            @Override
            public void successful(List<MyAgentItemModel> result, Response arg1) {
                // The reply holds every agent item at once, so there is no further page and
                // pull-up sends no further requests.
                end = true;
                // Page 1 clears the adapter's rows first, so a reload after pull-down does not
                // show the shops twice.
                if (pageNo == 1) {
                    adapter.clear();
                }
                groupList(result);
            }
        });

    }

    void setPullToRefresh() {
        attentionList.setMode(PullToRefreshBase.Mode.BOTH);
        attentionList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // shopList is cleared before the request, so groupList's start index is 0 and the
                // whole reply counts as new.
                pageNo = 1;
                end = false;
                shopList.clear();
                loadList();
                // Called at once, so the refresh indicator closes before the reply comes in.
                attentionList.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // After any successful reply end is true, so pull-up only sends a request when no
                // load has succeeded since the last pull-down.
                if (!end) {
                    pageNo++;
                    loadList();
                }
                attentionList.onRefreshComplete();
            }
        });
    }

    /**
     * Null or empty replies change nothing. Items of any type other than SHOP are dropped, as the
     * switch has no other case. For example, with 3 shops held and a reply of 5 items of which 2
     * are SHOP, shopList grows to 5 and entries 3 and 4 are added to the adapter.
     */
    private void groupList(List<MyAgentItemModel> result) {
        if (result == null || result.isEmpty())
            return;
        int start = shopList.size();
        for (MyAgentItemModel myAgentItemModel : result) {
            switch (myAgentItemModel.getType()) {
            case SHOP:
                shopList.add(myAgentItemModel);
                break;

            }
        }
        if (shopList.size() > start) {
            adapter.addAll(shopList.subList(start, shopList.size()));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, with a ClassCastException
            // that names the activity.
            monShopLinkSelectedClick = (OnShopLinkSelectedClick) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement" + "OnArticleSelectedListener");
        }
    }

    /**
     * Implemented by the host activity to receive the shop the user taps.
     */
    public interface OnShopLinkSelectedClick {
        public void OnShopLinkClick(MyAgentItemModel myAgentItemModel);

    }

}
