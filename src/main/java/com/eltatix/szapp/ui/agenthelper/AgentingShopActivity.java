/*
 * Lists the shops the agent currently represents and opens a stats screen for the tapped one.
 * afterViews sets the title and calls loadAgentShop. A successful response goes to initAdapter,
 * which turns it into a new QuickAdapter. The same replace list backs both the rows and the click
 * lookup, so a row position indexes straight into it. When the stats screen returns with
 * RESULT_CANCELED, the list is fetched and rebuilt. Leaving this screen goes back to the helper
 * home screen.
 */
package com.eltatix.szapp.ui.agenthelper;

import android.content.Intent;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.enums.ShopStatusFlag;
import com.eltatix.szapp.model.ShopAgentReplaceListModel;
import com.eltatix.szapp.model.ShopAgentReplaceModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentShopService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.ImageUtil;
import com.eltatix.szapp.util.UIHelper;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.single_listview)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class AgentingShopActivity extends BaseActivity {

    @ViewById(R.id.header_title)
    TextView tv_title;
    @ViewById(R.id.no_data)
    TextView noDataView;
    @ViewById(R.id.mylistview)
    ListView LvAgentShop;
    //刷新list
    private final int REFRESHLIST = 9;

    private AgentShopService agentShopService;
    @AfterInject
    void afterInject(){
        agentShopService= CcmallClient.createService(AgentShopService.class);
    }
    @AfterViews
    void afterViews() {
        tv_title.setText(R.string.agent_helper_home_list_agent_shop);
        loadAgentShop();
    }
@UiThread
  void initAdapter(final ShopAgentReplaceModel shopAgentReplaceModel){
        // Each load builds a fresh adapter over the returned list and replaces the previous one,
        // so no row state carries over between loads.
        QuickAdapter<ShopAgentReplaceListModel> adapter=new QuickAdapter<ShopAgentReplaceListModel>(AgentingShopActivity.this,R.layout.agenting_shop_list_item,shopAgentReplaceModel.getReplaceList()) {
            @Override
            protected void convert(BaseAdapterHelper baseAdapterHelper, ShopAgentReplaceListModel item) {
              baseAdapterHelper.setText(R.id.shop_name,item.getName());
                baseAdapterHelper.setText(R.id.product_agent_price, String.valueOf(item.getSumAgentPrice()));
                TextView isDel =(TextView) baseAdapterHelper.getView().findViewById(R.id.is_del);
                ImageView shopLogo=(ImageView) baseAdapterHelper.getView().findViewById(R.id.shop_logo);
                // The deleted label shows only for ShopStatusFlag.DELETED. Any other status hides
                // it with GONE, so it takes no space in the row.
                isDel.setVisibility(item.getStatusFlag()== ShopStatusFlag.DELETED?View.VISIBLE:View.GONE);
                // A shop without a logo URL gets the default image. Setting it explicitly also
                // covers reused row views that earlier showed another shop's logo.
                if(item.getLogoUrl()!=null){
                    ImageUtil.loadImage(AgentingShopActivity.this,item.getLogoUrl(),shopLogo);
                }else {
                    shopLogo.setImageDrawable(getResources().getDrawable(R.drawable.default_image));
                }
            }
        };
        LvAgentShop.setAdapter(adapter);
       LvAgentShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
             // Position i maps directly into getReplaceList because the adapter was built over
             // that same list; the shop id and REFRESHLIST go to the stats screen.
             UIHelper.showAgentingShopDataActivity(AgentingShopActivity.this,shopAgentReplaceModel.getReplaceList().get(i).getShopId(),REFRESHLIST);
           }
       });
        // The ListView shows the no-data view whenever the adapter has zero rows, for example when
        // the replace list comes back empty.
        LvAgentShop.setEmptyView(noDataView);
}

 @Background
  void loadAgentShop(){
        agentShopService.replaceShopList(new QueryParameter(), new AbstractCallBack<ShopAgentReplaceModel>() {
            @Override
            public void successful(ShopAgentReplaceModel shopAgentReplaceModel, Response response) {
                initAdapter(shopAgentReplaceModel);
            }

            @Override
            public void error(MyNetWorkError err) {
                    // On failure, any adapter from an earlier load stays in place.
                    UIHelper.ToastMessage(AgentingShopActivity.this,err.errorStr);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Android reports RESULT_CANCELED both when the stats screen sets it after giving up a
        // shop and when that screen closes without setting a result, so either return triggers a
        // reload.
        if(resultCode==RESULT_CANCELED){
            loadAgentShop();
        }
    }

    @Click(R.id.btn_title_left)
    void back() {
        // Starts the helper home screen, whose onResume setup refreshes its data, and then
        // finishes this one.
        UIHelper.showAgentHelperHomeActivity(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        back();
    }
}
