/*
 * Shows the products returned by AttentionService.products in a pull-to-refresh list, ten per
 * request, and lets the user open or unfollow an item. Loading starts in afterViews with
 * loadList(1). Its callback either builds a fresh adapter through initAdapter for page one, or
 * appends to the existing adapter through updateAdapter for later pages. pageNo and end are shared
 * between the refresh listeners and the callbacks: pull-down resets them, pull-up advances pageNo
 * unless end is set, and a short page sets end. Long-pressing a row asks for confirmation in a
 * custom dialog and then calls delAttention, which removes the row from the adapter once the
 * server call succeeds.
 */
package com.eltatix.szapp.ui.letter;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.letter_attention_activity)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LetterProductAttentionActivity extends BaseActivity {
    /**
     * Created in afterInject, so it exists before afterViews starts the first load.
     */
    private AttentionService attentionService;
    /**
     * Replaced on every page-one load; later pages and deletions change this same instance, and
     * the click handlers read their items from it.
     */
    private QuickAdapter<AttentionModel> adapter;
    @ViewById(R.id.common_pull_refresh_view)
    PullToRefreshListView attentionList;
    @ViewById(R.id.full_empty_layout)
    protected View full_empty_layout;

    @ViewById(R.id.ll_loading)
    protected LinearLayout ll_loading;
    @ViewById(R.id.header_title)
    protected TextView header_title;

    @AfterInject
    void afterInject() {
        attentionService = CcmallClient.createService(AttentionService.class);
    }

    /**
     * One-based page number sent with each request; loadList reads it when it runs, so the
     * listeners update it before calling loadList.
     */
    private int pageNo = 1;
    /**
     * Set once a page comes back with fewer than 10 items; while it is true, pull-up only closes
     * the refresh indicator and makes no request.
     */
    private boolean end = false;

    @AfterViews
    void afterViews() {
        header_title.setText("我关注的商品");
        // Action 1 marks a first-page load, so the callback builds the adapter instead of
        // appending.
        this.loadList(1);
        this.initListView();
    }

    /**
     * A null list, passed after a failed first load, still goes into a new adapter. In both cases
     * the refresh indicator is closed, the empty layout is attached for when there are no rows,
     * and the loading overlay is hidden.
     */
    @UiThread
    void initAdapter(List<AttentionModel> attentions) {
        adapter = new QuickAdapter<AttentionModel>(this, R.layout.product_list_item_listview, attentions) {
            @Override
            protected void convert(BaseAdapterHelper helper, AttentionModel product) {
                helper.setText(R.id.product_name, product.getName()).setText(R.id.product_price,
                        String.format(context.getResources().getString(R.string.RMB),product.getPrice()));
                ImageView imageView = (ImageView) helper.getView().findViewById(R.id.product_imageUrl);
                // Items without an image URL get the bundled default drawable, so a reused row
                // view does not keep the previous item's image.
                if (StringUtils.isBlank(product.getImageUrl())) {
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_image));
                } else {
                    ImageUtil.loadImage(context, product.getImageUrl(), imageView);
                }
            }
        };
        this.attentionList.setAdapter(adapter);
        this.attentionList.onRefreshComplete();
        this.attentionList.setEmptyView(full_empty_layout);
        this.ll_loading.setVisibility(View.GONE);
    }

    @UiThread
    void initListView() {
        // Mode BOTH enables pull-down refresh and pull-up paging; the proxy call below customises
        // only the footer labels.
        attentionList.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout endLabels = attentionList.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多");
        endLabels.setReleaseLabel("放开以加载更多");
        attentionList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restarting at page 1 and clearing end lets paging work again after an earlier
                // short page.
                pageNo = 1;
                end = false;
                loadList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!end) {
                    // Example: with pages 1 and 2 shown, pull-up sets pageNo to 3 and action 3
                    // appends the result; if page 3 comes back empty, updateAdapter steps pageNo
                    // back to 2.
                    pageNo++;
                    loadList(3);
                } else {
                    attentionList.onRefreshComplete();
                }
            }

        });
        ListView actualListView = attentionList.getRefreshableView();
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Subtracts one because the list positions include the pull-to-refresh header row
                // ahead of the adapter items, so position 1 is adapter item 0.
                AttentionModel product = adapter.getItem(position - 1);
                UIHelper.showProductDetail(LetterProductAttentionActivity.this, product.getId());
            }
        });

        //长按事件
        actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                final AttentionModel product = adapter.getItem(position - 1);
                AlertDialog alertDialog = new AlertDialog.Builder(LetterProductAttentionActivity.this).create();
                // The custom layout is set on the window after show(), once the dialog has
                // installed its own content, so it replaces that content.
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.fragment_custom_dialog);
                Button btnTrue = (Button) window.findViewById(R.id.custom_dialog_positive_btn);
                btnTrue.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                         alertDialog.dismiss();
                         delAttention(product);
                    }
                });
                Button btnFalse = (Button) window.findViewById(R.id.custom_dialog_negative_btn);
                btnFalse.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                // Returning true consumes the long press, so the item click handler does not also
                // open the product.
                return true;
            }
        });


    }


    /**
     * Runs on a background thread and requests page pageNo along with 10. Action 1 sends the
     * result to initAdapter; any other value appends it through updateAdapter with case 3. On
     * failure a first load still builds an adapter, so the loading overlay goes away, while a
     * paging failure only stops the refresh indicator.
     */
    @Background
    void loadList(final int action) {
        attentionService.products(new QueryParameter(10, pageNo), new AbstractCallBack<List<AttentionModel>>() {
            @Override
            public void error(MyNetWorkError myNetWorkError) {
                if (action == 1) {
                    initAdapter(null);
                } else {
                    attentionList.onRefreshComplete();
                }
            }

            @Override
            public void successful(List<AttentionModel> attentions, Response response) {
                if (action == 1) {
                    initAdapter(attentions);
                } else {
                    updateAdapter(attentions, 3);
                }
                // A page shorter than 10, for example 7 items, means no further page exists, so
                // later pull-ups stop requesting.
                if (attentions.size() < 10) {
                    end = true;
                }
            }
        });

    }

    /**
     * Case 2 replaces all rows; case 3 appends a page and closes the refresh indicator. A null or
     * empty page undoes the pageNo increment made by pull-up, so the same page is requested again
     * next time.
     */
    @UiThread
    void updateAdapter(List<AttentionModel> attentions, int action) {
        switch (action) {
            case 2:
                adapter.clear();
                adapter.addAll(attentions);
                break;
            case 3:
                if (attentions == null || attentions.isEmpty()) {
                    pageNo--;
                } else {
                    adapter.addAll(attentions);
                }
                attentionList.onRefreshComplete();
                break;
        }
    }

    @Click(R.id.btn_gohome)
    void goToShopping() {
        UIHelper.showHome(this);
    }


    /**
     * Sends the unfollow request for the product's id in the background. On success the row is
     * removed from the adapter and a confirmation toast is shown; on failure the list is left
     * unchanged.
     */
    @Background
    void delAttention(final AttentionModel product) {
        attentionService.del(new QueryParameter(product.getId()), new AbstractCallBack<Boolean>() {
            @Override
            public void error(MyNetWorkError myNetWorkError) {

            }

            @Override
            public void successful(Boolean aBoolean, Response response) {
                adapter.remove(product);
                UIHelper.ToastMessage(LetterProductAttentionActivity.this, R.string.cancel_care_alert);
            }
        });
    }

    @Click(R.id.header_back)
    void black() {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        black();
    }
}
