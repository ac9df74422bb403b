/*
 * Lists the shops the current user is an agent for, fetched whole on each request with no paging.
 * Tapping a row does one of two things. When started with isRequest, it returns the chosen item to
 * the caller as the activity result; otherwise it opens the publish screen with a feed draft that
 * links to that shop. requestData fetches the list and passes non-empty results to initData, which
 * appends for flag 1 or replaces the rows and scrolls to the top for flag 2.
 */
package com.eltatix.szapp.ui.social;

import android.content.Context;
import android.content.Intent;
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
import com.eltatix.szapp.enums.InternalLinkType;
import com.eltatix.szapp.model.AddingFeedModel;
import com.eltatix.szapp.model.MyAgentItemModel;
import com.eltatix.szapp.recyclerview.RecyclerViewUtils;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import retrofit.client.Response;

@EActivity(R.layout.share_agent_shop_activity)
public class ShareAgentShopActivity extends BaseActivity {
    @ViewById(R.id.letter_header_title)
    TextView topTitle;
    @ViewById(R.id.listlayout)
    RecyclerView mRecyclerView;
    @ViewById(R.id.noNetwork)
    LinearLayout noNetworkLayout;
    @ViewById(R.id.product_list_no_data)
    LinearLayout noDataLayout;
    @ViewById(R.id.swipeRefreshLayout)
    PullRefreshLayout swipeRefreshLayout;
    /**
     * Chooses between picker mode and share mode for row taps; the caller sets it through the
     * generated intent builder.
     */
    @Extra
    boolean isRequest;

    private LinearLayoutManager manager;
    private DataAdapter mDataAdapter;
    private AgentService agentService;

    @AfterInject
    void afterInject() {
        agentService = CcmallClient.createService(AgentService.class);
    }

    @AfterViews
    void afterViews() {
        topTitle.setText(R.string.social_share_agent_shop_title);
        mDataAdapter = new DataAdapter(this);
        // The adapter must be attached before requestData(1), since initData writes into it.
        mRecyclerView.setAdapter(mDataAdapter);
        manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);

        // A pull refresh hides the empty view first, then reloads with flag 2.
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                noDataLayout.setVisibility(View.GONE);
                requestData(2);
            }
        });

        requestData(1);
    }

    /**
     * Flag 1 appends without clearing. In this class, flag 1 is only passed from afterViews, when
     * the adapter is still empty. Flag 2 replaces the rows and scrolls to the top.
     */
    void initData(int flag, List<MyAgentItemModel> models) {
        switch (flag) {
            case 1: {
                mDataAdapter.addAll(models);
                if (mDataAdapter.getItemCount() == 0) noDataLayout.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);
            }
            break;
            case 2: {
                mDataAdapter.clear();
                mDataAdapter.addAll(models);
                if (mDataAdapter.getItemCount() == 0) noDataLayout.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);
                mRecyclerView.smoothScrollToPosition(0);
            }
            break;
        }

        swipeRefreshLayout.setRefreshing(false);
    }

    @UiThread
    void requestData(final int flag) {
        swipeRefreshLayout.setRefreshing(true);
        agentService.myAgentItems(new QueryParameter(""), new AbstractCallBack<List<MyAgentItemModel>>() {
            @Override
            public void successful(List<MyAgentItemModel> models, Response response) {
                // An empty response never reaches initData. The rows already shown are cleared
                // and the empty view is made visible.
                if (models == null || models.size() == 0) {
                    mDataAdapter.clear();
                    noDataLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    initData(flag, models);
                }
            }

            @Override
            public void error(MyNetWorkError myNetWorkError) {
                // On failure the rows already shown stay in the adapter, and the no-network view
                // is made visible.
                swipeRefreshLayout.setRefreshing(false);
                noNetworkLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Click(R.id.view_agent)
    void setNoNetworkClick() {
        // The retry uses flag 2, which clears whatever the adapter already holds.
        requestData(2);
    }

    @Click(R.id.black)
    void black() {
        finish();
    }

    private class DataAdapter extends RecyclerView.Adapter {
        private List<MyAgentItemModel> myAgentItemModels = new ArrayList<>();
        private LayoutInflater mLayoutInflater;

        public DataAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * With 0 rows and 5 new ones, positions 0 through 4 are reported as inserted. An empty
         * list makes addAll return false, so nothing is notified, and null is ignored.
         */
        private void addAll(List<MyAgentItemModel> newModels) {
            if (newModels != null) {
                int lastIndex = myAgentItemModels.size();
                if (myAgentItemModels.addAll(newModels)) {
                    notifyItemRangeInserted(lastIndex, newModels.size());
                }
            }
        }

        private void clear() {
            if (myAgentItemModels != null && !myAgentItemModels.isEmpty()) {
                myAgentItemModels.clear();
            }

            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DataAdapter.ViewHolder(mLayoutInflater.inflate(R.layout.simple_agent_shop_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            MyAgentItemModel model = myAgentItemModels.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.shopName.setText(model.getName());
            ImageUtil.loadImage(ShareAgentShopActivity.this, model.getImageUrl(), viewHolder.shopLogo);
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

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddingFeedModel model = new AddingFeedModel();
                        // The holder's position is mapped through RecyclerViewUtils before it
                        // indexes the list, so the tapped row's model is read.
                        MyAgentItemModel myAgentItemModel = myAgentItemModels.get(RecyclerViewUtils.getAdapterPosition(mRecyclerView, DataAdapter.ViewHolder.this));

                        if (isRequest) {
                            Intent intent = new Intent();
                            // The caller reads the picked item back under the key
                            // myAgentItemModel, with result code 1. Putting the model in an Intent
                            // extra requires it to be Serializable or Parcelable.
                            intent.putExtra("myAgentItemModel", myAgentItemModel);
                            // 设置结果，并进行传送
                            setResult(1, intent);
                            finish();
                        } else {
                            // In share mode the draft carries the shop image as its only image and
                            // links to the shop by id as type SHOP, so id 42 becomes link target
                            // "42". The shop name is passed to showPublishActivity along with the
                            // draft.
                            model.setImageUrls(new String[]{myAgentItemModel.getImageUrl()});
                            model.setLinkTarget(String.valueOf(myAgentItemModel.getId()));
                            model.setLinkType(InternalLinkType.SHOP);

                            UIHelper.showPublishActivity(ShareAgentShopActivity.this, myAgentItemModel.getName(), model);
                        }
                    }
                });

            }
        }
    }
}
