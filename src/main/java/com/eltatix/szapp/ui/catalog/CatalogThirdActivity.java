/*
 * Shows the child catalogs of one catalog picked on an earlier screen, which passes the
 * catalogName and catalogId intent extras. The catalog service is built after injection. Once the
 * views exist, the title is set, the list adapter is attached and the service is queried with
 * catalogId. A successful result replaces the list contents on the UI thread, and a failure
 * becomes a toast. Tapping a row opens the product list for that child catalog.
 */
package com.eltatix.szapp.ui.catalog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.CataLogModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CataLogService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.product.RecyclerListActivity;
import com.eltatix.szapp.util.UIHelper;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.activity_third_catalog)
 @WindowFeature(Window.FEATURE_NO_TITLE)
public class CatalogThirdActivity extends Activity {

    private static final String TAG = "CatalogThirdActivity";
    @ViewById(R.id.header_title)
    TextView title;
    @ViewById(R.id.listView)
    ListView listView;
    QuickAdapter<CataLogModel> listAdapter;
    @Extra("catalogName")
    String catalogName;
    @Extra("catalogId")
    int catalogId;

    CataLogService service;

    /**
     * Runs after injection and before afterViews, so the service already exists when afterViews
     * sends its request.
     */
    @AfterInject
    void afterInject() {
        service = CcmallClient.createService(CataLogService.class);
    }


    @App
    BaseApplication context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with the application's activity manager so the app can track it
        // alongside its other screens.
        context.getAppManager().addActivity(this);
    }

    @AfterViews
    void afterViews() {
        title.setText(catalogName);

        setAdapter();
        // One request per view setup with no paging; catalogId is boxed into the QueryParameter as
        // the parent whose children are listed.
        service.getCatalog(new QueryParameter(Integer.valueOf(catalogId)), new AbstractCallBack<List<CataLogModel>>() {
            @Override
            public void successful(List<CataLogModel> cataLogModels, Response response) {
                updateList(cataLogModels);
            }

            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(CatalogThirdActivity.this, error.errorStr);
            }

        });
    }

    @UiThread
    void updateList(List<CataLogModel> data) {
        // Clearing before addAll makes a repeated response replace the rows rather than append to
        // them. The UiThread annotation makes this adapter change run on the UI thread whichever
        // thread delivers the result.
        listAdapter.clear();
        listAdapter.addAll(data);
        listAdapter.notifyDataSetChanged();
    }

    void setAdapter() {
        // The adapter is created only once; a later call only reattaches the existing one to the
        // list view.
        if (listAdapter == null) {
            listAdapter = new QuickAdapter<CataLogModel>(context, R.layout.catalog_thrid_list_item_view) {
                @Override
                protected void convert(BaseAdapterHelper helper, CataLogModel item) {
                    helper.setText(R.id.item, item.name);
                }
            };

        }
        listView.setAdapter(listAdapter);

    }

    @ItemClick(R.id.listView)
    void listViewItemClick(CataLogModel selected) {
        Log.d(TAG, selected.name + "---->" + selected.id);
        // Passes the tapped child's name and id under the "title" and "catalogId" keys to the
        // product list screen.
        Intent intent = new Intent(this, RecyclerListActivity.class).putExtra("title", selected.name).putExtra("catalogId", selected.id);
        startActivity(intent);
    }

    @Click(R.id.header_back_btn)
    void back() {
        finish();
    }
}
