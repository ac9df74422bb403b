package com.eltatix.szapp.service;

import com.eltatix.szapp.model.AddressModel;
import com.eltatix.szapp.model.RegionOptionModel;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * 地址管理
 * 
 */
public interface AddressService {

  // @param args { "id": "1" }
  // @return Address
  // [/addressController/findDefaultAddress?args=]
  @POST("/addressController/findDefaultAddress")
  void getDefaultAddress(@Query("args") QueryParameter param, AbstractCallBack<AddressModel> callBack);

  // @param args {
  // // "regionNo" 是必传的参数
  // "regionNo": "110", // varchar(10)
  // }
  // @return RegionOption
  // [/regionOptionController/getNationalRegionOption?args=]
  @POST("/regionOptionController/getNationalRegionOption")
  void getNationalRegionOption(@Query("args") QueryParameter param, Callback<RegionOptionModel> callBack);

  // @param args {
  // "shipping_address": true, // true if only query shipping address
  // "payment_address": true // true if only query payment address
  // }
  // @return Address[]
  // [/addressController/addressList?args=]
  @POST("/addressController/addressList")
  void addressList(@Query("args") QueryParameter param, Callback<List<AddressModel>> callBack);

  // @param args { // varchar(36)
  // "address_id": "1",
  // }
  // @return
  // [/addressController/delete?args=]
  @POST("/addressController/delete")
  void delete(@Query("args") QueryParameter param, Callback<Boolean> callBack);

  // attribute args {
  // "address_id" required "varchar(36)" "1", // address id
  // "province_no": 110000,
  // "province": "...",
  // "city_no" required "varchar(6)" "1", // 必须
  // "city" required "varchar(50)" "1", // 必须
  // "district_no" required "varchar(6)" "1", // 必须,和multiLevel同级
  // "district" required "varchar(50)" "1", // 必须,和multiLevel同级
  // "postcode_no" required "varchar(6)" "010010", // 必须
  // "detail_address" required "varchar(500)" "北京西城xx", // 必须
  // "contact_phone" required "varchar(20)", // 必须
  // "contact_name" required "varchar(4)", // 必须
  // "identify_no" required "varchar(6)", // 地址类型, 默认是普通地址 2，
  // "identify_name" required "varchar(6)", // 别名，比如家、公司等。长度长度不要超过5位
  // "default": true, // bool 可选，是否默认
  // "social_takeaway_address": true, // bool 可选，是否过客自取地址
  // "line_route_address": true, // bool 可选，是否线路地址
  // "multi_level": { //可选，二到五级联动
  // "2": {"regionNo": "1100", "regionName": "市辖区"}, // 市
  // "3": {"regionNo": "...", "regionName": "..."},
  // "4": {"regionNo": "...", "regionName": "..."},
  // "5": {"regionNo": "...", "regionName": "..."}
  // } // 二到五级地区对象
  // }
  // @return Address
  // [/addressController/update?args=]
  @FormUrlEncoded
  @POST("/addressController/update")
  void update(@Field("args") QueryParameter param, Callback<AddressModel> callBack);

  // @attribute args {
  // "province_name": null, // string
  // "city_name": null, // string
  // "district_name": null, // string
  // "identify_name": null, // string
  // "identify_no": null, // string
  // "detail_address": "...", // string
  // "postcode_no": null, // string
  // "contact_name": "...", // string
  // "contact_phone": "...", // string
  // "longitude": null, // double
  // "latitude": null, // double
  // "touch_path": null, // string
  // "multi_level" required {
  // "2": { "regionNo": "...", "regionName": "..." },
  // "3": { "regionNo": "...", "regionName": "..." },
  // "4": { "regionNo": "...", "regionName": "..." },
  // "5": { "regionNo": "...", "regionName": "..." }
  // }
  // }
  // @return AddressResult
  // [/addressController/add?args=]
  @FormUrlEncoded
  @POST("/addressController/add")
  void add(@Field("args") QueryParameter param, Callback<AddressModel> callBack);

  // @param args {
  // // "address_id" 是必传的参数
  // "address_id": "1", // varchar(36)
  // }
  // @return AddressResult
  // [/addressController/settingDefault?args=]
  @POST("/addressController/settingDefault")
  void settingDefault(@Query("args") QueryParameter param, Callback<AddressModel> callBack);

}
