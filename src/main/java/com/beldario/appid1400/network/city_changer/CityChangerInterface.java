/*
 * Retrofit endpoint for the apps-relations list of a fixed module, with the language sent as a
 * query parameter.
 */
package com.beldario.appid1400.network.city_changer;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface CityChangerInterface {

   @GET("/appsRelations/api/getList/module/35561/v/1/")
   Response getAppsRelations(@Query("lang") String lang);

}
