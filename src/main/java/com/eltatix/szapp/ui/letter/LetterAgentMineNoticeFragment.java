/*
 * Lists site messages for one tab of the notice screen, requesting 20 at a time, with the all
 * argument going into every query. The first page is requested with action 1 and timestamp 0, and
 * it replaces the list. Pulling up at the end requests with action 3 and the last item's send
 * timestamp, and appends the result. Tapping a row marks it read in memory. A long press opens a
 * confirm dialog that deletes the message on the server and then removes it from the adapter.
 */
package com.eltatix.szapp.ui.letter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.SiteMessageModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.util.UIHelper;

import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

import retrofit.client.Response;

@EFragment
public class LetterAgentMineNoticeFragment extends Fragment {

    private static final String TAG = "LetterAgentMineNoticeFragment";

    private AgentService agentService;

    /**
     * Set by the host through the generated builder: false for the first tab and true for the
     * second. It is passed to every findSiteMessages query.
     */
    @FragmentArg
    boolean all;

    @App
    BaseApplication application;

    /**
     * Cast in onCreate, so the fragment must be hosted by LetterAgentMineNoticeActivity or it
     * throws ClassCastException. It serves as the Context for the adapter and for toasts.
     */
    private LetterAgentMineNoticeActivity context;
    // 上拉刷新列表
    private PullToRefreshListView listView;
    private QuickAdapter<SiteMessageModel> quickAdapter;
    private LetterSimpleDialog lsd;
    private ProgressBar progressBar;
    private TextView fullEmptyTv;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page each time the fragment resumes. Action 1 replaces the list
        // instead of adding to it, so repeated loads do not duplicate rows.
        loadData(1, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = (LetterAgentMineNoticeActivity) getActivity();
        agentService = CcmallClient.createService(AgentService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pull_refresh_view, container, false);
        listView = (PullToRefreshListView) v.findViewById(R.id.common_pull_refresh_view);
        progressBar = (ProgressBar) v.findViewById(R.id.full_progressBar);
        fullEmptyTv = (TextView) v.findViewById(R.id.full_empty_tv);
        initAdapter();
        // initAdapter must run before this call, because update writes to quickAdapter and
        // progressBar.
        loadData(1, 0);
        return v;
    }

    private void initAdapter() {
        // 初始化listView控件及其适配器
        quickAdapter = new QuickAdapter<SiteMessageModel>(context, R.layout.letter_mine_notice_item, null) {
            @Override
            protected void convert(BaseAdapterHelper helper, SiteMessageModel model) {

                TextView tv_title = (TextView) helper.getView().findViewById(R.id.letter_mine_notice_item_caption);
                tv_title.setText(model.getTitle());

                // Read messages get grey text and the selected icon, unread ones black text and no icon.
                if (model.isRead()) {
                    tv_title.setTextColor(getResources().getColor(R.color.font_grey_color));
                    helper.setImageResource(R.id.letter_mine_notice_item_icon, R.drawable.letter_agent_mine_notice_select);
                } else {
                    tv_title.setTextColor(getResources().getColor(R.color.font_black_color));
                    helper.setImageDrawable(R.id.letter_mine_notice_item_icon, null);
                }
            }
        };

        listView.setEmptyView(fullEmptyTv);
        // Only pulling from the end is enabled, which is why onPullDownToRefresh is empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setPullLabel("上拉刷新");
        listView.getRefreshableView().setAdapter(quickAdapter);
        initListener();
    }

    // 更新list
    private void update(int action, List<SiteMessageModel> data) {
        // Action 1 is the first-page load and replaces the list, but only when data came back, so
        // a failed reload keeps the old rows. Any other action is a pull-up and ends the refresh
        // animation. In every case, non-empty data is appended and the progress bar is hidden. For
        // example, action 3 with 20 items on a list of 20 leaves 40 rows.
        if (action == 1) {
            if (null != data) {
                quickAdapter.clear();
            }
        } else {
            listView.onRefreshComplete();
        }
        if (null != data && !data.isEmpty()) {
            quickAdapter.addAll(data);
        }
        progressBar.setVisibility(View.GONE);
    }

    // 加载数据
    private void loadData(final int action, long timestamp) {

        agentService.findSiteMessages(new QueryParameter(all, timestamp, 20),
                new AbstractCallBack<List<SiteMessageModel>>() {
                    @Override
                    public void error(MyNetWorkError error) {
                        // update still runs with null data, so the progress bar hides and a
                        // pull-up refresh ends even when the request fails.
                        update(action, null);
                        UIHelper.ToastMessage(context, error.errorStr);
                    }

                    @Override
                    public void successful(List<SiteMessageModel> result, Response response) {
                        update(action, result);
                    }
                });
    }

    private void initListener() {

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 列表为空时从头加载
                long timestamp = quickAdapter.getCount() > 0
                        ? quickAdapter.getItem(quickAdapter.getCount() - 1).getSendTimestamp() : 0L;
                // Action 3 sends the result to the append branch of update, which also ends the
                // pull animation.
                loadData(3, timestamp);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts the list's header row, so one is subtracted to reach the adapter
                // index. The read flag changes only in memory, and no request is sent from here.
                quickAdapter.getItem(position - 1).setRead(true);
                quickAdapter.notifyDataSetChanged();
            }
        });

        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {

                // Uses the same header offset as the click handler. The model is captured as
                // final, so the delete callback removes this exact object from the adapter.
                final SiteMessageModel model = quickAdapter.getItem(position - 1);
                // Kept in a field so the button listeners can reach the dialog to dismiss it. Each
                // long press replaces it with a new dialog.
                lsd = LetterSimpleDialog_.builder().title("删除通知").build();
                lsd.setNegativeBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lsd.getDialog().dismiss();
                    }
                });
                lsd.setPositiveBtn(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lsd.getDialog().dismiss();
                        agentService.deleteSiteMessage(new QueryParameter(model.getId()), new AbstractCallBack<Object>() {
                            @Override
                            public void error(MyNetWorkError error) {
                                UIHelper.ToastMessage(context, error.errorStr);
                            }

                            @Override
                            public void successful(Object result, Response response) {
                                quickAdapter.remove(model);
                                UIHelper.ToastMessage(context, R.string.del_success);
                            }
                        });

                    }
                });
                lsd.show(getFragmentManager(), null);
                // Returning true consumes the long press, so a normal item click does not also
                // fire.
                return true;
            }
        });
    }
}
