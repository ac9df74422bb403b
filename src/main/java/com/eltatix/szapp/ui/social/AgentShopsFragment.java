/*
 * Lists the user's agent items with logo and name in a pull-to-refresh list and reports a tapped
 * item to the host activity. onAttach requires the activity to implement OnShopLinkSelectedClick
 * and keeps it as the click target. onCreate builds the service and the adapter once, onCreateView
 * binds the views and loads the list, and every load goes through requestData. requestData handles
 * empty results and errors itself and passes only non-empty results to initData.
 */
package com.eltatix.szapp.ui.social;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.MyAgentItemModel;
import com.eltatix.szapp.recyclerview.RecyclerViewUtils;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

public class AgentShopsFragment extends Fragment{

    // request modes
    private static final int INITDATA = 1;
    private static final int REFRESH = 2;

    RecyclerView mRecyclerView;
    PullRefreshLayout swipeRefreshLayout;
    LinearLayout noNetworkLayout;
    TextView noDataLayout;
    private LinearLayoutManager manager;
    private DataAdapter mDataAdapter;
    /**
     * Root of the inflated layout; the other view fields are looked up from it in onCreateView.
     */
    private View view;


    private AgentService agentService;

    private OnShopLinkSelectedClick monShopLinkSelectedClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agentService = CcmallClient.createService(AgentService.class);
        // The adapter is made here rather than in onCreateView, so its list outlives a recreated
        // view; the REFRESH load in onCreateView then replaces its contents.
        mDataAdapter = new DataAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.share_agent_shop_fragment, container, false);
        swipeRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.listlayout);
        noNetworkLayout = (LinearLayout) view.findViewById(R.id.noNetwork);
        noDataLayout = (TextView) view.findViewById(R.id.tv_nodata);
        mRecyclerView.setAdapter(mDataAdapter);
        manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The no-data text is hidden before reloading, and requestData shows it again if
                // the result is still empty.
                noDataLayout.setVisibility(View.GONE);
                requestData(REFRESH);
            }
        });
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the no-network panel uses REFRESH, which replaces the current
                // list instead of appending to it.
                requestData(REFRESH);
            }
        });
        // The first load also uses REFRESH, so items kept by the adapter from an earlier view are
        // cleared, not duplicated.
        requestData(REFRESH);
        return view;
    }

    /**
     * Fills the adapter from a non-empty result: INITDATA appends, and REFRESH replaces the list
     * and scrolls back to the top. The no-data text is shown only if the adapter is still empty
     * afterwards.
     */
    void initData(int status, List<MyAgentItemModel> myAgentItemModels) {
        switch (status) {
            case INITDATA:
                mDataAdapter.addAll(myAgentItemModels);
                if (mDataAdapter.getItemCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                noNetworkLayout.setVisibility(View.GONE);
                break;
            case REFRESH:
                mDataAdapter.clear();
                mDataAdapter.addAll(myAgentItemModels);
                if (mDataAdapter.getItemCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                noNetworkLayout.setVisibility(View.GONE);
                mRecyclerView.smoothScrollToPosition(0);
                break;
        }
        // Stops the spinner that requestData started.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Starts the spinner and loads every agent item in one call; no paging is involved.
     */
    void requestData(final int status) {
        swipeRefreshLayout.setRefreshing(true);
        agentService.myAgentItems(new QueryParameter(""), new AbstractCallBack<List<MyAgentItemModel>>() {
            @Override
            public void successful(List<MyAgentItemModel> myAgentItemModels, Response response) {
                // A null or empty result never reaches initData. A refresh clears the list, and the
                // no-data text and the spinner change.
                if (myAgentItemModels == null || myAgentItemModels.size() == 0) {
                    if (status == REFRESH) {
                        mDataAdapter.clear();
                    }
                    noDataLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    initData(status, myAgentItemModels);
                }
            }

            @Override
            public void error(MyNetWorkError error) {
                // A failure leaves the current list in place, stops the spinner and shows the
                // no-network panel, which retries on click.
                swipeRefreshLayout.setRefreshing(false);
                noNetworkLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Plain adapter with no header or footer wrapper, so adapter positions index myAgentItemModels
     * directly.
     */
    private class DataAdapter extends RecyclerView.Adapter {
        private List<MyAgentItemModel> myAgentItemModels = new ArrayList<MyAgentItemModel>();
        private LayoutInflater mLayoutInflater;

        public DataAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        private void addAll(List<MyAgentItemModel> dataList) {
            if (dataList != null) {
                int lastIndex = myAgentItemModels.size();
                if (myAgentItemModels.addAll(dataList)) {
                    // Only the appended range is announced, so rows already shown are not rebound.
                    notifyItemRangeInserted(lastIndex, dataList.size());
                }
            }
        }

        private void clear() {
            if (myAgentItemModels != null && !myAgentItemModels.isEmpty()) {
                myAgentItemModels.clear();
            }
            // Notifies even when the list was already empty, so the view always redraws after a
            // refresh.
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(mLayoutInflater.inflate(R.layout.simple_agent_shop_item_select, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            MyAgentItemModel item = myAgentItemModels.get(position);
            viewHolder.shopName.setText(item.getName());
            ImageUtil.loadImage(getActivity(), item.getImageUrl(), viewHolder.shopLogo);
        }

        @Override
        public int getItemCount() {
            return myAgentItemModels.size();
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView shopLogo;
            private TextView shopName;
            private TextView line;

            public ViewHolder(View itemView) {
                super(itemView);
                shopLogo = (ImageView) itemView.findViewById(R.id.shop_logo);
                shopName = (TextView) itemView.findViewById(R.id.shop_name);
                line = (TextView) itemView.findViewById(R.id.line);
                itemView.setOnClickListener(new
                                                    View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // The tapped item is passed unchanged to the
                                                            // activity stored in onAttach; what happens next is
                                                            // up to that activity.
                                                            MyAgentItemModel item = myAgentItemModels.get(RecyclerViewUtils.getAdapterPosition(mRecyclerView,
                                                                    ViewHolder.this));
                                                            monShopLinkSelectedClick.OnShopLinkClick(item);
                                                        }
                                                    });
            }
        }
    }

    /**
     * Callback the host activity must implement to receive the tapped agent item.
     */
    public interface OnShopLinkSelectedClick {
        void OnShopLinkClick(MyAgentItemModel myAgentItemModel);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            monShopLinkSelectedClick = (OnShopLinkSelectedClick) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implementmOnShopLinkSelectedClick");
        }
    }
}
