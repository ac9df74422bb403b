/*
 * Declares category endpoints: four GETs pass their QueryParameter in the query string, and
 * getFilters posts it as form field args. The two getCatalog overloads differ only in the callback
 * type. An AbstractCallBack of List<ProductCategoryModel> selects getLevel2CategoryList; any
 * Callback of List<CataLogModel> selects findByParentId.
 */
package com.eltatix.szapp.service;

import com.eltatix.szapp.model.CataLogModel;
import com.eltatix.szapp.model.FilterModel;
import com.eltatix.szapp.model.ProductCategoryModel;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * 获取分类和子分类
 */
public interface CataLogService {

    // attribute args { category_level: 1, category_no: xxx }
    // @return ProCategory[]
    // [/categoryController/findByParentId?args=]
    @GET("/categoryController/findByParentId")
    void getCatalog(@Query("args") QueryParameter param, Callback<List<CataLogModel>> callBack);


    // attribute args { category_level: 1, category_no: xxx }
    // @return ProCategory[]
    // [/schemeController/getCategories?args=]
    @GET("/schemeController/getCategories")
    void getCatagories(@Query("args") QueryParameter param, Callback<List<CataLogModel>> callBack);

    // @return ProCategory[]
    // [/schemeController/getLevel2CategoryList?args={}]
    @GET("/schemeController/getLevel2CategoryList")
    void getCatalog(@Query("args") QueryParameter param,AbstractCallBack<List<ProductCategoryModel>> callBack);

    // [/schemeController/getLevel3CategoryList]
    @GET("/schemeController/getLevel3CategoryList")
    void getCatalogAndIcon(@Query("args") QueryParameter param,AbstractCallBack<List<ProductCategoryModel>> callBack);

    /**
     * getFilters takes a plain Callback, so it gets no JSESSIONID capture or MyNetWorkError
     * mapping from AbstractCallBack.
     */
    @FormUrlEncoded
    @POST("/productController/getFilters")
    void getFilters(@Field("args") QueryParameter param,Callback<FilterModel> callBack);

}
