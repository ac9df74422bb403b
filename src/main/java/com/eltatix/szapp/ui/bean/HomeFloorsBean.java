/*
 * Loads the home page's floor block over the network and shows it inside the home activity.
 * loadFloors sends an empty query and registers a callback. That callback sets the block title
 * and, only when the floor list is non-empty, reveals the floor container and binds the list to a
 * new FloorsAdapter. The service is created once after injection and must exist before loadFloors
 * runs. Every view write goes through a method marked to run on the UI thread, because the request
 * is started from a background method.
 */
package com.eltatix.szapp.ui.bean;

import android.view.View;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.FloorsAdapter;
import com.eltatix.szapp.model.FloorModel;
import com.eltatix.szapp.model.HomeBlockModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.HomeService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.home.HomeActivity;
import com.eltatix.szapp.view.MyListView;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.client.Response;

@EBean
public class HomeFloorsBean {
    @RootContext
    HomeActivity homeActivity;
    @ViewById(R.id.home_floor_view)
    View homeFloorView;
    @ViewById(R.id.tv_block_title)
    TextView tvTitle;
    @ViewById(R.id.lv_home_floors)
    MyListView lvFloors;

    private HomeService homeService;

    @AfterInject
    void AfterInjection(){
        // loadFloors dereferences this service directly, so it has to be set here before any load
        // starts.
        homeService = CcmallClient.createService(HomeService.class);
    }

    @Background
    public void loadFloors(){
        homeService.getFloors(new QueryParameter(), new AbstractCallBack<HomeBlockModel>(){

            @Override
            public void successful(HomeBlockModel homeBlockModel, Response response) {
                // A null model sets nothing. A null or empty floor list still sets the title but
                // leaves the floor view's visibility and list untouched.
                if(homeBlockModel != null){
                    setTitle(homeBlockModel.getTitle());
                    if(homeBlockModel.getFloors() != null && !homeBlockModel.getFloors().isEmpty()){
                        homeFloorView.setVisibility(View.VISIBLE);
                        initFloors(homeBlockModel.getFloors());
                    }
                }
            }

            // Network errors are ignored, so the block keeps whatever title, visibility and list
            // content it already had.
            @Override
            public void error(MyNetWorkError error) {

            }
        });
    }

    @UiThread
    void setTitle(String title){
        tvTitle.setText(title);
    }
    @UiThread
    void initFloors(List<FloorModel> floorModels){
        // A fresh adapter is built on every successful load, replacing whatever the list showed
        // before.
        FloorsAdapter floorsAdapter = new FloorsAdapter(homeActivity, floorModels);
        lvFloors.setAdapter(floorsAdapter);
    }
}
