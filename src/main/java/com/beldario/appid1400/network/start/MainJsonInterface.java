/*
 * Retrofit endpoint that fetches the main menu JSON, taking the action, language and app id as
 * query parameters.
 */
package com.beldario.appid1400.network.start;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface MainJsonInterface {

	@GET("/api.php")
    Response getMainJson(@Query("action") String action, @Query("lang") String lang, @Query("appId") String appId);

}
